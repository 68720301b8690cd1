/*
 * Adds a movement speed entry to a preference group and reacts to no change events; the entry
 * opens a dialog that stores the factor itself.
 */
package com.brilevan.rinkcommonhelpers;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class MovementSpeedExtender implements PreferenceActivityExtender {

	public static final String KEY_MOVEMENT_SPEED_FACTOR = "speed_factor";

	public void buildPreferenceList(PreferenceGroup rootPrefs) {
		
		// No key is set here; the dialog writes its float under KEY_MOVEMENT_SPEED_FACTOR
		// directly.
		Preference pref = new MovementSpeedPreference(rootPrefs.getContext()) {
			{
				setTitle(R.string.movement_speed_factor_title);
				setSummary(R.string.movement_speed_factor_summary);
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
