/*
 * Parses the bundled recommended-apps raw resource and checks the version and the first app's four
 * fields. It then feeds three hand-built documents, each lacking one required attribute, and
 * expects RecommendedAppsParseException with the exact message.
 */
package com.brilevan.recommendedappslib;

import com.brilevan.happywitchwallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsXmlFileParserTest {

	@Test
	public void readsTheAppsListAndRefusesBadFiles() throws Exception {
		// try-with-resources closes the raw stream even when an assertion fails.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.rink_rec_apps)) {
			RecommendedAppsXmlFileParser.ParsingResult result = RecommendedAppsXmlFileParser.parse(in);
			assertEquals(1, result.versionCode);
			assertEquals(2, result.appList.size());
			RecommendedApp app = result.appList.get(0);
			assertEquals("default_rec_icon1", app.iconResource);
			assertEquals("Sample Clock", app.name);
			assertEquals("An analog clock wallpaper", app.description);
			assertEquals("market://details?id=com.example.sampleclock&referrer=APPNAME", app.link);
		}

		// Each row pairs a document with its expected message: no versionCode on the root, no
		// iconResource, no link. The third message names both name and link, even though only link
		// is missing here.
		String[][] bad = {
				{ "<recommended-apps><app iconResource=\"i\" name=\"n\" link=\"l\"/></recommended-apps>", "no versionCode specified" },
				{ "<recommended-apps versionCode=\"1\"><app name=\"n\" link=\"l\"/></recommended-apps>", "no icon specified for app n" },
				{ "<recommended-apps versionCode=\"1\"><app iconResource=\"i\" name=\"n\"/></recommended-apps>", "app entry needs a name and a link" } };
		for (String[] file : bad) {
			try {
				// Encoding as UTF-8 gives the parser the same bytes a file would.
				RecommendedAppsXmlFileParser.parse(new ByteArrayInputStream(file[0].getBytes("UTF-8")));
				// fail throws AssertionError, which the catch below does not take, so a document
				// that parses cleanly fails the test.
				fail(file[0]);
			} catch (RecommendedAppsXmlFileParser.RecommendedAppsParseException e) {
				assertEquals(file[1], e.getMessage());
			}
		}
	}
}
