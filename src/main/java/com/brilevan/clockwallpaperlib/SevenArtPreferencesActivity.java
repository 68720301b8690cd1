/*
 * Builds the settings screen in code. It has a theme category with one entry per registered pack
 * that opens SelectThemeActivity for that pack, display and advanced categories filled by the
 * extenders, a recommended apps category read from a raw XML list, and an About entry. Extenders
 * come from the subclass's createExtenders plus up to two built-in ones, chosen by AppConfig
 * flags. mExtenders and mExtenderGroups are filled in onCreate so that index i of one matches
 * index i of the other, and onSharedPreferenceChanged relies on that pairing. The change listener
 * registered at the end of onCreate is removed in onDestroy.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.recommendedappslib.RecommendedApp;
import com.brilevan.recommendedappslib.RecommendedAppsXmlFileParser;
import com.brilevan.sevenartlib.PreferenceActivityExtender;
import com.brilevan.sevenartlib.ThemePack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen of a wallpaper: one entry per registered theme pack, the preferences of every
 * extender, the recommended apps and About. Each preference change is passed to every extender.
 * With no packs registered it finishes and opens the live wallpaper chooser instead.
 */
@SuppressWarnings("deprecation")
public abstract class SevenArtPreferencesActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String TAG = "SevenArtPreferences";
	
	/**
	 * What the application offers beside its own extenders.
	 */
	public static class AppConfig
	{
		public String recommendedAppsDescriptor;
		/**
		 * Raw resource id of the recommended apps XML list that addRecommendedApps opens and
		 * parses.
		 */
		public int recommendedAppsDefaultResId;
		/**
		 * When true, onCreate appends an OpenPreferencesConfigExtender after the subclass's
		 * extenders.
		 */
		public boolean usesDoubleTapToOpenSettings;
		public boolean isClockWallpaper;
		/**
		 * When true, onCreate appends a PushNotificationsExtender before any double-tap extender.
		 */
		public boolean supportsPushNotifications;
	}
	
	/**
	 * After onCreate this list and mExtenderGroups have the same length; the group at index i is
	 * the category the extender at index i built its preferences into.
	 */
	private final List<PreferenceActivityExtender> mExtenders = new ArrayList<PreferenceActivityExtender>();
	private final List<PreferenceGroup> mExtenderGroups = new ArrayList<PreferenceGroup>();
	
	public abstract AppConfig getApplicationConfig();
	
	protected abstract List<PreferenceActivityExtender> createExtenders();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null helper stops onCreate here, so no screen is built and no listener is registered.
		if (ServiceBasedActivityHelper.create(this) == null)
			return;
		
		AppConfig config = getApplicationConfig();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);
		
		PreferenceGroup themes = addCategory(screen, R.string.theme_category_pref_title);
		// This static list is set by SevenArtWallpaper.onCreate, so the entries follow the order
		// in which the subclass registered its packs.
		for (ThemePack pack : SevenArtWallpaper.getRegisteredThemePackList())
		{
			Preference packPreference = new Preference(this);
			packPreference.setTitle(pack.getPrefsTitle());
			packPreference.setSummary(pack.getPrefsDescription());
			// The pack id travels as an extra so the selection screen knows which pack's themes to
			// list.
			packPreference.setIntent(new Intent(this, SelectThemeActivity.class)
					.putExtra(ServiceBasedActivityHelper.PACK_ID_EXTRA, pack.getId()));
			themes.addPreference(packPreference);
		}
		
		// Subclass extenders come first, then push notifications, then double-tap, and that order
		// is the index later passed to onPreferenceChanged.
		mExtenders.addAll(createExtenders());
		if (config.supportsPushNotifications)
			mExtenders.add(new PushNotificationsExtender());
		if (config.usesDoubleTapToOpenSettings)
			mExtenders.add(new OpenPreferencesConfigExtender());
		
		PreferenceGroup display = addCategory(screen, R.string.display_settings_pref_title);
		PreferenceGroup advanced = addCategory(screen, R.string.advanced_settings_pref_title);
		for (PreferenceActivityExtender extender : mExtenders)
		{
			// Several extenders can share one category, so preferences within a category appear in
			// extender order.
			PreferenceGroup group = extender.isAdvancedSetting() ? advanced : display;
			extender.buildPreferenceList(group);
			mExtenderGroups.add(group);
		}
		
		// The category is added before it is filled, so a list that fails to parse leaves it on
		// screen with only its title.
		addRecommendedApps(addCategory(screen, R.string.recommended_category_pref_title), config.recommendedAppsDefaultResId);
		
		Preference about = new Preference(this);
		about.setTitle(R.string.about_pref_title);
		about.setIntent(new Intent(this, AboutActivity.class));
		screen.addPreference(about);
		
		// The listener is registered only after every extender has built its preferences, so no
		// change reaches an extender before then.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		for (int i = 0; i < mExtenders.size(); i++)
		{
			// Every change, whatever its key, goes to every extender together with its group and
			// index; each extender must filter keys itself. For example, with one subclass
			// extender and push notifications enabled, a change reaches index 0 and then index 1.
			mExtenders.get(i).onPreferenceChanged(mExtenderGroups.get(i), i, prefs, key);
		}
	}
	
	private PreferenceGroup addCategory(PreferenceScreen screen, int titleResId)
	{
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(titleResId);
		screen.addPreference(category);
		return category;
	}
	
	/**
	 * Adds a preference for each app of the list; a list that can't be parsed adds none.
	 */
	private void addRecommendedApps(PreferenceGroup group, int listResId)
	{
		Resources res = getResources();
		InputStream in = res.openRawResource(listResId);
		try
		{
			RecommendedAppsXmlFileParser.ParsingResult result = RecommendedAppsXmlFileParser.parse(in);
			// A null result or list is skipped silently, while a parse exception is logged below;
			// either way the group keeps what it already had.
			if (result == null || result.appList == null)
				return;
			
			for (RecommendedApp app : result.appList)
			{
				// A drawable name is resolved in this package's resources; otherwise the file is
				// read from the app's private files directory. RecommendedApp.create guarantees
				// that one of the two is set.
				app.iconBitmap = app.iconResource != null
						? BitmapFactory.decodeResource(res, res.getIdentifier(app.iconResource, "drawable", getPackageName()))
						: BitmapFactory.decodeFile(getFileStreamPath(app.iconFile).getPath());
				group.addPreference(new RecommendedAppPreference(this, app));
			}
		}
		catch (RecommendedAppsXmlFileParser.RecommendedAppsParseException e)
		{
			Log.d(TAG, "failed to parse recommended apps: " + e.getMessage());
		}
		finally
		{
			// The stream is closed after a normal return, the early return and a parse exception
			// alike; a close failure is only logged.
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log.d(TAG, "failed to close recommended apps list");
			}
		}
	}
}
