package com.brilevan.sevenartlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.brilevan.sevenartlib.inscene.SceneElement;
import com.brilevan.sevenartlib.inscene.SceneElement.Animation;
import com.brilevan.sevenartlib.inscene.SceneElement.LinearAnimation;

import java.util.Random;

/**
 * Manages the {@link Sprite}s in an animation cycle. This manager periodically
 * creates new sprites after a given interval, and causes the old sprites to
 * die. The animation cycle is repeatable and sprites can share similar
 * properties.
 * 
 * <p>The general usage method is to customize each field as needed, and then
 * initiate update calls for processing the logics and rendering. Typically:
 * 
 * <pre class="prettyprint">
 *   SpriteAnimator anim = new SpriteAnimator();
 *   anim.setEmitRect(10, 20, 50, 130);      // pos of the emitter
 *   anim.setMaxSpriteCount(5);              // max of 5 active sprites
 *   anim.setSpeed(10);                      // 10 pixels/second
 *   anim.setSpeedDeviation(2);              // actual speed may vary +- 1
 *   anim.setAngle(180.0f);                  // angle the sprite moves at
 *   anim.setAngleDeviation(10.0f);          // angle may vary +- 5
 *   anim.setSpriteLifeDuration(3500);       // each sprite lasts for 3.5sec
 *   anim.setBornInterval(2000);             // new sprites are born every 2 seconds
 *   anim.setFadeInDuration(750);            // sprites fade in in 0.75sec
 *   anim.setFadeOutDuration(750);           // ...and out
 *   anim.setSpriteBitmaps(bitmapArray);     // prepared bitmap list
 *   anim.setDitheringEnabled(true);         // video enhancement
 *   
 *   // When app loop is ready:
 *   void main() {
 *   	
 *   	// When the app starts, or after pause, this should be called:
 *   	anim.reset();
 *   	
 *   	// When the loop starts:
 *   	long begin = SystemClock.uptimeMillis();
 *   	while (isRunning) {
 *   		long curTime = SystemClock.uptimeMillis();
 *   		int elapseTime = (int) (curTime - begin);
 *   		begin = curTime;
 *   		
 *   		//Do other things, then start animator:
 *   		anim.update(elapseTime);
 *   		anim.render(canvas);
 *   	}
 *   	
 *   	// At this point, change another animator properties and then 
 *   	//  call anim.reset() to rewind.
 *   	
 *   }
 * </pre>
 *
 */

public class SpriteAnimator {
	/** 
	 * Sprite instance contains info about each active bitmap during animation.
	 * Sprite.isNew aids client to initialize the sprite, typically the first
	 * frame it has changed. The client is free to clear/use this flag, or it
	 * will be cleared automatically.
	 */
	public static class Sprite extends SceneElement {
		public long bornTime;
		public boolean isAlive;
		public boolean isNew;

		public Sprite() {
			super(0);
		}
	};
	
	private final Random mRandom = new Random();
	
	// Static Properties 
	private float mAngleRad; // 0 = right, 90 = down, 180 = left, 270 = up
	private float mAngleDeviationRad;
	private Bitmap[] mBitmaps;
	private int mBornInterval; // in ms
	private boolean mGenerateNew;
	private final Rect mEmitRect = new Rect(0, 0, 10, 10);
	private int mFadeInDuration;
	private int mFadeOutDuration;
	private int mLifeDuration; // in ms
	private int mMaxSpriteCount;
	private int mSpeed; // pixels per second
	private int mSpeedDeviation;
	
	// Dynamic Fields
	private int mBornRound; // how many born intervals have passed
	private long mTimeSinceStart;
	private int mSpriteCount; // instantaneous count of live sprites
	private Sprite[] mSprites;
	
	/**
	 * Constructor.
	 */
	public SpriteAnimator() {
		SceneElement.setDitheringEnabled(false);
		
		mGenerateNew = true;
		mBornInterval = 2000;
		mLifeDuration = 2500;
		
		mSpeed = 10;
		setMaxSpriteCount(5);
	}
	
	/**
	 * Rectangle emitter. Specifies the rectangular area where sprites can be
	 * generated from. If the specified area is 1 pixel in size, the emitter
	 * becomes a point emitter.
	 * 
	 * @param x1 left point
	 * @param y1 top point
	 * @param x2 right point
	 * @param y2 bottom point
	 */
	public void setEmitRect(int x1, int y1, int x2, int y2) {
		mEmitRect.set(x1, y1, x2, y2);
	}
	
	/**
	 * Set the total max number of active sprites at any one time. While this
	 * number is reached, no new sprites are created.
	 * 
	 * @param value number of sprites
	 */
	public void setMaxSpriteCount(int value) {
		mMaxSpriteCount = value;
		// Replaces every sprite, so live sprites are dropped while mSpriteCount keeps its old
		// value; call reset() before changing this during animation.
		mSprites = new Sprite[value];
		for (int i = 0; i < value; i++) {
			mSprites[i] = new Sprite();
		}
	}
	
