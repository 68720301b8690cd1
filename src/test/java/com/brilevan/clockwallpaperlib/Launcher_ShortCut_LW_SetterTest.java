/*
 * Launches the shortcut activity through a launcher intent and checks its two paths. Normally it
 * opens the live wallpaper preview for HappyWitchWallpaper and finishes a short delay later; when
 * the intent carries the bShowThisLauncherFromGLSurfaceView extra, it starts nothing and only
 * finishes.
 */
package com.brilevan.clockwallpaperlib;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher_ShortCut_LW_SetterTest {

	private static Launcher_ShortCut_LW_Setter launch(boolean fromGlSurface) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Launcher_ShortCut_LW_Setter.class);
		if (fromGlSurface)
			intent.putExtra("bShowThisLauncherFromGLSurfaceView", true);
		// setup drives create, start, resume and visible, so both the preview launch and the
		// delayed finish are queued by the time this returns.
		return Robolectric.buildActivity(Launcher_ShortCut_LW_Setter.class, intent).setup().get();
	}

	@Test
	public void opensWallpaperPreviewThenFinishes() {
		Launcher_ShortCut_LW_Setter activity = launch(false);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName("com.brilevan.happywitchwallpaper", "com.brilevan.happywitchwallpaper.HappyWitchWallpaper"),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The finish is posted rather than immediate, so the activity stays alive until the looper
		// advances up to 500 ms.
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fromGlSurfaceOnlyFinishes() {
		Launcher_ShortCut_LW_Setter activity = launch(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
