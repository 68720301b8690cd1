package com.brilevan.sevenartlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes drawables at their own pixel size and scales them as the scale rules decide.
 */
public class BitmapScaler {

	/**
	 * Decodes a drawable scaled by the first rule matching its name; no matching rule keeps its size.
	 *
	 * @param out null, or receives the x scale factor at [0]; an array of 3 asks for the bounds only:
	 *            the scaled width and height go to [1] and [2] and no bitmap is decoded
	 * @return the scaled bitmap, or null when only the bounds were asked for
	 */
	public static Bitmap decodeWithScaleRules(Resources res, int resId, ScaleRules rules, float[] out) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false decodes at the file's own pixel size, not scaled for screen density, so
		// the rule factors apply to real pixels.
		options.inScaled = false;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// The bounds pass fills outWidth and outHeight without allocating pixels. The rule is
		// looked up by the resource's entry name.
		float[] factors = calculateFactors(res, rules.find(res.getResourceEntryName(resId)), options.outWidth, options.outHeight);
		if (out != null) {
			out[0] = factors[0];
			if (out.length == 3) {
				// Reported sizes are unrounded: a 101 px wide bitmap at 0.5 reports 50.5, while
				// scale would make it 51 px.
				out[1] = options.outWidth * factors[0];
				out[2] = options.outHeight * factors[1];
				return null;
			}
		}
		options.inJustDecodeBounds = false;
		// Reuses the options of the bounds pass, with decoding turned back on.
		return scale(BitmapFactory.decodeResource(res, resId, options), factors[0], factors[1]);
	}

	public static Bitmap decodeToScaleFactor(Resources res, int resId, float factor) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return scale(BitmapFactory.decodeResource(res, resId, options), factor, factor);
	}

	/**
	 * @param value percent of the screen: of its height when fullScreen, else of its shorter side
	 */
	public static int scpToPx(Resources res, float value, boolean fullScreen) {
		// Example: on a 1080x1920 screen, value 10 gives 108 px, or 192 px when fullScreen.
		DisplayMetrics dm = res.getDisplayMetrics();
		int side = fullScreen ? dm.heightPixels : Math.min(dm.widthPixels, dm.heightPixels);
		return Math.round(side * value / 100f);
	}

	/**
	 * A fit flag fits that side of the bitmap to the screen (both flags: the side that needs it, as
	 * AbstractTheme.calculateScaleFactor decides), never beyond the rule's factor; keeping the aspect
	 * uses the smaller factor on both sides.
	 */
	private static float[] calculateFactors(Resources res, ScaleRules.Rule rule, int width, int height) {
		if (rule == null) {
			return new float[] {1f, 1f};
		}
		// Example: rule 1,1 with fitWidth, a 2160 px wide bitmap and a 1080 px wide screen give
		// fit 0.5, so x becomes 0.5, and with keepAspect y does too. A 540 px bitmap gives fit 2,
		// and x stays 1.
		float x = rule.scaleX, y = rule.scaleY;
		if (rule.fitWidth || rule.fitHeight) {
			DisplayMetrics dm = res.getDisplayMetrics();
			float fit = rule.fitWidth && rule.fitHeight
					? AbstractTheme.calculateScaleFactor(width, height, dm.widthPixels, dm.heightPixels)
					: rule.fitWidth ? dm.widthPixels / (float) width : dm.heightPixels / (float) height;
			if (rule.fitWidth || rule.keepAspect) {
				x = Math.min(x, fit);
			}
			if (rule.fitHeight || rule.keepAspect) {
				y = Math.min(y, fit);
			}
		}
		if (rule.keepAspect) {
			x = y = Math.min(x, y);
		}
		return new float[] {x, y};
	}

	private static Bitmap scale(Bitmap bitmap, float x, float y) {
		// With both factors at 1 no copy is made and the same bitmap comes back.
		if (bitmap == null || (x == 1f && y == 1f)) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * x)), Math.max(1, Math.round(bitmap.getHeight() * y)), true);
		// createScaledBitmap can return the source itself, which must not be recycled. Otherwise
		// the source is recycled, so callers must not use the bitmap they passed in.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
