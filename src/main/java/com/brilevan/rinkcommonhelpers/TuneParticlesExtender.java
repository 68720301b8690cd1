package com.brilevan.rinkcommonhelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.brilevan.sevenartlib.PreferenceActivityExtender;

public class TuneParticlesExtender 
	implements PreferenceActivityExtender 
{

	public static final String KEY_TUNE_PARTICLES_FACTOR = "particles_factor";

	/** @XXX thats rather system-wide and not a nice thing */
	private boolean preferenceShouldBeShown(Context ctx) {
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean("enable_snow", true);
	}
	
	private void addPreference(PreferenceGroup rootPrefs) {
		
		Preference pref = new TuneParticlesPreference(rootPrefs.getContext()) {
			{
				setTitle(R.string.tune_particles_factor_title);
				setSummary(R.string.tune_particles_factor_summary);
				setKey(TuneParticlesExtender.KEY_TUNE_PARTICLES_FACTOR);
			}
		};
		
		rootPrefs.addPreference(pref);
	}
	
	
	/**
	 * Called again whenever "enable_snow" changes, so that the preference is added or removed to
	 * match it.
	 */
	public void buildPreferenceList(PreferenceGroup rootPrefs) {
		if (preferenceShouldBeShown(rootPrefs.getContext()))
			addPreference(rootPrefs);
		else {
			// The removal is looked up by key, which is why addPreference sets
			// KEY_TUNE_PARTICLES_FACTOR on the preference.
			Preference pref = rootPrefs.findPreference(KEY_TUNE_PARTICLES_FACTOR);
			if (pref != null) {
				rootPrefs.removePreference(pref);
			}
		}
	}

	public boolean isAdvancedSetting() { return false; }

	
	public void onPreferenceChanged(PreferenceGroup rootPrefs,
			int sceneId,
			SharedPreferences prefs, 
			String key) 
	{
		// when the option that shows or hides this option is triggered, we need to
		// rebuild the list, so either remove or add our preference
		if (key.equals("enable_snow")) {
			// Other keys are ignored, because only "enable_snow" affects whether this preference
			// is visible.
			buildPreferenceList(rootPrefs);
		}
	}

}