	/**
	 * Time interval that each sprite lasts before it is removed from the
	 * animator. Making this shorter will include fewer sprites in the scene at
	 * any given time, and vice versa.
	 * 
	 * @param milliseconds
	 */
	public void setSpriteLifeDuration(int milliseconds) {
		validateDurations(milliseconds, mFadeInDuration, mFadeOutDuration);
		mLifeDuration = milliseconds;
	}
	
	/**
	 * Fade in duration for a normal IN/OUT style fading, or ONLY for fading-IN
	 * if fade-out duration is set to zero. fadeIn + fadeOut cannot exceed
	 * {@link #setSpriteLifeDuration(int)}.
	 */
	public void setFadeInDuration(int milliseconds) {
		validateDurations(mLifeDuration, milliseconds, mFadeOutDuration);
		mFadeInDuration = milliseconds;
		
		// When both fades are non-zero, fade-out is forced to equal fade-in, e.g. setting fade-in
		// 500 with fade-out 750 leaves both at 500.
		if (mFadeOutDuration != 0 && mFadeInDuration != 0) {
			mFadeOutDuration = mFadeInDuration;
		}
	}
	
	/**
	 * Fade out duration for IN/OUT style fading, or ONLY for fade-OUT if fade-
	 * in duration is zero. fadeIn + fadeOut cannot exceed
	 * {@link #setSpriteLifeDuration(int)}. To disable fade and just render old-
	 * style without fading, set both fades to zero.
	 */
	public void setFadeOutDuration(int milliseconds) {
		validateDurations(mLifeDuration, mFadeInDuration, milliseconds);
		mFadeOutDuration = milliseconds;
		
		if (mFadeInDuration != 0 && mFadeOutDuration != 0) {
			mFadeOutDuration = mFadeInDuration;
		}
	}
	
	/** Private helper function */
	private static void validateDurations(int lifeDuration, int fadeIn, int fadeOut) {
		// The fades are checked as they will be after the equalising above. Fade-in 1000,
		// fade-out 1000 and life 1500 is rejected.
		if (fadeIn != 0 && fadeOut != 0) {
			fadeOut = fadeIn;
		}
		if (fadeIn + fadeOut > lifeDuration) {
			throw new IllegalArgumentException
				("fadeIn + fadeOut must be <= " + lifeDuration);
		}
	}
	
	/**
	 * Enables or disables dithering on the rendered bitmaps.
	 * 
	 * @param ditherEnabled true to enable dithering
	 */
	public void setDitheringEnabled(boolean ditherEnabled) {
		SceneElement.setDitheringEnabled(ditherEnabled);
	}
	
	public boolean isDitheringEnabled() {
		return SceneElement.isDitheringEnabled();
	}
	
	/**
	 * Periodically called by a game loop or surface image flinger. Calculates
	 * the sprite positions and if it should create a new sprite. This method
	 * should be called before render().
	 * 
	 * @param elapseTime time difference since last call
	 */
	public void update(int elapseTime) {
		mTimeSinceStart += elapseTime;
		
		// Kill old sprites
		for (int i = 0; i < mMaxSpriteCount; i++) {
			if (mSprites[i].isAlive) {
				long lifeTime = mTimeSinceStart - mSprites[i].bornTime;
				if (lifeTime > mLifeDuration) {
					cleanupOldSprite(i); // it's old enough, kill it
				}
			}
		}
		
		// See if enough time has passed and it's time for a new sprite
		if (mTimeSinceStart / mBornInterval > mBornRound) {
			
			// Generate a new sprite only if below max
			if (mGenerateNew && mSpriteCount < mMaxSpriteCount) {
				for (int i = 0; i < mMaxSpriteCount; i++) {
					if (!mSprites[i].isAlive) {
						createNewSprite(i);
						break;
					}
				}
			}
			
			// The round advances even when no sprite was created, so a birth skipped at the sprite
			// limit is not made up later.
			mBornRound++;
		}
		
		// Advance each active sprite's position
		for (Sprite sprite : mSprites) {
			if (sprite.isAlive) {
				if (sprite.isNew) {
					// This sprite has just been born, so its elapseTime is
					//  the time since birth rather than elapseTime. This
					//   avoids the problem that the sprite doesn't start at exactly
					//    bornTime but at bornTime + c, where c < elapseTime.
					int elapseTimeActual = (int)(mTimeSinceStart - sprite.bornTime);
					sprite.isNew = false;
					sprite.update(elapseTimeActual);
					
				} else {
					sprite.update(elapseTime);
				}
			}
		}
	}
	
