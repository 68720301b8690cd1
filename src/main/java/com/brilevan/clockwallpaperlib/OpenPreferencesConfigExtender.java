/*
 * Adds one checkbox to a caller's preference group, stored under pref_key_double_tap_prefs and on
 * by default, and reports itself as advanced through isAdvancedSetting. Changes need no handling
 * here, since a keyed CheckBoxPreference persists its own value.
 */
package com.brilevan.clockwallpaperlib;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class OpenPreferencesConfigExtender
	implements PreferenceActivityExtender
{
	@Override
	public boolean isAdvancedSetting()
	{
		return true;
	}
	
	@Override
	public void buildPreferenceList(PreferenceGroup group)
	{
		group.addPreference(new CheckBoxPreference(group.getContext())
		{
			{
				setTitle(R.string.open_prefs_doubletap_title);
				setSummary(R.string.open_prefs_doubletap_summary);
				setKey("pref_key_double_tap_prefs");
				setDefaultValue(true);
			}
		});
	}
	
	@Override
	public void onPreferenceChanged(PreferenceGroup group, int position, SharedPreferences prefs, String key)
	{}
}
