package com.brilevan.sevenartlib;

import android.content.SharedPreferences;
import android.preference.PreferenceGroup;

/**
 * Adds its own preferences to the settings screen and hears of every preference change there.
 */
public interface PreferenceActivityExtender {

	boolean isAdvancedSetting();
	void buildPreferenceList(PreferenceGroup group);
	/**
	 * position is this extender's index in the activity's list; every extender hears every key.
	 */
	void onPreferenceChanged(PreferenceGroup group, int position, SharedPreferences prefs, String key);
}