	/**
	 * Initialize a new sprite with random properties, and put it to live.
	 * 
	 * @param entryIndex entry position in the sprite array
	 */
	private void createNewSprite(int entryIndex) {
		Sprite sprite = mSprites[entryIndex];
		sprite.isAlive = true;
		sprite.isNew = true;
		// Birth time snaps down to the interval boundary, e.g. time 4130 with interval 2000 gives
		// 4000, so the first update covers the 130 ms already past.
		sprite.bornTime = mTimeSinceStart - (mTimeSinceStart % mBornInterval);
		
		// Select a random bitmap from set
		if (mBitmaps != null) {
			// An empty non-null bitmap array makes nextInt throw IllegalArgumentException.
			Bitmap bitmap = mBitmaps[mRandom.nextInt(mBitmaps.length)];
			
			sprite.setBitmap(bitmap, true, false);
		}
		
		// Compute one's position in space to be:
		//  0: rnd emitter position (x, y)
		//  1: destination position (x, y) from calculated velocity
		Animation anim = sprite.getPositionAnimation();
		if (anim == null) {
			anim = new LinearAnimation();
			((LinearAnimation)anim).setEffectiveValuesCount(2);
		}
		
	    // Pick a random angle
		float angleRad = mAngleRad + (0.5f - mRandom.nextFloat()) * mAngleDeviationRad;
		
		// Pick a random speed around mSpeed within the deviation
		int speed = mSpeedDeviation != 0 ? 
			mSpeed + mSpeedDeviation / 2 - mRandom.nextInt(mSpeedDeviation + 1) : mSpeed;
		
		// Set new position in the ANIMATION (current position)
		float[] a = new float[] {
			mEmitRect.left + mRandom.nextInt(mEmitRect.width()),
			mEmitRect.top + mRandom.nextInt(mEmitRect.height())
		};
	    
		// Calculate next position based on this position
		float[] b = new float[] { 
				((float) (a[0] + (speed * (mLifeDuration / 1000.f) * Math.cos(angleRad)))), 
				((float) (a[1] + (speed * (mLifeDuration / 1000.f) * Math.sin(angleRad)))) };
		
		anim.reset();
		anim.setDuration(mLifeDuration);
		anim.setValuesRange(a, b);
		sprite.setPositionAnimation(anim, false);

		// Recalculate the alpha LERP start/end.
	    boolean hasFx = mFadeInDuration != 0 || mFadeOutDuration != 0;
	    anim = sprite.getAlphaAnimation();
		if (hasFx && anim == null) {
			anim = new LinearAnimation();
			((LinearAnimation)anim).setEffectiveValuesCount(1);
		}
		
	    if (hasFx) {
	    	anim.reset();
	    	
	    	if (mFadeInDuration != 0 && mFadeOutDuration != 0) {
	    		// Fade in/out
		    	anim.setDuration(mFadeInDuration);
				anim.setValuesRange(new float[] {0.0f}, new float[] {255.0f});
				anim.setStartOffset(0); // animation starts at offset 0ms
				// In the in/out case the same animation rewinds to play the fade-in backwards as a
				// fade-out during the last mFadeInDuration ms of life.
				anim.setRewindStartTime(mLifeDuration - mFadeInDuration);
				
	    	} else if (mFadeInDuration != 0) {
	    		// Fade in only
	    		anim.setDuration(mFadeInDuration);
				anim.setValuesRange(new float[] {0.0f}, new float[] {255.0f});
				anim.setStartOffset(0);
				anim.setRewindStartTime(0);
				
	    	} else if (mFadeOutDuration != 0) {
	    		// Fade out only (starts at the end of the sprite's life)
	    		anim.setDuration(mFadeOutDuration);
				anim.setValuesRange(new float[] {255.0f}, new float[] {0.0f});
				// Fade-out starts so it ends exactly when the sprite expires, e.g. life 2500 and
				// fade 750 start it at 1750.
				anim.setStartOffset(mLifeDuration - mFadeOutDuration);
				anim.setRewindStartTime(0);
	    	}
	    	sprite.setAlphaAnimation(anim);
	    	
	    } else {
	    	sprite.setAlphaAnimation(null); // no fading
	    }

		mSpriteCount++;
	}
	
	private void cleanupOldSprite(int entryIndex) {
		mSprites[entryIndex].isAlive = false;
		mSprites[entryIndex].isNew = false;
		mSpriteCount--;
	}
	
	/**
	 * Call this when you are initializing to reset the timer-related fields.
	 * All existing sprites will be erased.
	 */
	public void reset() {
		mTimeSinceStart = 0;
		mBornRound = 0;
		
		// Evict all active sprites
		int i = 0;
		// cleanupOldSprite is called only for live sprites so mSpriteCount returns to zero instead
		// of going negative.
		for (Sprite sprite : mSprites) {
			if (sprite.isAlive) {
				cleanupOldSprite(i);
			}
			i++;
		}
	}
	
