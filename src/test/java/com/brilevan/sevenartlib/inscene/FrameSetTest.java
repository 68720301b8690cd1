/*
 * Cuts a 40×20 bitmap into a 4×2 grid of 10×10 cells and uses the first 6 cells as frames, 20 ms
 * each. The current frame is elapsed time divided by 20, wrapping after the last frame. More
 * frames than cells are refused.
 */
package com.brilevan.sevenartlib.inscene;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FrameSetTest {

	@Test
	public void framesAreCutRowByRowAndSteppedByDuration() {
		FrameSet frames = new FrameSet();
		frames.prepare(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 4, 2, 6, 20);
		assertEquals(6, frames.getFrameCount());
		// Frame 5 sits in row 5 / 4 = 1, column 5 % 4 = 1, so its cell spans 10..20 on both axes.
		assertEquals(new Rect(10, 10, 20, 20), frames.getFrameRect(5));

		frames.update(36);
		// 36 ms / 20 = 1 whole frame has passed.
		assertEquals(1, frames.getCurrentFrame());
		frames.update(20);
		assertEquals(2, frames.getCurrentFrame());
		frames.update(90); // past the sixth frame: wraps around
		// The clock is now at 146 ms: 146 / 20 = 7, and 7 mod 6 = 1.
		assertEquals(1, frames.getCurrentFrame());
	}

	@Test(expected = IllegalArgumentException.class)
	public void moreFramesThanCellsAreRefused() {
		// Nine frames do not fit in 4 × 2 = 8 cells.
		new FrameSet().prepare(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 4, 2, 9, 20);
	}
}
