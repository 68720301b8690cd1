/*
 * Drives the "Movement speed" dialog on the real preferences screen and checks how the bar maps to
 * the stored factor. Progress p stands for 1.472 − p × (1.472 − 0.328) / 100, so progress 0 is
 * slowest. Cancel must leave the key unset and OK must store the value. A value stored from
 * outside must show on the next opening.
 */
package com.brilevan.rinkcommonhelpers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brilevan.happywitchwallpaper.HappyWitchPreferencesActivity;
import com.brilevan.happywitchwallpaper.HappyWitchWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.brilevan.happywitchwallpaper.HappyWitchPreferencesActivityTest.click;
import static com.brilevan.happywitchwallpaper.HappyWitchPreferencesActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MovementSpeedPreferenceTest {

	/**
	 * The dialog is found as the latest one shown, so each call must come right after the click
	 * that opens it.
	 */
	private static SeekBar openDialog(ListView list) {
		click(list, "Movement speed");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (SeekBar) dialog.findViewById(R.id.speedFactorBar);
	}

	@Test
	public void dialogShowsStoredFactorAndOkStoresTheNewOne() {
		// The service is set up before the screen opens and destroyed at the end of the test.
		HappyWitchWallpaper service = Robolectric.setupService(HappyWitchWallpaper.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ListView list = open(HappyWitchPreferencesActivity.class);

		// no stored factor: 1.0 sits at 41 of the way from slow (1.472) to fast (0.328); Cancel stores nothing
		SeekBar bar = openDialog(list);
		assertEquals(41, bar.getProgress());
		// The bar is moved before Cancel so that the check below shows the change is dropped, not
		// merely never made.
		bar.setProgress(90);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		assertFalse(prefs.contains(MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR));

		openDialog(list).setProgress(75);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Progress 75 gives 1.472 − 0.75 × 1.144 = 1.472 − 0.858 = 0.614.
		assertEquals(0.614f, prefs.getFloat(MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR, 0f), 1e-4f);

		prefs.edit().putFloat(MovementSpeedExtender.KEY_MOVEMENT_SPEED_FACTOR, 0.9f).commit();
		// The mapping read backwards: (1.472 − 0.9) / 1.144 = 0.572 / 1.144 = 0.5, shown as
		// progress 50.
		assertEquals(50, openDialog(list).getProgress());
		service.onDestroy();
	}
}
