package com.brilevan.sevenartlib.inscene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 * class to represents scene element; it can be either static or moving
 */
public class SceneElement
{
	private static final String TAG = "SceneElement";

	private static boolean sIsDitheringEnabled = false;
	
	// general-purpose id to identify element
	private final int mId;
	private float mInitialPosX;
	private float mInitialPosY;

	private Animation mAlphaAnimation;
	private SceneAnimation mPositionAnimation;
	private SceneAnimation[] mPositionAnimationsExtra;
	private SceneAnimation mCurrentPositionAnimation;
	private Animation mRotateAnimation;
	private Animation mScaleAnimation;
	
	private Bitmap mBitmap;
	private Paint mPaint;

	private FrameSet mFrameSet;
	
	private float mBitmapOffsetX = 0.0f; // offset applied when the bitmap is rendered centered at origin
	private float mBitmapOffsetY = 0.0f;

	public interface Animation
	{
		float[] getValues();
		boolean isRewinding();
		void update(int dt);
		void setDuration(int duration);
		int getDuration();
		float[] getStartValues();
		float[] getEndValues();
		void setValuesRange(float[] startValues, float[] endValues);
		void setStartOffset(int offset);
		int getStartOffset();
		void setRepeatPeriodDuration(int duration);
		int getRepeatPeriodDuration();
		void setRewindStartTime(int time);
		int getRewindStartTime();
		void reset();
		void setProperties(int startOffset, int duration, int repeatPeriodDuration, int rewindStartTime);
	}
	
	/**
	 * base for any animation; has common methods and members to set start/end value ranges, duration.
	 * implementing classes can have additional limitations, e.g. linear motion can only have two values to work with - x and y coords.
	 */
	public static abstract class SceneAnimation implements Animation
	{
		protected float[] mStartValues;
		protected float[] mEndValues;
		
		private int mStartOffset;
		
		protected int mDuration;
		private int mRepeatPeriodDuration;
		private int mRewindStartTime;
		
		protected float[] mValues;
		/** true while start/end values are swapped for rewinding */
		private boolean mValuesSwappedForRewind;
		private boolean mStartOffsetReached;
		
		private int mRepeatPeriodCount;
		
		private long mTimeSinceStart;
		boolean mFinished = false;
		
		/**
		 * specific animation logic is implemented by subclasses
		 * @return true if the animation reached its end values
		 */
		protected abstract boolean updateValues(int dt);

		@Override
		/**
		 * advances the animation by {dt} milliseconds, handling start offset, repeat period and rewind
		 */
		public final void update(int dt)
		{
			mTimeSinceStart += dt;
			if (!mStartOffsetReached)
			{
				if (mTimeSinceStart < mStartOffset)
				{
					return;
				}
				else
				{
					// Once the start offset is passed, the overshoot becomes the first step and
					// the clock restarts at zero, so later times count from the end of the offset.
					// For example, offset 500 and a total of 520 give dt 20 and a clock of 20.
					dt = (int)(mTimeSinceStart - mStartOffset);
					mTimeSinceStart = dt;
					mStartOffsetReached = true;
				}
			}
			
			if(mRepeatPeriodDuration != 0 && mStartValues != null)
			{
				// Integer division gives the index of the current repeat period. When it exceeds
				// the stored count, a new period has begun, and the values go back to the start
				// before moving on.
				if(mTimeSinceStart / mRepeatPeriodDuration > mRepeatPeriodCount)
				{
					// The rewind swap is undone first, so the values restart from the real start
					// values and not from the end values.
					if(mValuesSwappedForRewind)
					{
						setValuesRange(mEndValues, mStartValues);
						mValuesSwappedForRewind = false;
					}
					
					mRepeatPeriodCount = (int)(mTimeSinceStart/mRepeatPeriodDuration);
					System.arraycopy(mStartValues, 0, mValues, 0, mStartValues.length);
					
					// Only the time already spent inside the new period is applied. For example, a
					// period of 1000 and a clock of 2030 give dt 30.
					dt = (int)(mTimeSinceStart % mRepeatPeriodDuration);
				}
			}
			
			// if inside repeat period:
			long iterationTime = mRepeatPeriodDuration != 0 ?
										(mTimeSinceStart % mRepeatPeriodDuration) :
											mTimeSinceStart;
					
			// Rewind begins at most once per period, inside the window from rewindStartTime to
			// rewindStartTime plus mDuration. The swap flag keeps it from starting twice. The
			// repeat branch above clears the flag, so the next period can rewind again.
			if(mRewindStartTime != 0 &&
					mStartValues != null &&
					!mValuesSwappedForRewind &&
					iterationTime >= mRewindStartTime &&
					iterationTime < mRewindStartTime + mDuration)
			{
				mValuesSwappedForRewind = true;
				
				long timeFromBeginningOfRepeatPeriod = mRepeatPeriodDuration != 0 ?
						(mTimeSinceStart % mRepeatPeriodDuration) :
							mTimeSinceStart;
				// Only the time already past the rewind start is applied. For example, a rewind
				// start of 600 and a period time of 640 give dt 40.
				dt = (int)(timeFromBeginningOfRepeatPeriod - mRewindStartTime);
				// TODO what about scaling dt if mDuration is shorter then time left till rewind time + mDuration (when rewind period ends and real duration part starts)
				// or maybe just count at which walk down part time is

				setValuesRange(mEndValues, mStartValues);
			}
			
			// This is reached on every tick after the offset, even when a repeat or rewind branch
			// has changed dt.
			mFinished = updateValues(dt);
		}
		
