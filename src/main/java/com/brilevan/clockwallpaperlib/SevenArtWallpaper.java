/*
 * Wallpaper service that turns the subclass's registered theme pack XMLs into ThemePack objects,
 * publishes them through a static list and drives one ThemeGroup that all engines share. onCreate
 * builds the packs, applies each pack's stored theme along with the double-tap and hint settings,
 * and then listens for preference changes. A later change under a pack's id swaps that pack's
 * theme, while the double-tap and push keys update their features. Each engine runs a
 * ThemeRenderer from surface creation to surface destruction and feeds the group size, scroll
 * offsets and touches.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.brilevan.sevenartlib.ThemeFactory;
import com.brilevan.sevenartlib.ThemePack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallpaper service that draws one ThemeGroup made of the registered theme packs, each showing the
 * theme stored under its pack id, and starts push notifications while they are enabled.
 */
@SuppressWarnings("deprecation")
public abstract class SevenArtWallpaper extends WallpaperService
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * An unset value counts as true, both in onCreate and in the change listener.
	 */
	public static final String KEY_DOUBLE_TAP_PREFS = "pref_key_double_tap_prefs";
	public static final String KEY_SETTINGS_HINT = "settings_hint";
	
	/**
	 * Static so that SevenArtPreferencesActivity can read the packs without a reference to the
	 * service; each onCreate replaces it.
	 */
	private static List<ThemePack> sThemePackList;
	
	/**
	 * One instance shared by every engine this service creates, since the inner engines all use
	 * this field.
	 */
	private ThemeGroup mThemeGroup;
	private CloudMessagingBridge mCloudMessagingBridge;
	
	protected abstract String getProjectId();
	
	protected abstract Intent createOpenPrefsIntent();
	
	/**
	 * @return theme pack XML resource ids with the factory of each pack, in rendering order
	 */
	protected abstract LinkedHashMap<Integer, ThemeFactory> registerThemePacks();
	
	public static List<ThemePack> getRegisteredThemePackList()
	{
		return sThemePackList;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		List<ThemePack> packs = new ArrayList<ThemePack>();
		// LinkedHashMap iterates in insertion order, so pack i here is pack i in the group and in
		// the settings list.
		for (Map.Entry<Integer, ThemeFactory> entry : registerThemePacks().entrySet())
		{
			packs.add(new ThemePack(this, entry.getKey(), entry.getValue()));
		}
		sThemePackList = packs;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mThemeGroup = new ThemeGroup();
		mThemeGroup.setPackList(packs.toArray(new ThemePack[packs.size()]));
		for (int i = 0; i < packs.size(); i++)
		{
			// Passes false as the loadResources argument; the group's resources are loaded later
			// by loadResources in onSurfaceChanged.
			setStoredTheme(prefs, i, false);
		}
		mThemeGroup.setSettingsIntent(createOpenPrefsIntent());
		mThemeGroup.setDoubleTapOpensSettingsEnabled(prefs.getBoolean(KEY_DOUBLE_TAP_PREFS, true));
		
		// the hint shows on the first run, until it is tapped away
		if (!prefs.contains(KEY_SETTINGS_HINT))
			prefs.edit().putString(KEY_SETTINGS_HINT, "show").commit();
		// Runs after the key is guaranteed to exist, so on a first run it reads "show".
		mThemeGroup.setupSettingsHint(prefs);
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		// With no stored value push notifications start enabled.
		togglePushNotifications(prefs.getBoolean(PushNotificationsExtender.KEY_TOGGLE_PUSH_NOTIFICATIONS, true));
	}
	
	@Override
	public void onDestroy()
	{
		// Unregistered first so that no preference change arrives while the bridge and the group
		// are being released.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		togglePushNotifications(false);
		mThemeGroup.releaseResources();
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// The pack loop below still runs for these two keys, but only a key equal to a pack id
		// selects a theme.
		if (KEY_DOUBLE_TAP_PREFS.equals(key))
		{
			mThemeGroup.setDoubleTapOpensSettingsEnabled(sharedPreferences.getBoolean(key, true));
		}
		else if (PushNotificationsExtender.KEY_TOGGLE_PUSH_NOTIFICATIONS.equals(key))
		{
			togglePushNotifications(sharedPreferences.getBoolean(key, true));
		}
		
		for (int i = 0; i < mThemeGroup.getChildCount(); i++)
		{
			if (mThemeGroup.getPackAt(i).getId().equals(key))
				setStoredTheme(sharedPreferences, i, mThemeGroup.resourcesAreLoaded());
		}
	}
	
	/**
	 * Makes the theme stored under the pack's id active; an id the pack doesn't hold keeps the
	 * current theme.
	 */
	private void setStoredTheme(SharedPreferences prefs, int packIndex, boolean loadResources)
	{
		ThemePack pack = mThemeGroup.getPackAt(packIndex);
		// A missing value gives null, and getIndexOf then matches no theme (equals(null) is
		// false), so it returns -1 and the current theme stays.
		String themeId = prefs.getString(pack.getId(), null);
		if (pack.getIndexOf(themeId) != -1)
			mThemeGroup.setActiveTheme(this, packIndex, themeId, loadResources);
	}
	
	private void togglePushNotifications(boolean enabled)
	{
		// Each branch checks the current bridge, so repeated calls with the same value do nothing;
		// calling true twice creates only one bridge.
		if (enabled && mCloudMessagingBridge == null)
		{
			mCloudMessagingBridge = new CloudMessagingBridge();
			mCloudMessagingBridge.Create(this);
		}
		else if (!enabled && mCloudMessagingBridge != null)
		{
			mCloudMessagingBridge.ReleaseAll();
			mCloudMessagingBridge = null;
		}
	}
	
	public ThemeGroup getThemeGroup()
	{
		return mThemeGroup;
	}
	
	@Override
	public Engine onCreateEngine()
	{
		return new SevenArtEngine();
	}
	
	/**
	 * Runs a ThemeRenderer on its surface and passes size, offsets, touches and visibility to the
	 * theme group.
	 */
	public class SevenArtEngine extends Engine
	{
		/**
		 * Set from onSurfaceCreated until onSurfaceDestroyed and null outside that span.
		 */
		private ThemeRenderer mRenderer;
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			// Without this the engine receives no onTouchEvent calls.
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
			mRenderer = new ThemeRenderer(holder);
			mRenderer.start();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			// The preview flag is set before every load, so it follows whether this engine is a
			// preview.
			mThemeGroup.setPreviewModeActive(isPreview());
			// When loading fails, the size and theme are not passed on, but painting still resumes
			// if the engine is visible.
			if (mThemeGroup.loadResources(SevenArtWallpaper.this, null))
			{
				mThemeGroup.onScreenSizeChanged(width, height);
				mRenderer.setTheme(mThemeGroup);
			}
			if (isVisible())
				mRenderer.resumePainting();
		}
		
		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// Visibility can change while no surface exists; it is ignored then, and
			// onSurfaceChanged resumes painting if the engine is visible.
			if (mRenderer == null)
				return;
			if (visible)
				mRenderer.resumePainting();
			else
				mRenderer.pausePainting();
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			mThemeGroup.onBackgroundOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event)
		{
			// getAction is compared unmasked, so pointer-down and pointer-up actions of extra
			// fingers, and cancel, match no case and are ignored.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					mThemeGroup.onTouchDown(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					mThemeGroup.onTouchMove(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					mThemeGroup.onTouchUp(event.getX(), event.getY());
					break;
			}
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			// Stopping and joining before super releases the surface means the renderer has
			// finished with the holder first; an interrupt during the join is restored on the
			// thread.
			mRenderer.stopPainting();
			try
			{
				mRenderer.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			mRenderer = null;
			super.onSurfaceDestroyed(holder);
		}
	}
}
