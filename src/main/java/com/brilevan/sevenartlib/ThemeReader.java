package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Reads one theme XML and loads the bitmaps it names.
 */
public interface ThemeReader {

	/**
	 * Thrown when a theme XML does not follow the expected format.
	 */
	public static class ParseException extends RuntimeException {
		/**
		 * Unchecked, so read can fail without a declared exception.
		 */
		public ParseException(String message) {
			super(message);
		}
	}

	void read(Context context, int xmlResId);
	void read(String xmlData);

	int getBitmapResource(Context context, String id);
	/**
	 * The overloads scale by the rules, by the rules with an array for the factors, or by one
	 * fixed factor on both sides.
	 */
	Bitmap loadBitmap(Context context, ScaleRules scaleRules, String bmId);
	Bitmap loadBitmap(Context context, ScaleRules scaleRules, String bmId, float[] scaleFactor);
	Bitmap loadBitmap(Context context, float fixedScaleFactor, String bmId);

	String getDescription();
	String getProductId();
	String getThemeId();
	String getTitle();
	int getVirtualPrice();
}