		protected void checkRangeValues(float[] startValues, float[] endValues)
		{
			if(startValues == null || endValues == null)
				throw new IllegalArgumentException("start/end values can't be null");
			
			if(startValues.length != endValues.length)
				throw new IllegalArgumentException("range value arrays must be of same size!");
		}

		@Override
		public void setValuesRange(float[] startValues, float[] endValues)
		{
			checkRangeValues(startValues, endValues);
			
			// Fresh arrays are allocated here, so callers may pass these same fields back in, as
			// rewind and reset do. The current values restart at the start values.
			mStartValues = new float[startValues.length];
			mEndValues = new float[endValues.length];
			mValues = new float[startValues.length];
			System.arraycopy(startValues, 0, mStartValues, 0, startValues.length);
			System.arraycopy(endValues, 0, mEndValues, 0, endValues.length);
			System.arraycopy(startValues, 0, mValues, 0, startValues.length);
		}

		@Override
		public void setStartOffset(int newOffset)
		{
			mStartOffset = newOffset;
		}

		/**
		 * A duration of zero skips every check, so the other timings can be set before the
		 * duration. Otherwise the repeat period must be at least twice the duration to fit a
		 * rewind, and the rewind must end inside the period. For example, a duration of 300 and a
		 * period of 1000 allow a rewind start from 300 up to 700.
		 */
		protected void checkDurationValues(int animDuration, int repeatPeriodDuration, int rewindStartTime)
		{
			if(animDuration == 0)
				return;
			
			if(repeatPeriodDuration != 0 && repeatPeriodDuration < animDuration)
				throw new IllegalArgumentException("repeat period duration can't be less than animation duration");
			
			if(rewindStartTime != 0 && rewindStartTime < animDuration)
				throw new IllegalArgumentException("rewind time can't be less than " + animDuration);
			
			if(rewindStartTime != 0 && repeatPeriodDuration != 0 && animDuration * 2 > repeatPeriodDuration)
				throw new IllegalArgumentException("repeat period is too short to allow rewind, need at least " + animDuration * 2);
			
			if(rewindStartTime != 0 && repeatPeriodDuration != 0 && rewindStartTime + animDuration > repeatPeriodDuration)
				throw new IllegalArgumentException("rewind time can't be bigger than " + (repeatPeriodDuration - animDuration));
		}

		@Override
		public void setRepeatPeriodDuration(int newDuration)
		{
			checkDurationValues(mDuration, newDuration, mRewindStartTime);
			mRepeatPeriodDuration = newDuration;
		}

		@Override
		public void setRewindStartTime(int newTime)
		{
			checkDurationValues(mDuration, mRepeatPeriodDuration, newTime);
			mRewindStartTime = newTime;
		}

		@Override
		public void setDuration(int newDuration)
		{
			checkDurationValues(newDuration, mRepeatPeriodDuration, mRewindStartTime);
			mDuration = newDuration;
		}
		
