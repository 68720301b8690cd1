/*
 * Configures the wallpaper's settings screen by supplying an AppConfig to the shared
 * SevenArtPreferencesActivity base and adding two extenders, one for movement speed and one for
 * toggling acceleration, whose keys HappyWitchWallpaper reacts to when they change.
 */
package com.brilevan.happywitchwallpaper;

import com.brilevan.clockwallpaperlib.SevenArtPreferencesActivity;
import com.brilevan.rinkcommonhelpers.MovementSpeedExtender;
import com.brilevan.rinkcommonhelpers.ToggleAccelerationExtender;
import com.brilevan.sevenartlib.PreferenceActivityExtender;

import java.util.ArrayList;
import java.util.List;

public class HappyWitchPreferencesActivity extends SevenArtPreferencesActivity {


	@Override
	public AppConfig getApplicationConfig() {
		// A new config is built on each call; the descriptor and raw resource give the
		// recommended-apps source.
		AppConfig appConfig = new AppConfig();
		appConfig.recommendedAppsDescriptor = "happywitch";
		appConfig.recommendedAppsDefaultResId = R.raw.rink_rec_apps;
		appConfig.usesDoubleTapToOpenSettings = true;
		appConfig.isClockWallpaper = false;
		appConfig.supportsPushNotifications = true;
		return appConfig;
	}


	@Override
	protected List<PreferenceActivityExtender> createExtenders() {
		List<PreferenceActivityExtender> list = new ArrayList<PreferenceActivityExtender>();
		list.add(new MovementSpeedExtender());
		list.add(new ToggleAccelerationExtender());
		return list;
	}


}
