/*
 * Base theme that reads its properties from a resource through a ThemeReader and manages the load
 * and release cycle of subclass resources. loadResources uses flags, screen size and orientation
 * to decide whether work is needed, releases old resources, rereads the theme XML if required,
 * then asks the subclass for its canvas rectangle. Screen size and wallpaper offsets then keep a
 * destination rectangle covering the screen and a source rectangle sliding across that canvas.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

@SuppressWarnings("deprecation")
public abstract class AbstractTheme implements Theme {
	
	private static final String TAG = AbstractTheme.class.getSimpleName();
	
	public AbstractTheme() {
		init(0);
	}
	
	public AbstractTheme(int resourceId) {
		init(resourceId);
	}
	
	/**
	 * Width of the canvas rectangle from the last successful load, 0 until then; it sets the
	 * horizontal scroll range in onBackgroundOffsetsChanged.
	 */
	private int mUsedCanvasWidth;

	private ThemeReader mReader;
	private int mResourceId;
	private boolean mForceResLoadFlag;
	private boolean mForceXmlLoadFlag;
	private boolean mResourcesAreLoaded;
	private int mLastResUpdateScreenWidth;
	private int mLastResUpdateScreenHeight;
	/**
	 * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so a first check against portrait
	 * or landscape reports that a read is needed.
	 */
	private int mLastThemeXmlUpdateOrientation;

	// Screen dimensions
	private int mWidth;
	private int mHeight;
	
	private float mXOffset;

	private final Rect mSourceRect = new Rect();
	private final Rect mDestRect = new Rect();
	
	
	private boolean readTheme(Context context) {
		boolean success = true;
		
		// A fresh reader replaces the old one, so the getters and createBitmap use it from now on,
		// whether or not the read below succeeds.
		mReader = createThemeReader();

		try {
			mReader.read(context, mResourceId);
		} catch (Resources.NotFoundException e) {
			success = false;
			Log.d(TAG, "failed to read theme: no resource found");
		} catch (IllegalArgumentException e) {
			success = false;
			Log.d(TAG, "got exception while reading theme: " + e.getMessage());
		} catch (ThemeReader.ParseException e) {
			success = false;
			Log.d(TAG, "failed to read theme: " + e.getMessage());
		}

		if (success) {
			mLastThemeXmlUpdateOrientation = context.getResources().getConfiguration().orientation;
		} else {
			// make sure the theme xml is read again on next load
			forceThemeXmlUpdateOnNextLoad();
		}

		return success;
	}

	private void init(int resourceId) {
		mResourcesAreLoaded = false;
		mXOffset = 0;

		// mResourceId starts at 0, so init(0) leaves both force flags unset; any other id marks
		// resources and theme XML for reloading.
		setResourceId(resourceId);
	}

	public void setResourceId(int id) {
		if (mResourceId != id) {
			mResourceId = id;

			forceResourceUpdateOnNextLoad();
			forceThemeXmlUpdateOnNextLoad();
		}
	}

	@Override
	public String getProductId() {
		return mReader != null ? mReader.getProductId() : null;
	}

	@Override
	public int getVirtualPrice() {
		return mReader != null ? mReader.getVirtualPrice() : 0;
	}
	
	@Override
	public String getThemeId() {
		return mReader != null ? mReader.getThemeId() : null;
	}
	
	@Override
	public String getDescription() {
		return mReader != null ? mReader.getDescription() : null;
	}
	
	@Override
	public String getTitle() {
		return mReader != null ? mReader.getTitle() : null;
	}

	@Override
	public synchronized boolean isResourcesUpdateNeeded(Context context) {
		// try to detect when a resource update is needed (may return false negatives)

		if (!resourcesAreLoaded() || mForceResLoadFlag) {
			return true;
		} else {
			int currentWidth = context.getResources().getDisplayMetrics().widthPixels;
			int currentHeight = context.getResources().getDisplayMetrics().heightPixels;

			// A recorded size of 0 or any change, such as 720x1280 rotating to 1280x720, forces a
			// reload.
			if ((mLastResUpdateScreenWidth == 0 || mLastResUpdateScreenWidth != currentWidth)
					|| (mLastResUpdateScreenHeight == 0 || mLastResUpdateScreenHeight != currentHeight)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public synchronized void forceResourceUpdateOnNextLoad() {
		mForceResLoadFlag = true;
	}

	@Override
	public synchronized boolean isThemeXmlUpdateNeeded(Context context) {
		return mForceXmlLoadFlag || mLastThemeXmlUpdateOrientation != context.getResources().getConfiguration().orientation;
	}

	@Override
	public synchronized void forceThemeXmlUpdateOnNextLoad() {
		mForceXmlLoadFlag = true;
	}

	@Override
	public final synchronized boolean loadResources(Context context, ScaleRules rules) {
		if (context == null) {
			throw new IllegalArgumentException("Context parameter cannot be null");
		}

		if (!isResourcesUpdateNeeded(context)) {
			// we already have loaded resources, don't load again
			Log.d(TAG, "detected not needed resource update");
			return true;
		}

		// instead of trying to update current resources, simply release and reload them from scratch
		releaseResources();
		// Releasing first means any later failure leaves mResourcesAreLoaded false, so the next
		// call loads again.
		boolean success = readBasicProperties(context);

		if (success) {
			Rect canvasRect = performResourceLoading(context, rules);

			// Here mForceResLoadFlag is left as it was and the recorded size is not updated, so
			// the next call retries.
			if (canvasRect == null || canvasRect.isEmpty()) {
				Log.d(TAG, getThemeId() + " invalid canvas rect specified, loading aborted");
				return false;
			}

			mUsedCanvasWidth = canvasRect.width();

			mResourcesAreLoaded = true;
			mLastResUpdateScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
			mLastResUpdateScreenHeight = context.getResources().getDisplayMetrics().heightPixels;

			mForceResLoadFlag = false;
		}

		return success;
	}

	protected abstract Rect performResourceLoading(Context context, ScaleRules rules);

	@Override
	public final synchronized void releaseResources() {
		performResourceReleasing();

		mResourcesAreLoaded = false;
	}

	protected abstract void performResourceReleasing();

	@Override
	public boolean readBasicProperties(Context context) {
		boolean success = true;

		// Id 0 means no theme resource was set, as after the no-argument constructor.
		if (mResourceId == 0) {
			Log.d(TAG, "theme resource id not specified");
			return false;
		} else if (isThemeXmlUpdateNeeded(context)) {
			success = readTheme(context);
		}

		// Cleared only when reading succeeded; readTheme's failure path sets it, and it stays set
		// so the next load reads the theme XML again.
		if (success)
			mForceXmlLoadFlag = false;
		return success;
	}

	@Override
	public boolean resourcesAreLoaded() { return mResourcesAreLoaded; }

	@Override
	public Bitmap createBitmap(Context context, ScaleRules rules, String fileName) {
		// Relies on the reader created by readTheme; before the first theme read mReader is null.
		return getReader().loadBitmap(context, rules, fileName);
	}

	protected ThemeReader createThemeReader() { 	
		return new BasicThemeReader(); 
	}
	
	@Override
	public void onTouchDown(float x, float y) {}
	@Override
	public void onTouchMove(float x, float y) {}
	@Override
	public void onTouchUp(float x, float y) {}
	
	

	@Override
	public void onScreenSizeChanged(int width, int height) { onScreenSizeChanged(width, height, false); }

	/**
	 * With skipRectsUpdate only the size is stored; otherwise the destination covers the full
	 * screen and the source is recomputed with the last saved x offset.
	 */
	protected void onScreenSizeChanged(int width, int height, boolean skipRectsUpdate) {
		mWidth = width;
		mHeight = height;

		if (!skipRectsUpdate) {
			mDestRect.set(0, 0, mWidth, mHeight);

			onBackgroundOffsetsChanged(mXOffset, 1.0f, 1.0f, 1.0f); // update source rect
		}
	}

	@Override
	public void onBackgroundOffsetsChanged(float xOffset, float yOffset, float pagePixelsOffset, float pixelsCycle) {
		// Save offset
		mXOffset = xOffset;

		// Calculate source rectangle
		int soffset = (int) (xOffset * (mUsedCanvasWidth - mWidth));
		mSourceRect.set(soffset, 0, soffset + mWidth, mHeight);
	}

	public static Bitmap fitBitmapToScreenIfNeeded(Context context, Bitmap bmp) {
		throw new RuntimeException("this function is deprecated!");
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		// Adding 0.5 before truncating rounds to nearest: 101 wide at 0.75 gives 75.75 + 0.5 =
		// 76.25, so 76. A scale of exactly 1 returns the same Bitmap object.
		return scale != 1.0f ? Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * scale + 0.5f),
				(int) (bitmap.getHeight() * scale + 0.5f), true)
				: bitmap;
	}

	protected static float calculateScaleFactor(int origWidth, int origHeight, int screenWidth, int screenHeight) {
		boolean needScaleHorizontally = origWidth < screenWidth;
		boolean needScaleVertically = origHeight < screenHeight;

		// When both sides are too small the smaller ratio wins: 400x600 on 720x1280 gives ratios
		// 1.8 and about 2.13, so scale 1.8 and 720x1080. With one side too small its ratio is
		// used; with neither, scale stays 1.
		boolean scaleToFitHeight = needScaleHorizontally && needScaleVertically ?
				screenWidth / (float) origWidth >= (screenHeight / (float) origHeight) :
					needScaleVertically;

		boolean scaleToFitWidth = needScaleHorizontally && needScaleVertically ?
				!scaleToFitHeight : needScaleHorizontally;

		float scale = 1.0f;
		
		if (scaleToFitHeight) {
			scale = screenHeight / (float) origHeight;
			Log.d(TAG, "Scaling to fit height, origHeight: " + origHeight + " screenHeight: " + screenHeight);
		} else if (scaleToFitWidth) {
			Log.d(TAG, "Scaling to fit width, origWidth: " + origWidth + " screenWidth: " + screenWidth);
			scale = screenWidth / (float) origWidth;
		}
		return scale;
	}

	@Override
	public ThemePreview createPreview() { return new FramedThemePreview(this); }
	
	/**
	 * Static, so one setting applies to every theme instance in the process.
	 */
	private static boolean sPreviewFrameVisible = true;
	
	public static boolean isPreviewFrameVisible() { return sPreviewFrameVisible; }
	public static void setPreviewFrameVisible(boolean visible) { sPreviewFrameVisible = visible; }
	
	@Override
	public int getCanvasWidth() { return mUsedCanvasWidth; }

	/**
	 * Returns the internal Rect itself, so callers see later updates and their changes alter the
	 * theme's state.
	 */
	public Rect getDestRect() { return mDestRect; }
	
	protected ThemeReader getReader() { return mReader; }
	public int getResourceId() { return mResourceId; }
	public int getScreenHeight() { return mHeight; }
	public int getScreenWidth() { return mWidth; }
	public Rect getSourceRect() { return mSourceRect; }

}