		// use for initialization to avoid calling each methods separately
		public void setProperties(int startOffset, int duration, int repeatPeriodDuration, int rewindStartTime)
		{
			checkDurationValues(duration, repeatPeriodDuration, rewindStartTime);
			
			mDuration = duration;
			mRepeatPeriodDuration = repeatPeriodDuration;
			mRewindStartTime = rewindStartTime;
			mStartOffset = startOffset;
		}
		
		@Override
		public void reset()
		{
			mTimeSinceStart = 0;
			mStartOffsetReached = false;
			mFinished = false;
			mRepeatPeriodCount = 0;
			// When rewinding, the ranges are swapped back before the values restart, so
			// getStartValues again returns the real start values.
			if(mValuesSwappedForRewind)
			{
				setValuesRange(mEndValues, mStartValues);
				mValuesSwappedForRewind = false;
			}
			else if(mStartValues != null && mEndValues != null)
			{
				// This re-applies the unchanged range only to copy the start values back into
				// mValues.
				setValuesRange(mStartValues, mEndValues);
			}
		}
		
		@Override
		public int getDuration()
		{
			return mDuration;
		}
		

		@Override
		public float[] getStartValues()
		{
			return mStartValues;
		}

		@Override
		public float[] getEndValues()
		{
			return mEndValues;
		}

		@Override
		public float[] getValues()
		{
			return mValues;
		}

		@Override
		public int getStartOffset()
		{
			return mStartOffset;
		}

		@Override
		public int getRepeatPeriodDuration()
		{
			return mRepeatPeriodDuration;
		}

		@Override
		public int getRewindStartTime()
		{
			return mRewindStartTime;
		}
		
		public long getTimeSinceStart()
		{
			return mTimeSinceStart;
		}
		
		/**
		 * @return true if the animation is currently rewinding
		 */
		public boolean isRewinding()
		{
			return mValuesSwappedForRewind;
		}
	}
	
	/**
	 * moves element both horizontally and vertically with constant speed between two control points; setup using start/end value ranges arrays
	 */
	public static class LinearAnimation extends SceneAnimation
	{
		private float mXSpeedPixSec;
		private int mXDirection;
		// one indicates positive side direction, -1 negative
		private float mYSpeedPixSec;
		private int mYDirection;
		// if false values array treated as consisting of one element only
		private boolean mEffectiveValuesMoreThanOne;

		private float mBoostFactor;
		private int mBoostTimeLeft;
		private int mSlowDownDuration;

		private float mSineDistance;
		private int mSineAmplitude;
		
		/**
		 * sets length and amplitude of sine wave along x coordinate
		 * @param amplitude - sine values are added to start y
		 * @param sineDistance - 1.0 means one full sine period
		 */
		public void setSineWaveParams(int amplitude, float sineDistance)
		{
			mSineAmplitude = amplitude;
			// This stores the phase in radians for the whole x distance. For example, a
			// sineDistance of 1.0 gives 2π, which is one full wave from start x to end x.
			mSineDistance = (float)(sineDistance * 2 * Math.PI);
		}
		
		@Override
		protected void checkRangeValues(float[] startValues, float[] endValues)
		{
			super.checkRangeValues(startValues, endValues);
			int count = getEffectiveValuesCount();
			// The array length must match the effective count, so setEffectiveValuesCount has to
			// be called before setValuesRange when two values are used.
			if (startValues.length != count) throw new IllegalArgumentException("start/end value arrays size must equal effective values count: " + count);
		}

		public void setEffectiveValuesCount(int count)
		{
			if (count == 0) throw new IllegalArgumentException("wrong effective count");
			if (count > 2) throw new IllegalArgumentException("currently only count <= 2 is supported");
			mEffectiveValuesMoreThanOne = count > 1;
		}

