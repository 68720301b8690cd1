package com.brilevan.sevenartlib;

import android.content.Context;
import android.view.View;

/**
 * A view that shows one theme, for example on a page of the theme selection screen.
 */
public interface ThemePreview {

	/**
	 * Returns whether loading succeeded; FramedThemePreview still has a view after a failure.
	 */
	boolean loadPreview(Context context, ScaleRules rules);
	void releasePreview();
	boolean isLoaded();
	Theme getTheme();
	View getView();
}
