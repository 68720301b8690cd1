package com.brilevan.happywitchwallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilevan.clockwallpaperlib.ThemeGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the wallpaper as the system does on a 1080x1920 screen, lets it draw for a second and
 * writes the last frame to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartWallpaperTest {

	@Test
	public void start() throws Exception {
		// Not a preview, so no settings hint is drawn over the frame.
		WallpaperHost host = new WallpaperHost(1080, 1920, false);
		host.run(1000);
		// Paused so the frame stays the same while it is saved and sampled.
		host.pause();

		ThemeGroup group = host.service.getThemeGroup();
		System.out.println("background theme: " + group.getActiveTheme(0).getThemeId());
		System.out.println("character theme: " + group.getActiveTheme(1).getThemeId());
		// The path is relative to the working directory, and the target directory must already
		// exist or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame written to target/wallpaper.png");

		assertEquals("theme01", group.getActiveTheme(0).getThemeId());
		assertEquals("ch_theme01", group.getActiveTheme(1).getThemeId());
		// the theme01 background covers the screen and a character is drawn over it
		int background = host.frame.getPixel(540, 1900);
		// The theme01 background colour.
		assertEquals(Color.rgb(114, 40, 40), background);
		boolean characterShown = false;
		// Samples every 8th pixel in both directions and stops at the first pixel of the character
		// colour.
		for (int y = 0; y < 1920 && !characterShown; y += 8) {
			for (int x = 0; x < 1080 && !characterShown; x += 8) {
				characterShown = host.frame.getPixel(x, y) == Color.rgb(255, 210, 0);
			}
		}
		assertTrue(characterShown);
		host.stop();
	}
}
