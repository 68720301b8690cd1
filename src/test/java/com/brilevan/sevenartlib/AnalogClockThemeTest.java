/*
 * Loads the clock_theme analog clock with every bitmap doubled and checks the sizes of the dial
 * and the three hands cut from the hands bitmap. It then renders one frame at 100×100 and samples
 * pixels at the centre and on the dial. A second test checks that the theme reader refuses a theme
 * with no second hand or with a second hand lacking its coordinates.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AnalogClockThemeTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final AnalogClockTheme mTheme = new AnalogClockTheme(R.xml.clock_theme);
	private final ScaleRules mRules = new ScaleRules();
	{
		// The single "*" rule matches every bitmap name and gives the 2× scale that the sizes
		// below expect.
		mRules.add("*", 2f, 2f, true, false, false);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loadsCutsHandsAndRendersDialAndHands() {
		assertTrue(mTheme.loadResources(mContext, mRules));
		// dial 40x40 and the hand rectangles 4x8, 4x10, 2x12 of the hands bitmap, all at 2x
		int[] sizes = {80, 80, 8, 16, 8, 20, 4, 24};
		Bitmap[] bitmaps = mTheme.getClockBitmaps();
		for (int i = 0; i < 4; i++) {
			assertEquals(sizes[2 * i], bitmaps[i].getWidth());
			assertEquals(sizes[2 * i + 1], bitmaps[i].getHeight());
		}

		// The screen size is given before rendering, because the dial is placed from it.
		mTheme.onScreenSizeChanged(100, 100);
		Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		mTheme.renderBackground(new Canvas(frame), 0);
		assertEquals(Color.rgb(20, 20, 20), frame.getPixel(50, 50));	// the hands' pivots on the centre
		assertEquals(Color.rgb(240, 240, 240), frame.getPixel(20, 50));	// the dial, out of the hands' reach
	}

	@Test
	public void missingOrUndefinedHandIsParseError() {
		String hand = "<hour-hand x1='0' y1='0' x2='4' y2='8' xCenter='2' yCenter='6'/>";
		// The first theme has no second-hand tag; the second has one with only x1 set.
		String[] themes = {
				"<arttheme id='c'>" + hand + hand.replace("hour", "minute") + "</arttheme>",
				"<arttheme id='c'>" + hand + hand.replace("hour", "minute") + "<second-hand x1='8'/></arttheme>"};
		for (String xml : themes) {
			try {
				new AnalogClockThemeReader().read(xml);
				// fail throws AssertionError, which escapes the catch of ParseException, so a
				// theme that reads cleanly fails the test.
				fail(xml);
			} catch (ThemeReader.ParseException expected) {
			}
		}
	}
}
