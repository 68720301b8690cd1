package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemePack;

/**
 * Collection of themes, merged into one object.
 * Themes are rendered one after another.
 */
public class ThemeGroup extends AbstractTheme
{    
	private static final String TAG = "ThemeGroup";
	
	public static final int DOUBLE_CLICK_TIME = 500; // ms
	
	/**
	 * List of theme packs to render.
	 */
	private ThemePack[] mPackList;
	
	/**
	 * Rendering stack is pre-created to save getActiveTheme calls
	 * to every ThemePack in our list every time we're asked to render.
	 */
	private Theme[] mRenderStack;
	
	/**
	 * Contains true for each theme to be rendered.
	 */
	private boolean[] mIsThemeVisible;
	
	/**
	 * If enabled, only themes that are visible are kept loaded,
	 * all others are released. Enabled by default, set its value before
	 * loading theme resources.
	 */
	private boolean mKeepOnlyVisibleLoaded = true;
	
	/**
	 * Context cached at resource loading, used to load resources of
	 * sub-themes and to access shared preferences.
	 */
	private Context mCachedContext;
	
	/**
	 * If set, enables opening of Settings Activity when our theme is double-tapped.
	 */
	public static boolean mDoubleTapOpensSettings = true;
	
	/**
	 * True if the group is shown in preview mode
	 */
	private boolean mPreviewModeActive;
	
	/**
	 * An area from which we accept a double click.
	 */
	private final RectF mAcceptDoubleClickArea = new RectF();
	
	private long mLastTouchTime;
	private int mAreaClickCount;
	private GestureListener mGestureListener;
	
	private Intent mSettingsIntent;
	
	public static ThemeGroup mThemeGroup;
	
	private SettingsHintTheme mSettingsHint;
	private boolean mRenderSettingsHint;
	
	public ThemeGroup()
	{
		// The flag is static, so constructing any group resets it to true for every instance.
		mDoubleTapOpensSettings = true;
	}
	
	/**
	 * Sets internally an array of given theme packs, exactly as passed.
	 * Notice: At this time list is not tracked for changes.
	 */
	public synchronized void setPackList(ThemePack[] newList)
	{
		if (newList == null)
			throw new IllegalArgumentException("null list passed");
		
		int i = 0;
		mPackList = newList;
		mRenderStack = new Theme[mPackList.length];
		mIsThemeVisible = new boolean[mPackList.length];
		
		for (ThemePack pack : mPackList)
		{
			// Each pack starts with its first theme active and visible; an empty pack array yields
			// an empty, renderable group.
			mRenderStack[i] = pack.getThemeAt(0);
			mIsThemeVisible[i] = true;
			i++;
		}
	}
	
	/**
	 * Gets theme pack at given index.
	 * @param index index of the theme pack
	 * @return theme pack
	 */
	public synchronized ThemePack getPackAt(int index)
	{
		return mPackList[index];
	}
	
	public synchronized int getChildCount()
	{
		if (mPackList != null)
			return mPackList.length;
		
		return 0;
	}
	
