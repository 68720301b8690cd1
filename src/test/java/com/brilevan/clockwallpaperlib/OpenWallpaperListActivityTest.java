/*
 * Starts OpenWallpaperListActivity and checks that it shows a hint toast, opens the live wallpaper
 * chooser for a result, and finishes once a result comes back.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenWallpaperListActivityTest {

	@Test
	public void opensChooserAndFinishesOnItsReturn() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenWallpaperListActivity.class);
		OpenWallpaperListActivity activity = Robolectric.buildActivity(OpenWallpaperListActivity.class, intent).setup().get();

		assertEquals("Choose the wallpaper from the list", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
		assertFalse(activity.isFinishing());
		// Answering with RESULT_CANCELED and no data shows that the activity finishes on a
		// cancelled return from the chooser, not only on success.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