		@Override
		public void setValuesRange(float[] startValues, float[] endValues)
		{
			super.setValuesRange(startValues, endValues);
			// The duration has to be nonzero here because the speeds are computed as distance over
			// duration.
			if(mDuration == 0)
				throw new RuntimeException("Duration needs to be set before values range!");
			
			mXDirection = endValues[0] - startValues[0] > 0 ? 1 : -1;
			// Speed is in pixels per second. For example, moving from 0 to 300 over 1500 ms gives
			// 200 px/s.
			mXSpeedPixSec = Math.abs(endValues[0] - startValues[0]) / ((float) mDuration / 1000);
			if (mEffectiveValuesMoreThanOne)
			{
				mYDirection = endValues[1] - startValues[1] > 0 ? 1 : -1;
				mYSpeedPixSec = Math.abs(endValues[1] - startValues[1]) / ((float) mDuration / 1000);
			}

			mBoostFactor = 1.0f;
			mBoostTimeLeft = 0;
			mSlowDownDuration = 0;
		}

		protected boolean updateValues(int dt)
		{
			float additionalXPx = 0;
			float additionalYPx = 0;

			// The boost adds only the extra part of the speed on top of the base travel below. A
			// boost of 4 adds three times the base distance.
			if (mBoostTimeLeft != 0)
			{
				// we apply boosted speed till boost's last {mSlowDownDuration} milliseconds, then smoothly decrement boost factor to 1
				float boost = mBoostFactor;
				if (mSlowDownDuration != 0)
				{
					int remainingBoostTime = mBoostTimeLeft - dt;
					// This is the part of the slow-down window already used by the end of this
					// step. A positive value means the factor falls linearly toward 1. For
					// example, factor 4, a 200 ms slow-down and 100 ms used give 2.5.
					int slowDownTimeUsed = mSlowDownDuration - remainingBoostTime;

					if (slowDownTimeUsed > 0)
					{
						boost = mBoostFactor - ((mBoostFactor - 1.0f) * slowDownTimeUsed / mSlowDownDuration);
						boost = boost < 1.0f ? 1.0f : boost;
					}
				}

				additionalXPx = mXSpeedPixSec * (boost - 1.0f) * dt / 1000;
				additionalYPx = mYSpeedPixSec * (boost - 1.0f) * dt / 1000;
				
				mBoostTimeLeft -= dt;
				// evaluate travel distance for dt - mBoostTimeLeft time
				if (mBoostTimeLeft <= 0)
				{
					if(mBoostTimeLeft < 0)
					{
						// The boost time left is negative here, so this subtracts the extra
						// distance for the part of dt that went past the end of the boost.
						additionalXPx += mXSpeedPixSec * (boost - 1.0f) * mBoostTimeLeft / 1000;
						additionalYPx += mYSpeedPixSec * (boost - 1.0f) * mBoostTimeLeft / 1000;						
					}
					
					mBoostFactor = 1.0f;
					mBoostTimeLeft = 0;
				}
			}
			// calculating travel distance in pix for {dt} time, with speed factor
			float travelPixX;
			boolean xFinished = false;
			if(mStartValues[0] != mEndValues[0])
			{
				travelPixX = mValues[0] + mXDirection * ((mXSpeedPixSec * dt / 1000) + additionalXPx);
				// Travel is clamped to the end value, and crossing it marks x as finished.
				xFinished = mXDirection == 1 ? travelPixX > mEndValues[0] : travelPixX < mEndValues[0];
				
				mValues[0] = !xFinished ? travelPixX : mEndValues[0];
			}
			else
			{
				// When the x range is empty, x stays fixed and counts as finished at once.
				travelPixX = mValues[0] = mStartValues[0];
				xFinished = true;
			}
			
			if (mEffectiveValuesMoreThanOne)
			{
				if(mSineDistance != 0.0f)
				{
					float distance = Math.abs(mEndValues[0] - mStartValues[0]);
					// This is the distance travelled from the start side in either direction, so
					// the wave phase always grows from zero.
					float pixOffset = mXDirection > 0 ? (travelPixX - mStartValues[0]) : (mEndValues[0] - travelPixX);
					// sine angle grows with the distance travelled along x
					double angle = pixOffset * mSineDistance / distance;
					float value = (float)(mSineAmplitude * Math.sin(angle));
					mValues[1] = mStartValues[1] + value;
				}
				else if(mStartValues[1] != mEndValues[1])
				{
					float travelPixY = mValues[1] + mYDirection * ((mYSpeedPixSec * dt / 1000) + additionalYPx);
					boolean yFinished = mYDirection == 1 ? travelPixY > mEndValues[1] : travelPixY < mEndValues[1];
					
					mValues[1] = yFinished ? mEndValues[1] : travelPixY;
					// With a linear y, the animation reports finished only when both axes have
					// arrived. With a sine y, only x decides.
					xFinished = xFinished && yFinished;
				}
				else
				{
					mValues[1] = mStartValues[1];
				}
			}
			
			return xFinished;
		}