	/**
	 * Sets active theme, and loads its resources if active theme is
	 * not already set to one with same identifier.
	 * @param context
	 * @param themeIndex index of the theme pack which to set to actual theme with themeId
	 * @param themeId ID string of a theme to set as active
	 * @param loadResources set this to false if you don't want resources to be loaded
	 * @return true if active theme was set, false if already same or not found
	 */
	public synchronized boolean setActiveTheme(Context context, int themeIndex, String themeId, boolean loadResources)
	{	
		Theme result;
		
		if (mPackList == null)
			throw new IndexOutOfBoundsException();
		if (themeId == null)
		{
			Log.d(TAG, "notice: null themeId passed");
			return false;
		}
		
		if (loadResources)
		{
			// Only the loading path reads the current entry, so it needs setPackList to have run
			// first.
			result = mRenderStack[themeIndex];
			String lastUsedThemeId = result.getThemeId();
			
			if (lastUsedThemeId != null &&
					themeId.equals(lastUsedThemeId) &&
					result.resourcesAreLoaded() == true)
			{	
				Log.d(TAG, "Ignoring attempt to set the same theme: " + lastUsedThemeId);
				return false;
			}
			else
			{
				// release old theme resources
				
				mPackList[themeIndex].releaseTheme(lastUsedThemeId);
				result = mPackList[themeIndex].loadTheme(context, themeId);
				
				if (result == null)
				{
					Log.d(TAG, "Theme '" + themeId + "' not found, reloading resources of current one");
					mPackList[themeIndex].loadTheme(context, lastUsedThemeId);
					return false;
				}
				else
				{
					// A freshly loaded theme has not seen the current screen size yet, so it gets
					// it here before it is first rendered.
					result.onScreenSizeChanged(getScreenWidth(), getScreenHeight());
				}
			}
		}
		else
		{
			// Without loading, an id that is not in the pack keeps the current entry.
			result = mPackList[themeIndex].getThemeById(themeId);
			if (result == null)
				return false;
		}
		
		mRenderStack[themeIndex] = result;
		
		return true;
	}
	
	/**
	 * Sets active theme, and loads its resources if active theme is
	 * not already set to one with same identifier.
	 * @param context
	 * @param themeIndex index of the theme pack which to set to actual theme with themeId
	 * @param themeId ID string of a theme to set as active
	 * @return true if active theme was set, false if already same or not found
	 */
	public synchronized boolean setActiveTheme(Context context, int themeIndex, String themeId)
	{
		return setActiveTheme(context, themeIndex, themeId, true);
	}
	
	public synchronized Theme getActiveTheme(int themeIndex)
	{
		if (mRenderStack == null || (themeIndex >= mRenderStack.length) ||
				(mRenderStack.length < 0))
			return null;
		else
			return mRenderStack[themeIndex];
	}
	
	/**
	 * Forces a visible/invisible state for given theme.
	 * If theme is to be turned off and resources are loaded, unloads them.
	 * If theme is to show up and resources are not loaded, loads them.
	 */
	public synchronized void setChildVisible(int themeIndex, boolean newValue)
	{
		if (mIsThemeVisible == null)
			throw new IndexOutOfBoundsException();
		
		// Setting the same value again changes nothing and loads or releases nothing.
		if (mIsThemeVisible[themeIndex] == newValue) return;
		
		mIsThemeVisible[themeIndex] = newValue;	
		
		// resources are only managed here when keeping only visible themes loaded,
		// otherwise only flag is changed.
		
		if (mKeepOnlyVisibleLoaded == false) return;
		
		if (newValue == true)
		{
			// Before the first resource load there is no cached context, so only the flag changes
			// and loading waits for performResourceLoading.
			if (mCachedContext != null &&
					mRenderStack[themeIndex].resourcesAreLoaded() == false)
			{
				Theme theme =
						mPackList[themeIndex].loadTheme(
								mCachedContext, mRenderStack[themeIndex].getThemeId());
				
				if (theme != null)
					theme.onScreenSizeChanged(getScreenWidth(), getScreenHeight());
			}
		}
		
		if (newValue == false && mRenderStack[themeIndex].resourcesAreLoaded() == true)
		{
			mPackList[themeIndex].releaseTheme(
					mRenderStack[themeIndex].getThemeId());
		}
	}
	
	/**
	 * Gets current visible state for this theme.
	 * @param themeIndex index of the theme to check visibility of
	 * @return true if given theme is rendered, false otherwise
	 */
	public synchronized boolean isChildVisible(int themeIndex)
	{
		if (mIsThemeVisible == null ||
				(themeIndex >= mIsThemeVisible.length) ||
				(mIsThemeVisible.length < 0))
			return false;
		else
			return mIsThemeVisible[themeIndex];
	}
	
