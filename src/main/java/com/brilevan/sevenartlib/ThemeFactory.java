package com.brilevan.sevenartlib;

import android.content.res.Resources;

/**
 * Creates the themes of a pack and the scale rules their bitmaps are loaded with.
 */
public interface ThemeFactory {

	/**
	 * Called once per themeref when a ThemePack is built.
	 */
	Theme create(ThemePackReader.ThemeResource theme);
	/**
	 * Called on every ThemePack.loadTheme, so each load gets new rules.
	 */
	ScaleRules createScaleRules(Resources res);
}
