/*
 * Drives the wallpaper through WallpaperHost, reading its service, its engine and the last frame
 * it drew. Tests write preferences before or during a run, then check the theme group, the themes
 * in slot 0 (background) and slot 1 (characters), and sampled pixels. Taps go through the host,
 * and the looper clock decides whether two taps pair. @After stops whichever host mHost holds at
 * the end.
 */
package com.brilevan.happywitchwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brilevan.clockwallpaperlib.ThemeGroup;
import com.brilevan.clockwallpaperlib.ThemeRenderer;
import com.brilevan.rinkcommonhelpers.RinkCharactersTheme;
import com.brilevan.sevenartlib.inscene.InteractiveSceneTheme;
import com.brilevan.sevenartlib.inscene.SceneElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HappyWitchWallpaperTest {

	/**
	 * Expected colour at (540, 1900) near the bottom of the screen: FON05 is checked with theme05,
	 * FON03 with theme03, and FON01 for the default background when no hint covers it.
	 */
	private static final int FON01 = Color.rgb(114, 40, 40);
	private static final int FON03 = Color.rgb(114, 114, 40);
	private static final int FON05 = Color.rgb(40, 114, 40);

	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WallpaperHost mHost;

	@After
	public void stopWallpaper() {
		mHost.stop();
	}

	private ThemeGroup group() {
		return mHost.service.getThemeGroup();
	}

	private SceneElement witch() {
		// The element with id 1 in the character theme held in slot 1.
		return ((RinkCharactersTheme) group().getActiveTheme(1)).getSceneElementById(1);
	}

	private void tapOn(SceneElement element) {
		float[] position = element.getPositionAnimation().getValues();
		// Taps the centre of the element's bitmap, treating the position animation's current
		// values as its top-left corner.
		mHost.tap(position[0] + element.getBitmap().getWidth() / 2f, position[1] + element.getBitmap().getHeight() / 2f);
	}

	@Test
	public void drawsStoredThemesScrollsAndRelayoutsOnNewSize() throws Exception {
		mPrefs.edit().putString("default_pack", "theme05").commit();
		mHost = new WallpaperHost(1080, 1920, false);
		mHost.run(100);
		mHost.pause();

		assertEquals("theme05", group().getActiveTheme(0).getThemeId());
		assertEquals("ch_theme01", group().getActiveTheme(1).getThemeId());
		assertEquals(FON05, mHost.frame.getPixel(540, 1900));
		assertFalse(group().isSettingsHintVisible());

		InteractiveSceneTheme scene = (InteractiveSceneTheme) group().getActiveTheme(0);
		// Before any offset change, the visible part of the scene starts at its left edge.
		assertEquals(0, scene.getCachedSrcRect().left);
		mHost.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
		// With an x offset of 0.5 the source rect is centred: a 2880 px wide scene on a 1080 px
		// screen leaves 1800 px to scroll, and half of that is 900.
		assertEquals((2880 - 1080) / 2, scene.getCachedSrcRect().left);

		// Landscape qualifiers give 1920x1080 pixels, matching the surface size passed next.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-xxhdpi");
		mHost.engine.onSurfaceChanged(mHost, PixelFormat.RGBA_8888, 1920, 1080);
		// After the resize, the scene fits the 1080 px height and is drawn across the full 1920 px
		// width.
		assertEquals(1080, scene.getSceneHeight());
		assertEquals(1920, scene.getCachedDstRect().width());
	}

	@Test
	public void storedThemeIdSwitchesTheRunningWallpaper() throws Exception {
		mHost = new WallpaperHost(1080, 1920, false);
		mHost.run(100);

		mPrefs.edit().putString("default_pack", "theme03").commit();
		// Running again lets the renderer draw the newly loaded theme before the frame is checked.
		mHost.run(100);
		mHost.pause();
		assertEquals("theme03", group().getActiveTheme(0).getThemeId());
		assertEquals(FON03, mHost.frame.getPixel(540, 1900));

		mPrefs.edit().putString("default_pack", "no_such_theme").commit();
		// An id the pack doesn't hold is ignored, so both the active theme and its loaded
		// resources stay.
		assertEquals("theme03", group().getActiveTheme(0).getThemeId());
		assertTrue(group().getActiveTheme(0).resourcesAreLoaded());
		// without loading, an id the pack doesn't hold changes nothing either
		assertFalse(group().setActiveTheme(mHost.service, 0, "no_such_theme", false));
		assertEquals("theme03", group().getActiveTheme(0).getThemeId());
	}

	@Test
	public void rendererStoppedBeforeItsThreadRunsEnds() throws Exception {
		mHost = new WallpaperHost(1080, 1920, false);
		ThemeRenderer renderer = new ThemeRenderer(mHost);
		// Stopping before start must make the thread end on its first check instead of painting.
		renderer.stopPainting();
		renderer.start();
		renderer.join(1000);
		// Read before the second stopPainting, so a thread that is still running gets stopped even
		// though the assertion then fails.
		boolean running = renderer.isAlive();
		renderer.stopPainting();
		assertFalse(running);
	}

	@Test
	public void snowPreferenceMakesAndClearsSprites() throws Exception {
		mHost = new WallpaperHost(1080, 1920, false);
		HappyWitchTheme theme = (HappyWitchTheme) group().getActiveTheme(0);

		mPrefs.edit().putBoolean("enable_snow", true).commit();
		mHost.run(1000);
		mHost.pause();
		// A second of frames gives the particle engine time to generate sprites.
		assertTrue(theme.getParticleEngine().getSpriteCount() > 0);

		mPrefs.edit().putBoolean("enable_snow", false).commit();
		// Turning snow off clears the sprites at once, with no further frame.
		assertEquals(0, theme.getParticleEngine().getSpriteCount());
		assertFalse(theme.getParticleEngine().isGenerateNewEnabled());
	}

	@Test
	public void tapOnMovingCharacterBoostsItOnlyWhileEnabled() throws Exception {
		// Stored before the host is built, so boosting is off from the start.
		mPrefs.edit().putBoolean("boost_enabled", false).commit();
		mHost = new WallpaperHost(1080, 1920, false);
		// Two seconds of frames move the character, and tapOn aims at the character where it now
		// is.
		mHost.run(2000);
		mHost.pause();
		tapOn(witch());
		assertFalse(witch().isSpeedBoostActive());

		mPrefs.edit().putBoolean("boost_enabled", true).commit();
		tapOn(witch());
		assertTrue(witch().isSpeedBoostActive());
	}

	@Test
	public void speedFactorScalesDurationsByItsRatioToTheFactorInForce() throws Exception {
		mHost = new WallpaperHost(1080, 1920, false);
		// 12000 ms is the base duration. Each new factor rescales the current duration by new/old:
		// 0.5 gives 12000 × 0.5 = 6000, then 1.5 gives 6000 × (1.5 / 0.5) = 18000.
		assertEquals(12000, witch().getPositionAnimation().getDuration());

		mPrefs.edit().putFloat("speed_factor", 0.5f).commit();
		assertEquals(6000, witch().getPositionAnimation().getDuration());
		mPrefs.edit().putFloat("speed_factor", 1.5f).commit();
		assertEquals(18000, witch().getPositionAnimation().getDuration());
	}

	@Test
	public void doubleTapOpensSettingsWhileEnabled() throws Exception {
		mHost = new WallpaperHost(1080, 1920, false);
		mHost.tap(500, 1500);
		// A second tap, 20 px off on each axis and with no time passing, counts as a double tap.
		mHost.tap(520, 1480);
		Intent intent = shadowOf(mHost.service).getNextStartedActivity();
		assertEquals(HappyWitchPreferencesActivity.class.getName(), intent.getComponent().getClassName());
		// Comparing the whole flags value means NEW_TASK is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

		// too slow, too far, or switched off: nothing opens
		mHost.tap(500, 1500);
		// Waits past DOUBLE_CLICK_TIME so the next tap can't pair with this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ThemeGroup.DOUBLE_CLICK_TIME + 100));
		mHost.tap(500, 1500);
		// Far from the tap at (500, 1500), so the two don't pair.
		mHost.tap(100, 100);
		mPrefs.edit().putBoolean("pref_key_double_tap_prefs", false).commit();
		mHost.tap(500, 1500);
		mHost.tap(500, 1500);
		assertNull(shadowOf(mHost.service).getNextStartedActivity());
	}

	@Test
	public void settingsHintShowsInPreviewUntilTappedAway() throws Exception {
		mHost = new WallpaperHost(1080, 1920, true);
		mHost.run(100);
		mHost.pause();
		assertTrue(group().isSettingsHintVisible());
		// The hint is drawn over this spot near the top of the frame, so it no longer shows the
		// theme01 background colour.
		assertNotEquals(FON01, mHost.frame.getPixel(540, 364));

		// Visibility is set before the tap, and the 600 ms run lets the tap take effect before the
		// checks.
		mHost.engine.onVisibilityChanged(true);
		mHost.tap(540, 364);
		mHost.run(600);
		// The dismissal is stored, so a host built afterwards creates no hint at all.
		assertEquals("hide", mPrefs.getString("settings_hint", null));
		assertFalse(group().isSettingsHintVisible());

		// Stopped here because a new host replaces it below; @After then stops that new one.
		mHost.stop();
		mHost = new WallpaperHost(1080, 1920, true);
		assertNull(group().getSettingsHint());
	}
}