		/**
		 * apply speed factor to ongoing linear motion; replaces any boost in progress
		 *
		 * @param speedFactor - e.g. 4.0f means 4 times faster
		 * @param boostedTime  milliseconds to boost
		 * @param slowDownDuration - during the last {slowDownDuration} milliseconds of the boost the factor gradually decreases to 1.0f; 0 means no slow down at all
		 */
		public void applySpeedBoost(float speedFactor, int boostedTime, int slowDownDuration)
		{
			mBoostFactor = speedFactor;
			mBoostTimeLeft = boostedTime;
			mSlowDownDuration = slowDownDuration;
		}

		public int getEffectiveValuesCount()
		{
			return mEffectiveValuesMoreThanOne ? 2 : 1;
		}
		
		public boolean isSpeedBoostActive()
		{
			return mBoostTimeLeft != 0;
		}
	}

	public SceneElement(int id)
	{
		mId = id;
		if(sIsDitheringEnabled)
			preparePaint();
	}

	public void setInitialAlpha(int alpha)
	{
		preparePaint();
		mPaint.setAlpha(alpha);
	}
	
	/**
	 * shortcut for setting alpha to max/min
	 * also does cleanup: if alpha animation was set previously, it will be deleted
	 */
	public void setVisible(boolean visible)
	{
		setInitialAlpha(visible ? 255 : 0);
		setAlphaAnimation(null);
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		setBitmap(bitmap, false, true);
	}
	
	public void setBitmap(Bitmap bitmap, boolean centerCoordsAtOrigin)
	{
		setBitmap(bitmap, centerCoordsAtOrigin, true);
	}

	/**
	 * releaseOld recycles the previously set bitmap if it differs from the new one
	 */
	public void setBitmap(Bitmap bitmap, boolean centerCoordsAtOrigin, boolean releaseOld)
	{
		// Passing the same bitmap again never recycles it.
		if(mBitmap != null && bitmap != mBitmap && releaseOld)
		{
			mBitmap.recycle();
		}
		
		mBitmap = bitmap;
		if(centerCoordsAtOrigin)
		{
			// This uses integer division before widening to float, so an odd width is truncated. A
			// width of 101 gives -50.
			mBitmapOffsetX = -mBitmap.getWidth() / 2;
			mBitmapOffsetY = -mBitmap.getHeight() / 2;
		}
		else
		{
			mBitmapOffsetX = 0.0f;
			mBitmapOffsetY = 0.0f;
		}
	}
	
	/**
	 * additional animations are appended to the extra list and take over once the previous ones finish
	 */
	public void setPositionAnimation(Animation anim, boolean additional)
	{
		// The first animation set becomes the primary one even when it is marked additional.
		if(additional && mPositionAnimation != null)
		{
			if(mPositionAnimationsExtra != null)
			{
				SceneAnimation[] biggerAnimArray = new SceneAnimation[mPositionAnimationsExtra.length + 1];
				System.arraycopy(mPositionAnimationsExtra, 0, biggerAnimArray, 0, mPositionAnimationsExtra.length);
				mPositionAnimationsExtra = biggerAnimArray;
				mPositionAnimationsExtra[mPositionAnimationsExtra.length - 1] = (SceneAnimation)anim;
			}
			else
			{
				mPositionAnimationsExtra = new SceneAnimation[1];
				mPositionAnimationsExtra[0] = (SceneAnimation)anim;
			}
		}
		else
		{
			mPositionAnimation = (SceneAnimation)anim;
			mCurrentPositionAnimation = (SceneAnimation)anim;
		}
	}

	public void setAlphaAnimation(Animation alphaAnimation)
	{
		mAlphaAnimation = alphaAnimation;
		preparePaint();
	}

	private void preparePaint()
	{
		if(mPaint != null)
			return;
			
		mPaint = new Paint();
		mPaint.setDither(sIsDitheringEnabled);
	}
	
