package com.brilevan.animatedscenelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimatedSceneTest {

	private final AnimatedScene mScene = new AnimatedScene(RuntimeEnvironment.getApplication());

	private static int count(Bitmap frame, int color, int left, int top, int right, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (frame.getPixel(x, y) == color)
					count++;
		return count;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sceneFromXmlStartsDrawsAndAnswersTaps() throws Exception {
		assertTrue(mScene.readSceneFromXml(R.xml.scene));
		mScene.start();
		Bitmap frame = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
		mScene.draw(new Canvas(frame), 240, 160, 0f);
		// snowflakes may cover a few pixels anywhere
		assertTrue(count(frame, Color.rgb(114, 40, 40), 0, 140, 240, 160) > 4000);	// background fon01
		assertTrue(count(frame, Color.rgb(255, 210, 0), 20, 100, 44, 124) > 200);	// element 1 at its init place

		AnimatedScene.ArtElement tapped = mScene.getElementById(3);
		assertFalse(tapped.isAnimating());
		mScene.onTap(130, 110, 240, 160, 0f, false);
		assertTrue(tapped.isAnimating());

		// snow fades out and stops on the first draw after the fade, then comes back
		assertTrue(mScene.isSnowAnimating());
		mScene.toggleSnowAnimation();
		Thread.sleep(AnimatedScene.SNOW_HIDE_TIME + 50);
		mScene.draw(new Canvas(frame), 240, 160, 0f);
		assertFalse(mScene.isSnowAnimating());
		mScene.toggleSnowAnimation();
		assertTrue(mScene.isSnowAnimating());
	}

	@Test
	public void missingResourceOrBadElementFails() {
		assertFalse(mScene.readSceneFromXml(0x7f13ffff));
		assertFalse(mScene.readSceneFromXml(com.brilevan.sevenartlib.R.xml.scene_bad_element));
	}
}
