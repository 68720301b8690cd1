package com.brilevan.sevenartlib;

import android.content.Context;

import java.util.List;

/**
 * Reads a theme pack XML: the pack's id and texts and the theme XMLs it refers to.
 */
public interface ThemePackReader {

	/**
	 * Thrown when a theme pack XML does not follow the expected format.
	 */
	public static class ParseException extends RuntimeException {
		/**
		 * Unchecked, so it can pass up through the ThemePack constructor without being declared.
		 */
		public ParseException(String message) {
			super(message);
		}
	}

	/**
	 * One themeref of a pack: the id of its theme XML resource.
	 */
	public static class ThemeResource {
		public int resId;
	}

	void read(Context context, int xmlResId);
	void read(Context context, String xmlData);

	String getAuthorInfo();
	String getDescription();
	String getGroup();
	String getPackId();
	String getPrefsDescription();
	String getPrefsTitle();
	/**
	 * May be null; ThemePack treats that as a pack with no themes.
	 */
	List<ThemeResource> getThemeResourceList();
	String getTitle();
	boolean isShowPreviewFrameEnabled();
}
