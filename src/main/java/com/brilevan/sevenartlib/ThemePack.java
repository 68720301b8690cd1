package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes of one theme pack XML, created by the pack's factory in themeref order.
 */
public class ThemePack {

	private final ThemePackReader mReader = new BasicThemePackReader();
	private final ThemeFactory mFactory;
	private final ArrayList<Theme> mThemes = new ArrayList<Theme>();

	/**
	 * Reads the pack and the basic properties of each of its themes, so that their ids and titles
	 * are known before any theme is loaded.
	 */
	public ThemePack(Context context, int xmlResId, ThemeFactory factory) {
		mFactory = factory;
		mReader.read(context, xmlResId);
		// A null theme list leaves the pack empty.
		if (mReader.getThemeResourceList() != null) {
			for (ThemePackReader.ThemeResource resource : mReader.getThemeResourceList()) {
				Theme theme = factory.create(resource);
				// Basic properties are read here so getIndexOf can compare ids. The result isn't
				// checked, so the theme is added either way.
				theme.readBasicProperties(context);
				mThemes.add(theme);
			}
		}
	}

	public String getId() {
		return mReader.getPackId();
	}

	public String getPrefsTitle() {
		return mReader.getPrefsTitle();
	}

	public String getPrefsDescription() {
		return mReader.getPrefsDescription();
	}

	public boolean isShowPreviewFrameEnabled() {
		return mReader.isShowPreviewFrameEnabled();
	}

	public Theme getThemeAt(int index) {
		// An index outside the pack throws IndexOutOfBoundsException.
		return mThemes.get(index);
	}

	public Theme getThemeById(String themeId) {
		int index = getIndexOf(themeId);
		return index != -1 ? mThemes.get(index) : null;
	}

	/**
	 * @return the index of the theme with this id, or -1 when the pack has none
	 */
	public int getIndexOf(String themeId) {
		for (int i = 0; i < mThemes.size(); i++) {
			// The stored id is the receiver of equals, so a null themeId, as when nothing is
			// stored yet, gives -1. With duplicate ids the first one wins.
			if (mThemes.get(i).getThemeId().equals(themeId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loads the theme's resources with the pack's scale rules.
	 *
	 * @return the loaded theme, or null when the pack has no such theme or loading failed
	 */
	public Theme loadTheme(Context context, String themeId) {
		Theme theme = getThemeById(themeId);
		// The factory supplies a new ScaleRules on every load.
		if (theme == null || !theme.loadResources(context, createScaleRules(context.getResources()))) {
			return null;
		}
		return theme;
	}

	public void releaseTheme(String themeId) {
		Theme theme = getThemeById(themeId);
		// An unknown id does nothing.
		if (theme != null) {
			theme.releaseResources();
		}
	}

	public List<Theme> asList() {
		// A copy: changing it leaves the pack unchanged, though the themes in it are shared.
		return new ArrayList<Theme>(mThemes);
	}

	public ScaleRules createScaleRules(Resources res) {
		return mFactory.createScaleRules(res);
	}
}