	/**
	 * Render all sprites on the canvas. {@link #update(int)} should be called in
	 * a similar interval before calling this method. It will call
	 * {@link #render(Canvas, int)} with a scroll offset of zero.
	 * 
	 * @param canvas the surface
	 */
	public void render(Canvas canvas) {
		render(canvas, 0);
	}

	/**
	 * Render all sprites on the canvas. {@link #update(int)} should be called in
	 * a similar interval before calling this method. 
	 * 
	 * @param canvas the surface
	 * @param scrollX horizontal scroll offset, subtracted from each sprite's x position
	 */
	public void render(Canvas canvas, int scrollX) {
		for (Sprite sprite : mSprites) {
			if (sprite.isAlive) {
				sprite.render(canvas, scrollX);
			}
		}
	}
	
	/**
	 * Getter and Setter methods method keeps {@link #mAngleRad} in 
	 * radian unit. Getting method forces conversion to degree 
	 * unit to give us human readable result.
	 * Assume the angle unit is degree.
	 * @return angle
	 */
	public float getAngle() {
		return (float) (mAngleRad * 180.0f / Math.PI);
	}
	
	/**
	 * Same as {@link #getAngle()}.
	 */
	public float getAngleDeviation() {
		return (float) (mAngleDeviationRad * 180.0f / Math.PI);
	}
	
	/**
	 * Set the direction that sprites will move toward. Degree:
	 * 0' is to the right side, 90' is to the down, 180' is to the
	 * left, and 270' is to the up.
	 * @param angle
	 */
	public void setAngle(float angle) {
		mAngleRad = (float) (angle * Math.PI / 180.0f);
	}
	
	public void setAngleDeviation(float deviation) {
		mAngleDeviationRad = (float) (deviation * Math.PI / 180.0f);
	}
	
	/**
	 * Get bornInterval which tells new interval between 
	 * sprites to be created.
	 * @return
	 */
	public int getBornInterval() {
		return mBornInterval;
	}

	/**
	 * Set bornInterval. Born interval tells the animator
	 * when new sprite should be created.
	 * @param bornInterval
	 */
	public void setBornInterval(int bornInterval) {
		mBornInterval = bornInterval;
	}
	
	/**
	 * Get the geometry rect which determines the emitting
	 * zone for the animator.
	 * @return
	 */
	public Rect getEmitRect() {
		return mEmitRect;
	}
	
	/**
	 * Get FadeInDuration time which is time of fade in.
	 * @return
	 */
	public int getFadeInDuration() {
		return mFadeInDuration;
	}

	public int getFadeOutDuration() {
		return mFadeOutDuration;
	}
	
	/**
	 * Get MaxSpritesCount which is the maximum quantity
	 * of sprite for the animator. 
	 * @return
	 */
	public int getMaxSpriteCount() {
		return mMaxSpriteCount;
	}
	
	/**
	 * Get speed of the sprite moving. 
	 * @return speed
	 */
	public int getSpeed() {
		return mSpeed;
	}
	
	public void setSpeed(int speed) {
		mSpeed = speed;
	}
	
	/**
	 * Getter and Setter methods of SpeedDeviation.
	 * @return
	 */
	public int getSpeedDeviation() {
		return mSpeedDeviation;
	}
	public void setSpeedDeviation(int deviation) {
		mSpeedDeviation = deviation;
	}
	
	/**
	 * Getter and Setter methods of bitmaps for the sprites.
	 * @return
	 */
	public Bitmap[] getSpriteBitmaps() {
		return mBitmaps;
	}
	
	public void setSpriteBitmaps(final Bitmap[] list) {
		mBitmaps = list;
	}
	
	/**
	 * Get the number of the sprites that is currently running. 
	 * @return the total of alive sprites
	 */
	public int getSpriteCount() {
		return mSpriteCount;
	}
	
	/**
	 * Getter and Setter for time in which sprite runs
	 * @return
	 */
	public int getSpriteLifeDuration() {
		return mLifeDuration;
	}
	
	/**
	 * Returns the list of sprites to the caller.
	 */
	public final Sprite[] getSprites() {
		return mSprites;
	}
	
	/**
	 * Get the time since animation starts
	 * @return
	 */
	public long getTimeSinceStart() {
		return mTimeSinceStart;
	}
	
	/**
	 * Getter and Setter for mGenerateNew
	 * @return
	 */
	public boolean isGenerateNewEnabled() {
		return mGenerateNew;
	}
	
	public void setGenerateNewEnabled(boolean b) {
		mGenerateNew = b;
	}
	
}
