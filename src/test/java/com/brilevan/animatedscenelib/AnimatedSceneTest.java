/*
 * Robolectric tests of AnimatedScene and ParticleEngine. They cover reading the scene XML, drawing
 * into a 240x160 bitmap and counting pixel colours, tapping an element, toggling snow, a missing
 * resource and a bad element, a smoke id with no element, a non-rewinding animation's end
 * position, and particle timing across pauses, wrapping and type removal. Several tests set fields
 * such as anim.startTime, mParticles and mStartTime directly to place time exactly instead of
 * waiting.
 */
package com.brilevan.animatedscenelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimatedSceneTest {

	private final AnimatedScene mScene = new AnimatedScene(RuntimeEnvironment.getApplication());

	/**
	 * Counts the pixels equal to color in the half-open rectangle from left to right and top to
	 * bottom; for example, (0, 140, 240, 160) covers 240 * 20 = 4800 pixels.
	 */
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
		// This rectangle holds 24 * 24 = 576 pixels, of which more than 200 must have the
		// element's colour.
		assertTrue(count(frame, Color.rgb(255, 210, 0), 20, 100, 44, 124) > 200);	// element 1 at its init place

		AnimatedScene.ArtElement tapped = mScene.getElementById(3);
		assertFalse(tapped.isAnimating());
		// The tap at (130, 110) in the 240x160 scene must start element 3's animation.
		mScene.onTap(130, 110, 240, 160, 0f, false);
		assertTrue(tapped.isAnimating());

		// snow fades out and stops on the first draw after the fade, then comes back
		assertTrue(mScene.isSnowAnimating());
		mScene.toggleSnowAnimation();
		// Sleeping 50 ms past the hide time lets the next draw see that the fade is over.
		Thread.sleep(AnimatedScene.SNOW_HIDE_TIME + 50);
		mScene.draw(new Canvas(frame), 240, 160, 0f);
		assertFalse(mScene.isSnowAnimating());
		mScene.toggleSnowAnimation();
		assertTrue(mScene.isSnowAnimating());
	}

	@Test
	public void missingResourceOrBadElementFails() {
		// An id the test treats as absent must make the read return false rather than throw.
		assertFalse(mScene.readSceneFromXml(0x7f13ffff));
		assertFalse(mScene.readSceneFromXml(com.brilevan.sevenartlib.R.xml.scene_bad_element));
	}

	@Test
	public void smokeIdWithoutElementAndPauseThenStart() {
		// The test passes if reading, starting, drawing, pausing and restarting with an id that
		// has no element neither throw nor leave snow paused.
		mScene.setSmokeIdList(new int[] {1, 99});	// no element has id 99
		assertTrue(mScene.readSceneFromXml(R.xml.scene));
		mScene.start();
		mScene.draw(new Canvas(Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888)), 240, 160, 0f);
		mScene.pause();
		mScene.start();
		assertFalse(mScene.getSnowEngine().isPaused());
	}

	@Test
	public void nonRewindingAnimationRestsAtItsEnd() {
		assertTrue(mScene.readSceneFromXml(R.xml.scene));
		AnimatedScene.ArtElement e = mScene.getElementById(2);	// x 60 -> 200 in 4000 ms
		Canvas canvas = new Canvas(Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888));
		long t;
		// startTime is set exactly one duration ago, and the loop repeats until the clock has not
		// ticked during the draw, so the draw saw elapsed time equal to the duration and x must be
		// the end value.
		do {	// until a frame falls exactly at the end time
			t = System.currentTimeMillis();
			e.anim.startTime = t - e.anim.duration;
			e.draw(canvas, 0);
			assertFalse(e.anim.isRewinding);
		} while (System.currentTimeMillis() != t);
		assertEquals(200f, e.x, 0f);
	}

	@Test
	public void particlesOverPausesWrapsAndRemovedTypes() throws Exception {
		ParticleEngine e = new ParticleEngine();
		e.addType(0, 10, 40);
		e.addType(1, 10, 10);
		e.setRect(0, 0, 10, 100);
		e.generate(1);
		// A single particle at y 60 with height 40 replaces whatever generate produced, so its
		// position is known.
		ParticleEngine.Particle p = e.new Particle(0, 0, 60);
		p.height = 40;
		e.mParticles = new ParticleEngine.Particle[] {p};

		e.start(100f);
		// Two 250 ms pauses at 100 px/s would move the particle 50 px if paused time counted; the
		// 5 px tolerance shows it does not.
		for (int i = 0; i < 2; i++) {	// time in pause does not move it
			e.pause();
			Thread.sleep(250);
			e.resume();
		}
		e.update();
		assertEquals(60f, p.y, 5f);

		// past the bottom at 1000 px/s it wraps and takes the 10 px type, then stays wrapped
		e.start(1000f);
		// Elapsed times of 45 ms and then 55 ms at 1000 px/s carry the particle from y 60 past the
		// rectangle's 100 px bottom, and after the wrap y must be negative.
		e.mStartTime = System.currentTimeMillis() - 45;
		e.update();
		e.mStartTime = System.currentTimeMillis() - 55;
		e.update();
		assertTrue(p.y < 0);

		// With type 0 removed, the next wrap must give the particle type 1.
		e.removeType(0);	// the next wrap keeps type 1
		e.mStartTime = System.currentTimeMillis();
		e.update();
		e.mStartTime = System.currentTimeMillis() - 45;
		e.update();
		assertEquals(1, p.type);
	}
}
