/*
 * Checks BitmapScaler on a 1080×1920 px screen, the 360×640 dp qualifier at xxhdpi's 3×. A
 * ScaleRules holds ordered name patterns, and the first pattern that matches a drawable decides
 * its scale factor. The factor goes into out[0]; when the last flag is set and out has room, the
 * scaled width and height go into out[1] and out[2] and no bitmap is returned. fon01, 240×160 px,
 * runs through most of the cases.
 */
package com.brilevan.sevenartlib;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brilevan.happywitchwallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BitmapScalerTest {

	private final Resources mRes = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void firstMatchingRuleOfTheAppDecidesTheSize() {
		ScaleRules rules = new ScaleRules();
		// The rules here come from the app's scale_rules XML, not from add calls.
		rules.add(mRes, R.xml.scale_rules);
		float[] out = new float[1];

		Bitmap preview = BitmapScaler.decodeWithScaleRules(mRes, R.drawable.preview01, rules, out);
		assertEquals(2f, out[0], 0f);
		assertEquals(180, preview.getWidth());

		// backgrounds fit the 1920 px screen height, keeping their aspect
		Bitmap background = BitmapScaler.decodeWithScaleRules(mRes, R.drawable.fon01, rules, out);
		// A 160 px height fitted to 1920 needs 1920 / 160 = 12, and 240 × 12 = 2880.
		assertEquals(12f, out[0], 0f);
		assertEquals(2880, background.getWidth());
		assertEquals(1920, background.getHeight());
	}

	@Test
	public void boundsOnlyDecodingGivesTheScaledSizeWithoutBitmap() {
		ScaleRules rules = new ScaleRules();
		rules.add("*", 100f, 100f, true, false, true);
		// out has three slots because bounds-only decoding also reports the scaled width and
		// height.
		float[] out = new float[3];
		assertNull(BitmapScaler.decodeWithScaleRules(mRes, R.drawable.fon01, rules, out));
		assertEquals(12f, out[0], 0f);
		assertEquals(2880f, out[1], 0f);
		assertEquals(1920f, out[2], 0f);
	}

	@Test
	public void fitFactorsAreCappedAndTheSmallerFitWins() {
		float[] out = new float[1];
		ScaleRules rules = new ScaleRules();
		// Order matters: sneg_1 matches "sneg_*" first and gets 2×, while fon01 falls through to
		// "*".
		rules.add("sneg_*", 2f, 2f, true, false, false);
		rules.add("*", 3f, 3f, true, true, false);
		assertEquals(12, BitmapScaler.decodeWithScaleRules(mRes, R.drawable.sneg_1, rules, out).getWidth());
		BitmapScaler.decodeWithScaleRules(mRes, R.drawable.fon01, rules, out);
		// The fit here would be 12, but the rule's 3 caps it.
		assertEquals(3f, out[0], 0f);

		// 240x160 on 1080x1920: width needs 4.5, height 12; the smaller wins
		ScaleRules both = new ScaleRules();
		both.add("*", 100f, 100f, true, true, true);
		BitmapScaler.decodeWithScaleRules(mRes, R.drawable.fon01, both, out);
		assertEquals(4.5f, out[0], 0f);

		// no matching rule keeps the size
		assertEquals(240, BitmapScaler.decodeWithScaleRules(mRes, R.drawable.fon01, new ScaleRules(), out).getWidth());
		assertEquals(1f, out[0], 0f);
	}

	@Test
	public void screenPercentIsMeasuredOnTheScreen() {
		// Five percent of the 1920 px height is 96; of the 1080 px width it is 54.
		assertEquals(96, BitmapScaler.scpToPx(mRes, 5f, true));
		assertEquals(54, BitmapScaler.scpToPx(mRes, 5f, false));
		assertEquals(72, BitmapScaler.decodeToScaleFactor(mRes, R.drawable.h_way_1, 3f).getWidth());
	}
}
