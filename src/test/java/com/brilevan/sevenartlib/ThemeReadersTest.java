/*
 * Feeds small XML strings to the theme, theme pack and scene readers and checks either the values
 * read or a ParseException whose message contains a given fragment. Each reader is then given one
 * valid document and its getters are checked. The scene reader hands out its results once: a
 * second getElements call returns null.
 */
package com.brilevan.sevenartlib;

import com.brilevan.sevenartlib.inscene.XmlSceneReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ThemeReadersTest {

	/**
	 * Only a fragment of the message is matched. On failure the full message is shown, since it is
	 * passed as the assertion text.
	 */
	private static void assertThemeError(ThemeReader reader, String xml, String message) {
		try {
			reader.read(xml);
			fail("no parse error for " + xml);
		} catch (ThemeReader.ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void themeReaderRejectsBadThemes() {
		BasicThemeReader reader = new BasicThemeReader();
		assertThemeError(reader, "<theme id='a'/>", "root tag not found");
		assertThemeError(reader, "<arttheme/>", "no theme id specified");
		assertThemeError(reader, "<arttheme id='a'><bitmap id='b'/></arttheme>", "no bitmap resource");
		assertThemeError(reader, "<arttheme id='a' pointsPrice='x'/>", "pointsPrice");
		// The unclosed title tag makes the XML itself invalid, and the error is reported as a
		// parse error of this kind.
		assertThemeError(reader, "<arttheme id='a'><title>t</arttheme>", "xml parse failed");

		reader.read("<arttheme id='a' productId='p' pointsPrice='5'><title>T</title><bitmap id='background' resource='fon01'/></arttheme>");
		assertEquals("a", reader.getThemeId());
		assertEquals(5, reader.getVirtualPrice());
		// A bitmap named in the theme resolves to a non-zero resource id; one the theme never
		// names gives 0.
		assertTrue(reader.getBitmapResource(RuntimeEnvironment.getApplication(), "background") != 0);
		assertEquals(0, reader.getBitmapResource(RuntimeEnvironment.getApplication(), "preview"));
	}

	@Test
	public void packReaderRejectsPacksWithoutIdOrWithMissingThemes() {
		BasicThemePackReader reader = new BasicThemePackReader();
		try {
			reader.read(RuntimeEnvironment.getApplication(), "<artthemepack><themeref resource='theme01'/></artthemepack>");
			fail();
		} catch (ThemePackReader.ParseException e) {
			assertEquals("no pack id specified", e.getMessage());
		}
		try {
			reader.read(RuntimeEnvironment.getApplication(), "<artthemepack id='p'><themeref resource='no_such_xml'/></artthemepack>");
			fail();
		} catch (ThemePackReader.ParseException e) {
			// The error names the missing theme resource, so a bad themeref is easy to find.
			assertTrue(e.getMessage().contains("no_such_xml"));
		}
		reader.read(RuntimeEnvironment.getApplication(), "<artthemepack id='p' showPreviewFrame='no'><title>T</title><themeref resource='theme01'/></artthemepack>");
		assertEquals("T", reader.getPrefsTitle());
		assertEquals(1, reader.getThemeResourceList().size());
		// showPreviewFrame='no' reads as false.
		assertEquals(false, reader.isShowPreviewFrameEnabled());
	}

	@Test
	public void sceneReaderReadsElementsAndRejectsBadOnes() {
		XmlSceneReader reader = new XmlSceneReader();
		reader.read("<arttheme id='s'><flags backgroundBoundsOnly='true'/>"
				+ "<element id='3' drawable='witch'><init x='5' y='6'/></element>"
				+ "<element id='4' drawable='cat'><translate fromX='0' toX='10' fromY='1' toY='2' duration='100'/></element>"
				+ "<frameset id='f' bitmapId='b' columns='2' rows='1' frameCount='2' frameDuration='50'/></arttheme>");
		XmlSceneReader.ParseResults results = reader.getElements();
		// Results are read once into a local, because the call at the end shows that a second
		// getElements returns null.
		assertTrue(results.backgroundBoundsOnly);
		assertEquals(2, results.elements.size());
		// bitmapIds runs parallel to elements, so index 1 is the second element's drawable.
		assertEquals("cat", results.bitmapIds.get(1));
		assertEquals(4, results.elements.get(1).getId());
		assertEquals(5f, results.elements.get(0).getInitialX(), 0f);
		assertEquals(100, results.elements.get(1).getPositionAnimation().getDuration());
		assertEquals(2, results.frameSets.get(0).columnCount);
		assertNull(reader.getElements());

		assertThemeError(reader, "<arttheme id='s'><element drawable='w'/></arttheme>", "failed to parse element id");
		assertThemeError(reader, "<arttheme id='s'><element id='1'/></arttheme>", "no bitmap id");
		// Text where a number is expected for fromX gives a parse error.
		assertThemeError(reader, "<arttheme id='s'><element id='1' drawable='w'><translate fromX='a' toX='1' duration='5'/></element></arttheme>", "parse error");
		// A frameset without frameDuration is refused, and the message names the missing
		// attribute.
		assertThemeError(reader, "<arttheme id='s'><frameset id='f' bitmapId='b' columns='2' rows='1' frameCount='2'/></arttheme>", "frameDuration");
	}
}
