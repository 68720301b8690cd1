/*
 * Starts the wallpaper service, then reads the theme packs it registered: backgrounds first,
 * characters second. The test checks the themes' order and lookups by index and id, and that a
 * pack keeps its list when the list handed out is cleared. Loading a theme by id returns the
 * pack's own object with its resources loaded; releasing by id unloads it.
 */
package com.brilevan.sevenartlib;

import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.happywitchwallpaper.HappyWitchTheme;
import com.brilevan.happywitchwallpaper.HappyWitchWallpaper;
import com.brilevan.rinkcommonhelpers.RinkCharactersTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ThemePackTest {

	@Test
	public void registeredPacksHoldTheirThemesInOrderAndLoadThem() {
		// The registered packs are read only after this call.
		HappyWitchWallpaper service = Robolectric.setupService(HappyWitchWallpaper.class);
		List<ThemePack> packs = SevenArtWallpaper.getRegisteredThemePackList();
		ThemePack scenes = packs.get(0);
		ThemePack characters = packs.get(1);

		assertEquals("default_pack", scenes.getId());
		assertEquals("Background", scenes.getPrefsTitle());
		assertEquals(12, scenes.asList().size());
		assertEquals("theme04", scenes.getThemeAt(3).getThemeId());
		assertEquals(3, scenes.getIndexOf("theme04"));
		// Lookups stay within one pack, so a character id is unknown to the background pack.
		assertEquals(-1, scenes.getIndexOf("ch_theme01"));
		assertNull(scenes.getThemeById("ch_theme01"));
		assertTrue(scenes.getThemeAt(0) instanceof HappyWitchTheme);
		assertTrue(characters.getThemeById("ch_theme02") instanceof RinkCharactersTheme);

		scenes.asList().clear();
		// Clearing the list that asList returned leaves the pack's own list unchanged.
		assertEquals(12, scenes.asList().size());

		Theme theme = scenes.loadTheme(service, "theme02");
		assertSame(scenes.getThemeAt(1), theme);
		assertTrue(theme.resourcesAreLoaded());
		// The 2880 px width fits the background's 160 px height to the 1920 px screen at 12×, as
		// BitmapScalerTest traces.
		assertEquals(2880, theme.getCanvasWidth());
		scenes.releaseTheme("theme02");
		assertFalse(theme.resourcesAreLoaded());
		assertNull(scenes.loadTheme(service, "no_such_theme"));
		service.onDestroy();
	}
}
