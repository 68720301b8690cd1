package com.brilevan.sevenartlib.inscene;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SceneElementTest {

	private static SceneElement.LinearAnimation linear(int duration, int startOffset, int repeatPeriod) {
		SceneElement.LinearAnimation anim = new SceneElement.LinearAnimation();
		anim.setDuration(duration);
		anim.setValuesRange(new float[] {0f}, new float[] {100f});
		anim.setStartOffset(startOffset);
		anim.setRepeatPeriodDuration(repeatPeriod);
		return anim;
	}

	@Test
	public void linearAnimationWaitsForItsOffsetMovesAndRepeats() {
		SceneElement.LinearAnimation anim = linear(1000, 500, 2000);
		anim.update(400);
		assertEquals(0f, anim.getValues()[0], 0f);
		anim.update(200); // 100 ms past the offset
		assertEquals(10f, anim.getValues()[0], 0.01f);
		anim.update(1000);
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
		assertEquals(30f, anim.getValues()[0], 0.01f);
		assertFalse(anim.isSpeedBoostActive());
		anim.update(100);
		assertEquals(40f, anim.getValues()[0], 0.01f);

		SceneElement.LinearAnimation rewinding = linear(1000, 0, 0);
		rewinding.setRewindStartTime(1500);
		rewinding.update(1000);
		rewinding.update(600); // 100 ms into the rewind
		assertTrue(rewinding.isRewinding());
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
		assertEquals(0f, anim.getValues()[0], 0f);
	}

	@Test(expected = IllegalArgumentException.class)
	public void rewindMustFitInTheRepeatPeriod() {
		linear(1000, 0, 1500).setRewindStartTime(1000);
	}
}
