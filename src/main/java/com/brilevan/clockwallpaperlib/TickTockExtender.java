/*
 * Adds an advanced-settings category to the given group, holding two checkboxes that turn sound
 * and vibration on tick on or off. Both default to off and are stored under the two key constants.
 * A change to either preference is not handled here.
 */
package com.brilevan.clockwallpaperlib;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class TickTockExtender implements PreferenceActivityExtender
{	
	/**
	 * Other code reads the stored checkbox values through these keys.
	 */
	public static String KEY_SOUND_ON_TICK = "ticktock_sound_on";
	public static String KEY_VIBRATE_ON_TICK = "ticktock_vibrate_on";
	
	@Override
	public void buildPreferenceList(PreferenceGroup prefGroup)
	{		
		PreferenceCategory category = new PreferenceCategory(prefGroup.getContext());
		category.setTitle(R.string.ticktock_category_title);
		prefGroup.addPreference(category);
		
		// The anonymous subclass's initializer block sets the title, summary, key and default when
		// the preference is constructed.
		category.addPreference(new CheckBoxPreference(prefGroup.getContext()) {
			{
				setTitle(R.string.ticktock_sound_on_tick_title);
				setSummary(R.string.ticktock_sound_on_tick_summary);
				setKey(KEY_SOUND_ON_TICK);
				setDefaultValue(false);
			}
		});
		
		category.addPreference(new CheckBoxPreference(prefGroup.getContext()) {
			{
				setTitle(R.string.ticktock_vibrate_on_tick_title);
				setSummary(R.string.ticktock_vibrate_on_tick_summary);
				setKey(KEY_VIBRATE_ON_TICK);
				setDefaultValue(false);
			}
		});
	}
	
	@Override
	public boolean isAdvancedSetting()
	{
		return true;
	}

	/**
	 * Left empty: changes to these checkboxes trigger nothing here.
	 */
	@Override
	public void onPreferenceChanged(PreferenceGroup fromGroup,
			int preferenceIndex, SharedPreferences prefs, String key)
	{

	}
}