	public synchronized void setPreviewModeActive(boolean newValue)
	{
		mPreviewModeActive = newValue;
		updateSettingsHintVisibility();
	}
	
	@Override
	public String getThemeId()
	{
		// The id comes from the identity hash, so two groups never compare equal by id even with
		// the same packs.
		return "theme_group" + this.hashCode();
	}
	
	@Override
	public synchronized void renderForeground(Canvas canvas, int timePassed)
	{
		int i = 0;
		
		for (Theme theme : mRenderStack)
		{
			// The index moves on for every theme, visible or not, so it stays in step with
			// mRenderStack.
			if (mIsThemeVisible[i++] == true)
				theme.renderForeground(canvas, timePassed);
		}
	}
	
	@Override
	public synchronized void renderBackground(Canvas canvas, int timePassed)
	{
		int i = 0;
		
		for (Theme theme : mRenderStack)
		{
			if (mIsThemeVisible[i++] == true)
				theme.renderBackground(canvas, timePassed);
		}
		
		// The hint is drawn after all sub-themes, so it sits on top of their backgrounds.
		if (isSettingsHintVisible() == true)
		{
			mSettingsHint.renderBackground(canvas, timePassed);
			
			if (mSettingsHint.isHintVisible() == false)
			{
				// hint hid itself, so release and drop it
				mSettingsHint.releaseResources();
				mSettingsHint = null;
				
				// remember not to show it again
				SharedPreferences.Editor editor =
						PreferenceManager.getDefaultSharedPreferences(mCachedContext).edit();
				
				editor.putString("settings_hint", "hide");
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns true if the group itself or any of its sub-themes
	 * needs resources loading. When only visible themes are kept loaded,
	 * invisible sub-themes are not checked.
	 */
	@Override
	public synchronized boolean isResourcesUpdateNeeded(Context context)
	{
		int i = 0;
		
		if (super.isResourcesUpdateNeeded(context) == true) return true;
		
		for (Theme theme : mRenderStack)
		{
			// The index only moves on when the first condition is false; with
			// mKeepOnlyVisibleLoaded true it stays in step with the stack.
			if (mKeepOnlyVisibleLoaded == false || mIsThemeVisible[i++] == true)
			{
				if (theme.isResourcesUpdateNeeded(context) == true)
					return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected Rect performResourceLoading(Context context, ScaleRules scaleRules)
	{
		int canvasWidth = 0;
		
		if (mRenderStack == null)
		{
			Log.d(TAG, "theme list is empty, nothing to load");
			return null;
		}
		
		// load every theme in this collection which should be loaded
		
		Theme toGetCanvasRect = null;
		
		int i = 0;
		for (Theme theme : mRenderStack)
		{
			if (mKeepOnlyVisibleLoaded == false || mIsThemeVisible[i] == true)
			{
				Theme loadedTheme =
						mPackList[i].loadTheme(
								context, theme.getThemeId());
						
				if (loadedTheme == null)
				{
					Log.d(TAG, "failed to load theme resources! id: " + theme.getThemeId());
					// One sub-theme failing aborts the whole group load, and themes already loaded
					// in this pass stay loaded.
					return null;
				}
				
				// The group takes its canvas width from the first theme it loaded, not from the
				// widest one.
				if (toGetCanvasRect == null)
					toGetCanvasRect = theme;
			}
			i++;
		}
		
		// and setup hint as well
		if (mSettingsHint != null)
		{
			if (mSettingsHint.loadResources(context, scaleRules) == false)
			{
				Log.d(TAG, "Warning! Failed to load resources of settings hint, not showing it");
				mSettingsHint = null;
			}
		}
		
		// canvas width of the first loaded theme is used as our own
		
		if (toGetCanvasRect != null)
		{
			canvasWidth = toGetCanvasRect.getCanvasWidth();
		}
		else
		{
			Log.d(TAG, "unable to set theme group canvas rect: no visible themes");
		}
		
		// get double-tap area size and setup our cached context
		
		mCachedContext = context;
		
		DisplayMetrics dm =  context.getResources().getDisplayMetrics();
		// A 60 dp square, moved onto each first tap; at density 2.0 that is 120 by 120 pixels.
		float doubleTapSize = dm.density * 60;
		
		mAcceptDoubleClickArea.set(0.f, 0.f, doubleTapSize, doubleTapSize);
		
		// Called after mCachedContext is set, because visibility checks need the context to read
		// preferences.
		updateSettingsHintVisibility();
		
		if (canvasWidth != 0)
			return new Rect(0, 0, canvasWidth, 10);
		else
			return null;
	}
	
	@Override
	protected void performResourceReleasing()
	{
		// release every theme of the render stack from its pack
		
		if (mRenderStack != null)
		{
			int i = 0;
			
			for (Theme theme : mRenderStack)
			{
				// Every theme is released, visible or not, matching the index order of mPackList.
				mPackList[i++].releaseTheme(theme.getThemeId());
			}
			
			mCachedContext = null;
		}
		
		// release hint resources
		if (mSettingsHint != null)
			mSettingsHint.releaseResources();
	}
	
	/**
	 * Forwards to children, too.
	 */
	@Override
	public synchronized void onScreenSizeChanged(int width, int height)
	{
		// The true flag goes to the AbstractTheme overload; sub-themes then get the plain
		// two-argument call.
		super.onScreenSizeChanged(width, height, true);
		
		for (Theme theme : mRenderStack)
		{
			theme.onScreenSizeChanged(width, height);
		}
		
		// do the same thing to settings hint as a child
		if (mSettingsHint != null)
			mSettingsHint.onScreenSizeChanged(width, height);
	}
	
	@Override
	public synchronized void onBackgroundOffsetsChanged(
			float displayOffsetX, float displayOffsetY,
			float normalizedOffsetX, float normalizedOffsetY)
	{
		for (Theme theme : mRenderStack)
		{
			theme.onBackgroundOffsetsChanged(
					displayOffsetX, displayOffsetY,
					normalizedOffsetX, normalizedOffsetY);
		}
	}
	
	@Override
	public void onTouchDown(float x, float y)
	{
		// forward to whole stack
		for (Theme theme : mRenderStack)
		{
			theme.onTouchDown(x, y);
		}
	}
	
	@Override
	public void onTouchUp(float x, float y)
	{
		// forward to whole stack
		for (Theme theme : mRenderStack)
		{
			theme.onTouchUp(x, y);
		}
		
		if (mSettingsHint != null)
			mSettingsHint.onTouchUp(x, y);
		
		processDoubleTap(x, y);
	}
	
	/**
	 * A tap within DOUBLE_CLICK_TIME of the last one and inside the accept area around it is a
	 * double tap: it is passed to the gesture listener and opens the settings.
	 */
	private void processDoubleTap(float x, float y)
	{
		if (mDoubleTapOpensSettings == false) return;
		
		long now = SystemClock.uptimeMillis();
		
		if (mAreaClickCount == 1 && now - mLastTouchTime <= DOUBLE_CLICK_TIME &&
				mAcceptDoubleClickArea.contains(x, y))
		{
			mAreaClickCount = 0;
			
			if (mGestureListener != null)
				mGestureListener.onDoubleTap(x, y);
			
			if (mSettingsIntent != null && mCachedContext != null)
				mCachedContext.startActivity(mSettingsIntent);
		}
		else
		{
			// the first tap centers the accept area on itself
			mAreaClickCount = 1;
			mAcceptDoubleClickArea.offsetTo(x - mAcceptDoubleClickArea.width() / 2,
					y - mAcceptDoubleClickArea.height() / 2);
		}
		
		mLastTouchTime = now;
	}
	
	@Override
	public void onTouchMove(float x, float y)
	{
		// forward to whole stack
		for (Theme theme : mRenderStack)
		{
			theme.onTouchMove(x, y);
		}
	}
	
	public void setupSettingsHint(SharedPreferences prefs)
	{
		// don't instantiate settings hint if disabled from shared preferences
		
		if (prefs != null)
		{
			String shouldHide = prefs.getString("settings_hint", "");
			
			if (shouldHide.equals("hide") == true)
				return;
		}
		
		mSettingsHint = new SettingsHintTheme(R.xml.settings_hint);
	}
	
	/**
	 * Refreshes hint preferences from shared preferences,
	 * and hides or shows the settings hint.
	 */
	public void updateSettingsHintVisibility()
	{
		if (mSettingsHint != null && mCachedContext != null && mPreviewModeActive)
		{
			SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(mCachedContext);
			
			String shouldShow = prefs.getString("settings_hint", null);
			
			// only shows the hint, otherwise the current state is kept
			if ("show".equals(shouldShow) == true)
				setSettingsHintVisible(true);
		}
		else
		{
			// Without a hint, a cached context or preview mode, the hint is always turned off.
			setSettingsHintVisible(false);
		}
	}
	
	/**
	 * Sets an Intent of settings to perform.
	 * @param settingsIntent Intent of settings to perform
	 */
	public void setSettingsIntent(Intent settingsIntent)
	{
		mSettingsIntent = settingsIntent;
		
		// This replaces all existing flags on the intent with FLAG_ACTIVITY_NEW_TASK only.
		mSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	/**
	 * Gets settings hint Theme object.
	 * @return settings hint theme
	 */
	public Theme getSettingsHint()
	{
		return mSettingsHint;
	}
	
	/**
	 * Gets boolean state of settings opening on double tap
	 * @return true if double tap opens settings
	 */
	public boolean isDoubleTapOpensSettingsEnabled()
	{
		return mDoubleTapOpensSettings;
	}
	
	/**
	 * Checks if we work in a preview mode.
	 * @return true if we are in preview mode, false otherwise
	 */
	public boolean isInPreviewMode()
	{
		return mPreviewModeActive;
	}
	
	/**
	 * Checks if we are configured to keep only resources of visible themes
	 * loaded in memory.
	 * @return true if resources of invisible themes will be released, false otherwise
	 */
	public boolean isKeepResourcesLoadedOnlyForVisibleThemesEnabled()
	{
		return mKeepOnlyVisibleLoaded;
	}
	
	/**
	 * Returns true if settings hint is both visible and enabled
	 * @return true if settings hint is both visible and enabled, false otherwise
	 */
	public boolean isSettingsHintVisible()
	{
		// Turning off double-tap-to-settings also hides the hint, even when it is marked to
		// render.
		if (mDoubleTapOpensSettings && mSettingsHint != null && mRenderSettingsHint)
			return true;
		
		return false;
	}
	
	/**
	 * Reads non-resource properties. Does nothing here.
	 * 
	 * @return true
	 */
	@Override
	public boolean readBasicProperties(Context context)
	{
		return true;
	}
	
	public void setDoubleTapOpensSettingsEnabled(boolean newValue)
	{
		mDoubleTapOpensSettings = newValue;
	}
	
	/**
	 * Sets listener object which will accept gestures we recognize.
	 * @param gestureListener gesture listener instance
	 */
	public void setGestureListener(GestureListener gestureListener)
	{
		mGestureListener = gestureListener;
	}
	
	public void setKeepResourcesLoadedOnlyForVisibleThemesEnabled(boolean newValue)
	{
		mKeepOnlyVisibleLoaded = newValue;
	}
	
	public void setSettingsHintVisible(boolean newVisible)
	{
		mRenderSettingsHint = newVisible;
	}
	
	public interface GestureListener
	{
		public void onDoubleTap(float x, float y);
	}
	
}
