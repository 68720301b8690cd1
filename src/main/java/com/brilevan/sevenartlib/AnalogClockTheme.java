package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.format.Time;

@SuppressWarnings("deprecation")
public class AnalogClockTheme extends AbstractTheme {

	private static final String TAG = AnalogClockTheme.class.getSimpleName();

	// Time variables
	private static float[] sHandAngles = new float[3];

	// shared Time instance
	private static Time mTime = new Time();
	
	private final Matrix mMatrix = new Matrix();

	protected Bitmap mDialBitmap;
	protected Bitmap mHourBitmap;
	protected Bitmap mMinuteBitmap;
	protected Bitmap mSecondBitmap;

	// total clock size and render parameters
	private int mClockRadius;
	private int mCenterX;
	private int mCenterY;
	
	private Point mHourCenter;
	private Point mMinuteCenter;
	private Point mSecondCenter;

	private int mDialRadius;

	protected static final Paint SMOOTH_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

	public AnalogClockTheme() {}
	
	public AnalogClockTheme(int resourceId) { super(resourceId); }
	
	protected ThemeReader createThemeReader() {
		return new AnalogClockThemeReader();
	}
	
	@Override
	public ThemePreview createPreview() {
		return new SimpleLivePreview(this);
	}

	public synchronized int getDialSize() { return mDialBitmap != null ? mDialBitmap.getWidth() : 0; }

	@Override
	protected Rect performResourceLoading(Context context, ScaleRules rules) {
		AnalogClockThemeReader reader = (AnalogClockThemeReader) getReader();
		
		Bitmap[] bitmaps = new Bitmap[4];
		
		// we can get three anchor point for each hand (this isn't e.g. center of hand image)
		Point[] centerPoints = new Point[3];
		
		// A nonzero override factor replaces the scale rules when the reader builds the bitmaps.
		if (mRulesOverrideScaleFactor == 0.0F)
			reader.createBitmaps(context, rules, bitmaps, centerPoints);
		else
			reader.createBitmaps(context, mRulesOverrideScaleFactor, bitmaps, centerPoints);
		
		// unwrap the output bitmaps
		mDialBitmap		= bitmaps[0];
		mHourBitmap 	= bitmaps[1];
		mMinuteBitmap 	= bitmaps[2];
		mSecondBitmap 	= bitmaps[3];

		// Dial diameter is taken from its width; the clock size is then set from that radius, so
		// odd widths lose one pixel.
		mDialRadius = getDialSize() / 2;
		setClockSize(mDialRadius * 2); // populate other variables

		// set hand center points
		mHourCenter		= centerPoints[0];
		mMinuteCenter	= centerPoints[1];
		mSecondCenter	= centerPoints[2];

		// The canvas rect is the dial size, so the base class treats the dial width as the canvas
		// width for offset math.
		return new Rect(0, 0, mDialBitmap.getWidth(), mDialBitmap.getHeight());
	}

