/*
 * Adds a fireflies amount entry to a preference group; the entry opens a dialog that stores its
 * own factor, and this extender ignores change events.
 */
package com.brilevan.rinkcommonhelpers;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class TuneFirefliesExtender implements PreferenceActivityExtender {

	public static final String KEY_TUNE_FIREFLIES_FACTOR = "fireflies_factor";

	public void buildPreferenceList(PreferenceGroup rootPrefs) {
		
		// No key is set; the dialog writes its float under KEY_TUNE_FIREFLIES_FACTOR itself.
		Preference pref = new TuneFirefliesPreference(rootPrefs.getContext()) {
			{
				setTitle(R.string.tune_fireflies_factor_title);
				setSummary(R.string.tune_fireflies_factor_summary);
			}
		};
		
		rootPrefs.addPreference(pref);
	}

	public boolean isAdvancedSetting() { return false; }

	public void onPreferenceChanged(PreferenceGroup rootPrefs,
			int sceneId,
			SharedPreferences prefs,
			String key)
	{

	}

}