	public int getAlpha()
	{
		if(mPaint == null)
		{
			return 255; 
		}
		else
		{
			return mPaint.getAlpha();
		}
	}
	
	/**
	 * calculates if target point is contained in bitmap rect boundaries
	 */
	public boolean contains(float x, float y)
	{
		if(mBitmap == null) return false;
		
		// This tests the rectangle render draws: the current animation's position, or the initial
		// one, moved by the centering offsets. An animation must have at least two values.
		float left = (mCurrentPositionAnimation != null ? mCurrentPositionAnimation.getValues()[0] : mInitialPosX) + mBitmapOffsetX;
		float top = (mCurrentPositionAnimation != null ? mCurrentPositionAnimation.getValues()[1] : mInitialPosY) + mBitmapOffsetY;
		return x >= left && x < (left + mBitmap.getWidth()) && y >= top && y < (top + mBitmap.getHeight());
	}
	
	/**
	 * NOTE: scales initial position coordinates too
	 */
	public void applyScaleFactor(float factor)
	{
		if(factor == 1.0f)
			return;

		// The initial position is truncated to whole pixels after scaling.
		mInitialPosX = (int)(mInitialPosX * factor);
		mInitialPosY = (int)(mInitialPosY * factor);
		if(mPositionAnimation != null)
		{
			applyScaleFactorToAnim(mPositionAnimation, factor, true);
		}
		
		if(mPositionAnimationsExtra != null)
		{
			for(SceneAnimation anim : mPositionAnimationsExtra)
				applyScaleFactorToAnim(anim, factor, true);
		}
		
	}
	
	public void applyDurationsFactor(float factor)
	{
		if(mPositionAnimation != null)
		{
			// Durations are scaled and the animation is reset, so it restarts from time zero.
			mPositionAnimation.setProperties(Math.round(mPositionAnimation.getStartOffset() * factor), Math.round(mPositionAnimation.getDuration() * factor),
					Math.round(mPositionAnimation.getRepeatPeriodDuration() * factor), Math.round(mPositionAnimation.getRewindStartTime() * factor));
			mPositionAnimation.reset();
		}
		
		if(mPositionAnimationsExtra != null)
		{
			for(SceneAnimation anim : mPositionAnimationsExtra)
			{
				if(anim != null)
				{
					anim.setProperties(Math.round(anim.getStartOffset() * factor), Math.round(anim.getDuration() * factor), Math.round(anim.getRepeatPeriodDuration() * factor),
							Math.round(anim.getRewindStartTime() * factor));
					anim.reset();
				}
			}
			
			// This goes back to the primary animation only when extras exist.
			mCurrentPositionAnimation = mPositionAnimation;
		}
	}

	/**
	 * needToCast truncates the scaled values to whole pixels
	 */
	private static void applyScaleFactorToAnim(Animation anim, float factor, boolean needToCast)
	{
		// This expects at least two start and end values, and it changes the arrays returned by
		// the animation before handing them back.
		float[] startValues = anim.getStartValues();
		startValues[0] *= factor;
		startValues[1] *= factor;
		float[] endValues = anim.getEndValues();
		endValues[0] *= factor;
		endValues[1] *= factor;
		if(needToCast)
		{
			startValues[0] = (int)startValues[0];
			startValues[1] = (int)startValues[1];
			endValues[0] = (int)endValues[0];
			endValues[1] = (int)endValues[1];
		}
		
		anim.setValuesRange(startValues, endValues);
	}

	public void applySpeedBoost(float factor, int boostTimeLeft, int slowDownDuration)
	{
		// This assumes the current position animation is a LinearAnimation, otherwise the cast
		// throws.
		if(mCurrentPositionAnimation != null)
		{
			((LinearAnimation)mCurrentPositionAnimation).applySpeedBoost(factor, boostTimeLeft, slowDownDuration);
		}
		else
		{
			Log.d(TAG, "warning! can not apply speed boost because no position animation set");
		}
	}
	
	public boolean isSpeedBoostActive()
	{
		if(mCurrentPositionAnimation != null)
		{
			return ((LinearAnimation)mCurrentPositionAnimation).isSpeedBoostActive();
		}
		else
		{
			return false;
		}
	}

