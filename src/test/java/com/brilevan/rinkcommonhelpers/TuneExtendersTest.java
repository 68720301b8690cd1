/*
 * Adds the particles and fireflies tuning extenders to an empty settings screen and works their
 * dialogs through tune(). tune() opens the dialog, notes where the bar starts, moves it, presses
 * OK and checks that the dialog closed. Each test writes the stored factor first, so the bar's
 * starting point depends on it. For particles the test also checks that the entry leaves the
 * screen when snow is switched off and comes back when it is switched on.
 */
package com.brilevan.rinkcommonhelpers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TuneExtendersTest {

	/** A settings screen to add the extenders' preferences to. */
	public static class Host extends PreferenceActivity {}

	/**
	 * JUnit builds a new instance for each test, so every test gets its own activity and screen
	 * from these fields.
	 */
	private final PreferenceActivity mActivity = Robolectric.setupActivity(Host.class);
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
	private final PreferenceScreen mScreen = mActivity.getPreferenceManager().createPreferenceScreen(mActivity);
	{
		// The screen is attached right after construction, before a test adds any preference to
		// it.
		mActivity.setPreferenceScreen(mScreen);
	}

	@Test
	public void tuneParticlesDialogStoresItsFactorAndFollowsSnow() {
		mPrefs.edit().putFloat("particles_factor", 1f).commit();
		TuneParticlesExtender extender = new TuneParticlesExtender();
		extender.buildPreferenceList(mScreen);
		Preference pref = mScreen.findPreference("particles_factor");
		assertEquals("Snow amount", pref.getTitle());
		// The bar runs opposite to the stored value: the stored 1 opens at the top (100), and
		// moving it to 0 stores 99.
		assertEquals(100, tune(pref, R.id.tuneparticlesFactorBar, 0));
		assertEquals(99f, mPrefs.getFloat("particles_factor", 0f), 0.01f);

		mPrefs.edit().putBoolean("enable_snow", false).commit();
		// The extender reacts only to this call. Writing the preference alone is not enough for
		// the test, so the change is passed on by hand with the key.
		extender.onPreferenceChanged(mScreen, 0, mPrefs, "enable_snow");
		assertNull(mScreen.findPreference("particles_factor"));
		mPrefs.edit().putBoolean("enable_snow", true).commit();
		extender.onPreferenceChanged(mScreen, 0, mPrefs, "enable_snow");
		assertNotNull(mScreen.findPreference("particles_factor"));
	}

	@Test
	public void tuneFirefliesDialogStoresItsFactor() {
		mPrefs.edit().putFloat("fireflies_factor", 14f).commit();
		new TuneFirefliesExtender().buildPreferenceList(mScreen);
		// The screen starts empty, so the extender's entry is its first preference.
		Preference pref = mScreen.getPreference(0);
		assertEquals("Fireflies amount", pref.getTitle());
		// Here too the stored value opens the bar at the top: 14 shows as 100, and the bottom of
		// the bar stores 1.
		assertEquals(100, tune(pref, R.id.tunefirefliesFactorBar, 0));
		assertEquals(1f, mPrefs.getFloat("fireflies_factor", 0f), 0.01f);
	}

	/** Opens the preference's dialog, moves its bar and presses OK; returns where the bar opened. */
	private int tune(Preference pref, int barId, int progress) {
		// performClick with the screen opens the preference's dialog, which then becomes the
		// latest dialog.
		pref.performClick(mScreen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(barId);
		// The starting position is read before setProgress changes it, because that is what the
		// caller checks.
		int opened = bar.getProgress();
		bar.setProgress(progress);
		dialog.findViewById(R.id.button_ok).performClick();
		assertFalse(dialog.isShowing());
		return opened;
	}
}
