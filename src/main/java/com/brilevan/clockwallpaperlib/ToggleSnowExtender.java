/*
 * Adds one checkbox, on by default, to the given group to toggle snow, marked as an advanced
 * setting.
 */
package com.brilevan.clockwallpaperlib;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class ToggleSnowExtender implements PreferenceActivityExtender
{
	/**
	 * The rain and fireflies extenders use this same key, so their checkboxes all read and write
	 * one stored boolean.
	 */
	public final static String KEY_SNOW_ENABLED = "enable_snow";
	
	@Override
	public void buildPreferenceList(PreferenceGroup prefGroup)
	{
		prefGroup.addPreference(new CheckBoxPreference(prefGroup.getContext()) {
			{
				setTitle(R.string.toggle_snow_title);
				setSummary(R.string.toggle_snow_summary);
				setKey(KEY_SNOW_ENABLED);
				setDefaultValue(true);
			}
		});
	}

	@Override
	public boolean isAdvancedSetting()
	{
		return true;
	}

	@Override
	public void onPreferenceChanged(PreferenceGroup fromGroup,
			int preferenceIndex, SharedPreferences prefs, String key)
	{
	}
}