	public void releaseBitmaps()
	{
		if(mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public void update(int dt)
	{
		if(mAlphaAnimation != null)
			mAlphaAnimation.update(dt);

		if(mPositionAnimation != null)
			mPositionAnimation.update(dt);

		if(mPositionAnimationsExtra != null)
		{
			for(SceneAnimation anim : mPositionAnimationsExtra)
				anim.update(dt);
		}

		if(mFrameSet != null)
			mFrameSet.update(dt);
	}

	public void render(Canvas canvas)
	{
		render(canvas, 0);
	}
	
	public void render(Canvas canvas, int scrollX)
	{
		if(mAlphaAnimation != null)
		{
			int alpha = (int)mAlphaAnimation.getValues()[0];
			// This relies on mPaint, which setAlphaAnimation always creates.
			if(alpha != mPaint.getAlpha())
				mPaint.setAlpha(alpha);
		}
		  
		//TODO this is called each frame, move to observing pattern
		if(mPositionAnimation != null &&
			mCurrentPositionAnimation != mPositionAnimation &&
			!mPositionAnimation.mFinished)
		{
			mCurrentPositionAnimation = mPositionAnimation;
		}
		// The first unfinished extra becomes current. When all are finished, the last extra is
		// kept, so its end position stays on screen.
		if(mPositionAnimationsExtra != null &&
			mCurrentPositionAnimation.mFinished)
		{
			int index = 0;
			for(SceneAnimation anim : mPositionAnimationsExtra)
			{
				if(index == mPositionAnimationsExtra.length - 1)
				{
					mCurrentPositionAnimation = anim;
					break;
				}
				else if(!anim.mFinished)
				{
					mCurrentPositionAnimation = anim;
					break;
				}
				
				index++;
			}
		}
		float orX;
		float orY;
		
		if(mCurrentPositionAnimation != null)
		{
			float[] values = mCurrentPositionAnimation.getValues();
			// The scroll offset applies along x only; the centering offsets apply to animated and
			// static positions alike.
			orX = values[0] - scrollX + mBitmapOffsetX;
			orY = values[1] + mBitmapOffsetY;
		}
		else
		{
			orX = mInitialPosX - scrollX + mBitmapOffsetX;
			orY = mInitialPosY + mBitmapOffsetY;
		}
		
		if(mFrameSet == null)
		{
			// skip frame rendering when alpha is zero
			if(mPaint == null || mPaint.getAlpha() != 0)
			{
				canvas.drawBitmap(mBitmap, orX, orY, mPaint);
			}
		}
		else
		{
			mFrameSet.render(canvas, orX, orY, mPaint);
		}
	}

	public static boolean isDitheringEnabled()
	{
		return sIsDitheringEnabled;
	}

	public static void setDitheringEnabled(boolean isDitheringEnabled)
	{
		SceneElement.sIsDitheringEnabled = isDitheringEnabled;
	}

	public Animation getAlphaAnimation()
	{
		return mAlphaAnimation;
	}

	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	public FrameSet getFrameSet()
	{
		return mFrameSet;
	}

	public int getId()
	{
		return mId;
	}

	public float getInitialX()
	{
		return mInitialPosX;
	}

	public float getInitialY()
	{
		return mInitialPosY;
	}

	public Paint getPaint()
	{
		return mPaint;
	}

	public Animation getPositionAnimation()
	{
		return mPositionAnimation;
	}

	public Animation getRotateAnimation()
	{
		return mRotateAnimation;
	}

	public Animation getScaleAnimation()
	{
		return mScaleAnimation;
	}

	public boolean isBitmapRendersCenteredAtOrigin()
	{
		// A bitmap smaller than 2×2 gives zero offsets, so it reads as not centered.
		return mBitmapOffsetX != 0.0f || mBitmapOffsetY != 0.0f; 
	}
	
	public void setFrameSet(FrameSet frameSet)
	{
		this.mFrameSet = frameSet;
	}

	public void setInitialX(float x)
	{
		this.mInitialPosX = x;
	}

	public void setInitialY(float y)
	{
		this.mInitialPosY = y;
	}
	
	public void setRotateAnimation(Animation rotateAnimation)
	{
		mRotateAnimation = rotateAnimation;
	}

	public void setScaleAnimation(Animation scaleAnimation)
	{
		mScaleAnimation = scaleAnimation;
	}
}
