/*
 * Checks the checkbox preferences that several extenders add to a settings screen: their titles,
 * their default states, and the shared-preferences key each click writes. The tick-tock extender
 * adds a "Clock ticking" category with two boxes that are off by default. The snow, rain and
 * fireflies extenders each add one box that is on by default, and each is expected to store under
 * enable_snow.
 */
package com.brilevan.clockwallpaperlib;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.brilevan.sevenartlib.PreferenceActivityExtender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToggleExtendersTest {

	/** A settings screen to add the extenders' preferences to. */
	public static class Host extends PreferenceActivity {}

	/**
	 * JUnit builds a new test instance per test, so each test gets a fresh Host activity; Host is
	 * public and static so Robolectric can instantiate it.
	 */
	private final PreferenceActivity mActivity = Robolectric.setupActivity(Host.class);
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

	@Test
	public void checkBoxesShowTheirTitlesAndStoreTheirKeys() {
		PreferenceScreen screen = build(new TickTockExtender());
		PreferenceGroup category = (PreferenceGroup) screen.getPreference(0);
		assertEquals("Clock ticking", category.getTitle());
		assertClickStores(screen, category.getPreference(0), "Sound on tick", "ticktock_sound_on", false);
		assertClickStores(screen, category.getPreference(1), "Vibrate on tick", "ticktock_vibrate_on", false);

		String[] titles = {"Snow", "Rain", "Fireflies"};
		PreferenceActivityExtender[] toggles = {new ToggleSnowExtender(), new ToggleRainExtender(), new ToggleFirefliesExtender()};
		for (int i = 0; i < toggles.length; i++) {
			screen = build(toggles[i]);
			assertClickStores(screen, screen.getPreference(0), titles[i], "enable_snow", true);
		}
	}

	private PreferenceScreen build(PreferenceActivityExtender extender) {
		// Cleared for each extender so every box starts from its default rather than from a value
		// an earlier click stored.
		mPrefs.edit().clear().commit();
		PreferenceScreen screen = mActivity.getPreferenceManager().createPreferenceScreen(mActivity);
		// Attaching the screen to the activity gives its preferences the activity's preference
		// manager, so clicks persist to the default shared preferences.
		mActivity.setPreferenceScreen(screen);
		extender.buildPreferenceList(screen);
		return screen;
	}

	private void assertClickStores(PreferenceScreen screen, Object pref, String title, String key, boolean byDefault) {
		CheckBoxPreference box = (CheckBoxPreference) pref;
		assertEquals(title, box.getTitle());
		assertEquals(byDefault, box.isChecked());
		box.performClick(screen);
		// Reading with the default as the fallback makes this fail unless the click actually wrote
		// the flipped value.
		assertEquals(!byDefault, mPrefs.getBoolean(key, byDefault));
	}
}
