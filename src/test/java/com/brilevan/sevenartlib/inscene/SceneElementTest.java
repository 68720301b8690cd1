/*
 * Checks SceneElement.LinearAnimation timing, using a value that runs from 0 to 100 over the
 * duration, and SceneElement's placement and hit testing. The timing cases are start offset,
 * repeat period, speed boost, rewind, and a durations factor that scales every timing and restarts
 * the animation. Each update adds elapsed milliseconds, so expected values come from the running
 * total. A Canvas subclass records where drawBitmap puts the bitmap, so the test can compare it
 * with contains().
 */
package com.brilevan.sevenartlib.inscene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SceneElementTest {

	/**
	 * The animation has one value, from 0 to 100, so 10 means one tenth of the duration.
	 */
	private static SceneElement.LinearAnimation linear(int duration, int startOffset, int repeatPeriod) {
		SceneElement.LinearAnimation anim = new SceneElement.LinearAnimation();
		anim.setDuration(duration);
		anim.setValuesRange(new float[] {0f}, new float[] {100f});
		anim.setStartOffset(startOffset);
		anim.setRepeatPeriodDuration(repeatPeriod);
		return anim;
	}

	/**
	 * Two values move together here as an (x, y) point over 1000 ms.
	 */
	private static SceneElement.LinearAnimation linear2(float x1, float y1, float x2, float y2, int startOffset) {
		SceneElement.LinearAnimation anim = new SceneElement.LinearAnimation();
		anim.setEffectiveValuesCount(2);
		anim.setDuration(1000);
		anim.setValuesRange(new float[] {x1, y1}, new float[] {x2, y2});
		anim.setStartOffset(startOffset);
		return anim;
	}

	@Test
	public void linearAnimationWaitsForItsOffsetMovesAndRepeats() {
		SceneElement.LinearAnimation anim = linear(1000, 500, 2000);
		anim.update(400);
		// At 400 ms the 500 ms offset has not passed, so the value stays at its start.
		assertEquals(0f, anim.getValues()[0], 0f);
		anim.update(200); // 100 ms past the offset
		assertEquals(10f, anim.getValues()[0], 0.01f);
		anim.update(1000);
		// 1100 ms past the offset is more than the 1000 ms duration, so the value holds at the end
		// and the animation counts as finished.
		assertEquals(100f, anim.getValues()[0], 0f);
		assertTrue(anim.mFinished);
		anim.update(1000); // 2100 ms since the offset: the second period has run 100 ms
		assertEquals(10f, anim.getValues()[0], 0.01f);
	}

	@Test
	public void boostSpeedsUpForItsTimeAndRewindPlaysBack() {
		SceneElement.LinearAnimation anim = linear(1000, 0, 0);
		anim.applySpeedBoost(3f, 100, 0);
		assertTrue(anim.isSpeedBoostActive());
		anim.update(100);
		// For 100 ms the boost counts time three times over: 300 / 1000 of the way gives 30.
		assertEquals(30f, anim.getValues()[0], 0.01f);
		assertFalse(anim.isSpeedBoostActive());
		anim.update(100);
		// After the boost, the next 100 ms count normally: 30 + 10 = 40.
		assertEquals(40f, anim.getValues()[0], 0.01f);

		SceneElement.LinearAnimation rewinding = linear(1000, 0, 0);
		rewinding.setRewindStartTime(1500);
		rewinding.update(1000);
		rewinding.update(600); // 100 ms into the rewind
		assertTrue(rewinding.isRewinding());
		// Rewind starts at 1500 ms and is now at 1600. Playing back 100 ms from 100 at the forward
		// rate gives 90.
		assertEquals(90f, rewinding.getValues()[0], 0.01f);
	}

	@Test
	public void durationsFactorScalesTimingsAndRestarts() {
		SceneElement element = new SceneElement(1);
		element.setPositionAnimation(linear(1000, 500, 2000), false);
		element.update(1000);
		element.applyDurationsFactor(0.5f);
		SceneElement.Animation anim = element.getPositionAnimation();
		assertEquals(500, anim.getDuration());
		assertEquals(250, anim.getStartOffset());
		assertEquals(1000, anim.getRepeatPeriodDuration());
		// Every timing is halved. The restart puts the clock at 0, before the new 250 ms offset,
		// so the value is back at its start.
		assertEquals(0f, anim.getValues()[0], 0f);
	}

	@Test
	public void repeatsAgainAfterDurationsFactorRestartsALongRunningAnimation() {
		SceneElement element = new SceneElement(1);
		element.setPositionAnimation(linear(1000, 0, 2000), false);
		element.update(5000); // third period
		element.applyDurationsFactor(0.5f); // duration 500, period 1000
		element.update(1050); // 50 ms into the second period
		// 50 ms of the new 500 ms duration gives 50 / 500 × 100 = 10, so repeats go on after the
		// factor restarts the animation.
		assertEquals(10f, element.getPositionAnimation().getValues()[0], 0.01f);
	}

	@Test
	public void hitTestMatchesWhereTheBitmapIsDrawn() {
		final float[] drawnAt = new float[2];
		// Only the left and top of the last drawBitmap are recorded; nothing is drawn.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawnAt[0] = left;
				drawnAt[1] = top;
			}
		};
		SceneElement centered = new SceneElement(1);
		centered.setInitialX(100f);
		centered.setInitialY(100f);
		// true centres the bitmap on the element's position: 100 − 20 / 2 = 90 on each axis.
		centered.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), true);
		centered.render(canvas);
		assertEquals(90f, drawnAt[0], 0f);
		assertEquals(90f, drawnAt[1], 0f);
		assertTrue(centered.contains(92f, 92f));
		// The bitmap spans 90..110, so 115 falls outside.
		assertFalse(centered.contains(115f, 115f));

		// the primary moves along x and finishes; the extra then moves down and is drawn
		SceneElement moving = new SceneElement(2);
		moving.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		moving.setPositionAnimation(linear2(0f, 0f, 100f, 0f, 0), false);
		// The second call with true adds an extra animation that starts at 1000 ms, the moment the
		// primary one ends.
		moving.setPositionAnimation(linear2(100f, 0f, 100f, 200f, 1000), true);
		moving.update(1500);
		moving.render(canvas);
		// At 1500 ms the extra animation is 500 of its 1000 ms in, so y = 100 and x has stayed at
		// 100. The bitmap is not centred here, so it is drawn from that top-left point.
		assertEquals(100f, drawnAt[1], 0.01f);
		assertTrue(moving.contains(105f, 105f));
		// The bitmap covers 100..120 on both axes, so a point at y 5 misses it.
		assertFalse(moving.contains(105f, 5f));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rewindMustFitInTheRepeatPeriod() {
		// By the playback rate above, a full rewind takes the whole 1000 ms duration. Starting at
		// 1000 it would end at 2000, past the 1500 ms period, so the call throws.
		linear(1000, 0, 1500).setRewindStartTime(1000);
	}
}
