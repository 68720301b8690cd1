/*
 * Base for theme previews that keeps the theme given at construction and routes the public load
 * and release calls through final methods to subclass hooks.
 */
package com.brilevan.sevenartlib;

import android.content.Context;

public abstract class AbstractPreview implements ThemePreview {
	
	private final Theme mTheme;
	
	public AbstractPreview(Theme theme) {
		mTheme = theme;
	}
	
	@Override
	public final boolean loadPreview(Context context, ScaleRules rules) { return performLoading(context, rules); }
	@Override
	public final void releasePreview() { performReleasing(); }

	@Override
	public Theme getTheme() { return mTheme; }
	
	protected abstract boolean performLoading(Context context, ScaleRules rules);
	protected abstract void performReleasing();
	

}
