/*
 * Adds a check box preference that stores whether the tap boost is on, and lets the caller mark it
 * as an advanced setting.
 */
package com.brilevan.rinkcommonhelpers;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class ToggleAccelerationExtender implements PreferenceActivityExtender {

	public static final String KEY_BOOST_ENABLED = "boost_enabled";

	private final boolean mIsAdvancedSetting;

	public ToggleAccelerationExtender() { this(true); } // defaults to advanced

	public ToggleAccelerationExtender(boolean isAdvancedSetting) {
		mIsAdvancedSetting = isAdvancedSetting;
	}

	public void buildPreferenceList(PreferenceGroup rootPrefs) {

		Preference pref = new CheckBoxPreference(rootPrefs.getContext()) {
			{
				setTitle(R.string.toggle_accel_title);
				setSummary(R.string.toggle_accel_summary);
				setKey(ToggleAccelerationExtender.KEY_BOOST_ENABLED);
				// The true default matches the one used when the theme reads this key, so an unset
				// box and the reader agree.
				setDefaultValue(true);
			}
		};

		rootPrefs.addPreference(pref);
	}

	public boolean isAdvancedSetting() { return mIsAdvancedSetting; }

	/**
	 * There is nothing to react to, since the check box saves its own state under its key.
	 */
	public void onPreferenceChanged(PreferenceGroup rootPrefs,
			int sceneId,
			SharedPreferences prefs,
			String key)
	{

	}

}
