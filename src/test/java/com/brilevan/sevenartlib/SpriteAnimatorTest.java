/*
 * Steps a SpriteAnimator through set time slices and counts living sprites. It checks birth every
 * 100 ms up to the cap, death after 250 ms, stopping births, and reset. A second test checks that
 * fade-in and fade-out together may not be longer than the sprite's life.
 */
package com.brilevan.sevenartlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpriteAnimatorTest {

	@Test
	public void spritesAreBornEachIntervalUpToTheMaxAndDieAfterTheirLife() {
		SpriteAnimator animator = new SpriteAnimator();
		animator.setEmitRect(0, 0, 100, 10);
		animator.setBornInterval(100);
		animator.setSpriteLifeDuration(250);
		animator.setMaxSpriteCount(2);

		animator.update(90);
		assertEquals(0, animator.getSpriteCount());
		animator.update(20);  // 110 ms
		assertEquals(1, animator.getSpriteCount());
		animator.update(100); // 210 ms
		assertEquals(2, animator.getSpriteCount());
		// The second sprite was born at 200 and the first at 100, so both are alive. The cap of 2
		// blocks a third.
		animator.update(100); // 310 ms: the max is reached, no birth in this round
		assertEquals(2, animator.getSpriteCount());
		animator.update(60);  // 370 ms: the first sprite, born at 100, has lived 270 ms
		// The second sprite, born at 200, has lived 170 ms and stays.
		assertEquals(1, animator.getSpriteCount());

		animator.setGenerateNewEnabled(false);
		// With births off, the clock reaches 670 ms and the last sprite, aged 470 ms, dies.
		animator.update(300);
		assertEquals(0, animator.getSpriteCount());

		animator.setGenerateNewEnabled(true);
		animator.update(200);
		// reset empties the animator even though births were on and sprites had just been born.
		animator.reset();
		assertEquals(0, animator.getSpriteCount());
	}

	@Test(expected = IllegalArgumentException.class)
	public void fadesLongerThanTheLifeAreRefused() {
		SpriteAnimator animator = new SpriteAnimator();
		animator.setFadeInDuration(600);
		animator.setFadeOutDuration(600);
		// The check happens when the life is set: 600 + 600 = 1200 is more than 1000. The fades
		// are set first, so this is the call that throws.
		animator.setSpriteLifeDuration(1000);
	}
}