	@Override
	protected void performResourceReleasing() {
		// Recycled before the fields are nulled so bitmap memory is freed at once; any earlier
		// copies from getClockBitmaps become unusable.
		for (Bitmap bitmap : getClockBitmaps()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		mHourBitmap		= null;
		mMinuteBitmap 	= null;
		mSecondBitmap 	= null;
		mDialBitmap 	= null;
	}

	protected synchronized void setClockSize(int size) { 
		mClockRadius = size / 2;

		updateClockRenderPosition();
	}

	public synchronized int getClockSize() { return mClockRadius * 2; }

	@Override
	public void onScreenSizeChanged(int width, int height) {
		super.onScreenSizeChanged(width, height);

		updateClockRenderPosition();
	}

	private void updateClockRenderPosition() {
		// center the clock to screen
		mCenterX = getScreenWidth()  / 2;
		mCenterY = getScreenHeight() / 2;
	}

	@Override
	public synchronized void renderForeground(Canvas canvas, int millisSinceLastRender) {}

	@Override
	public synchronized void renderBackground(Canvas canvas, int millisSinceLastRender) {
		// calculate angles and draw hands so that the center point in hand image
		// will always align with clock's center
		
		renderClockDial(canvas, millisSinceLastRender);

		updateHandAngles();

		// set the hour hand angle and position and render it
		mMatrix.reset();
		// Rotation happens around the hand's anchor point, then the translation puts that anchor
		// on the clock center, so the order of these two calls matters.
		mMatrix.postRotate(sHandAngles[0], mHourCenter.x, mHourCenter.y);
		mMatrix.postTranslate(mCenterX - mHourCenter.x, mCenterY - mHourCenter.y);
		canvas.drawBitmap(mHourBitmap, mMatrix, SMOOTH_PAINT);

		// set the minute hand angle and position and render it
		mMatrix.reset();
		mMatrix.postRotate(sHandAngles[1], mMinuteCenter.x, mMinuteCenter.y);
		mMatrix.postTranslate(mCenterX - mMinuteCenter.x, mCenterY - mMinuteCenter.y);
		canvas.drawBitmap(mMinuteBitmap, mMatrix, SMOOTH_PAINT);

		// set the second hand angle and position and render it
		mMatrix.reset();
		mMatrix.postRotate(sHandAngles[2], mSecondCenter.x, mSecondCenter.y);
		mMatrix.postTranslate(mCenterX - mSecondCenter.x, mCenterY - mSecondCenter.y);
		canvas.drawBitmap(mSecondBitmap, mMatrix, SMOOTH_PAINT);
	}
	
	protected void renderClockDial(Canvas canvas, int millisSinceLastRender) {
		// render clock dial centered on the clock center
		canvas.drawBitmap(mDialBitmap, mCenterX - mDialRadius, mCenterY - mDialRadius, null);
	}

	/**
	 * Static shared state: angles and the Time instance are shared by all instances and updated on
	 * every render.
	 */
	private static void updateHandAngles() {
		long now = System.currentTimeMillis();
		mTime.setToNow();
		float minuteValue = mTime.minute + mTime.second / 60.0f;
		// Folds 24-hour time onto 12; e.g. 15:30 gives hour value 3.5 and an angle of 105 degrees.
		int hourTime = mTime.hour < 12 ? mTime.hour : mTime.hour - 12;
		float hourValue = hourTime + minuteValue / 60.0f;
		sHandAngles[0] = hourValue * 360f / 12;
		sHandAngles[1] = minuteValue * 360f / 60;
		sHandAngles[2] = (float) mTime.second * 360f / 60;

		// Taken from the earlier currentTimeMillis reading, which may differ slightly from
		// setToNow.
		int milliseconds = (int) (now % 1000);
		if (mSmoothSeconds) {
			// Adds up to 6 degrees per second, the same angle as one second step, for continuous
			// motion.
			sHandAngles[2] += milliseconds * 6 / 1000f;
		} else if (milliseconds > 50 && milliseconds <= 100) {
			sHandAngles[2] -= 0.6f;
		} else if (milliseconds > 150 && milliseconds < 200) {
			sHandAngles[2] -= 0.3f;
		}
	}
	
	
	// Smooth seconds animation
	private static boolean mSmoothSeconds;
	
	public static boolean isSmoothSecondsEnabled() 						{ return mSmoothSeconds; }
	public static void setSmoothSecondsEnabled(boolean smoothSeconds) 	{  mSmoothSeconds = smoothSeconds; }
	
	// tools
	
	/**
	 * @return array of all four clock bitmaps (dial, hour, minute, second).
	 * It is a good practice to release the held clock bitmaps when not going to use them anymore. See {@link android.graphics.Bitmap#recycle()}
	 */
	public Bitmap[] getClockBitmaps() {
		return new Bitmap[] {
				mDialBitmap, mHourBitmap,
				mMinuteBitmap, mSecondBitmap
		};
	}
	
	/**
	 * @return x coordinate of total clock center in pixels
	 * @see {@link AnalogClockTheme#getScreenWidth()}
	 */
	public int getClockRenderCenterX() { return mCenterX; }
	public int getClockRenderCenterY() { return mCenterY; }
	
	/**
	 * Top-left of the clock square, which is its center minus the radius.
	 */
	public int getClockRenderPositionX() { return mCenterX - mClockRadius; }
	public int getClockRenderPositionY() { return mCenterY - mClockRadius; }
	
	private float mRulesOverrideScaleFactor;
	protected void setBitmapsLoadingScaleFactor(float scaleFactor) { mRulesOverrideScaleFactor = scaleFactor; }
}
