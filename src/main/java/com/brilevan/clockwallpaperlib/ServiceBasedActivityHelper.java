/*
 * Gives select-theme activities a shared launch check and a way to find the theme pack named in
 * their starting intent. create rejects a null activity. Unless in test mode, if SevenArtWallpaper
 * reports no registered packs, it finishes the activity, tries to open the system live wallpaper
 * chooser and returns null. findThemePack matches the intent's pack id extra against the
 * registered packs, and finish reuses the same exit path.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilevan.sevenartlib.ThemePack;

import java.util.List;

/*
 * Contains helper methods for select theme activities typically launched from wallpaper services.
 */

public class ServiceBasedActivityHelper 
{
private static final String TAG="ActivityHelper";

public static final String PACK_ID_EXTRA="pack_id";

private final Activity mActivity;

/**
 * modeTest true skips the registry check, so a helper is returned for any non-null activity.
 */
public static ServiceBasedActivityHelper create(Activity activity,boolean modeTest)
{	if (activity==null)
	{	throw new RuntimeException("activity is null!");
	}

	if (!modeTest)
	{	List<ThemePack> packList=SevenArtWallpaper.getRegisteredThemePackList();
		// A null list and an empty list are handled alike.
		if (packList==null || packList.isEmpty())
		{	Log.d(TAG,"WARNING: no registered theme packs found, finishing activity");
			processLaunchError(activity);
			return null;
		}
	}

	return new ServiceBasedActivityHelper(activity);
}

public static ServiceBasedActivityHelper create(Activity activity)
{	return create(activity,false);
}

/**
 * The activity is finished first. The chooser is then started from the application context, which
 * needs FLAG_ACTIVITY_NEW_TASK because it is not an activity. A missing chooser is only logged.
 */
private static void processLaunchError(Activity activity)
{	activity.finish();

	Context appContext=activity.getApplicationContext();
	Intent intent=new Intent();
	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	try
	{	appContext.startActivity(intent);
	}
	catch (ActivityNotFoundException exc)
	{	Log.d(TAG,"Failed to display LivePicker activity");
	}
}

public ThemePack findThemePack(Intent intent)
{	String packId=null;
	if (intent!=null) packId=intent.getStringExtra(PACK_ID_EXTRA);
	if (packId==null)
	{	Log.d(TAG,"pack id is null, pass correct intent extras!");
		return null;
	}

	List<ThemePack> packList=getPackList();
	// Returns the first pack whose id equals the extra.
	for (ThemePack pack : packList)
	{	if (packId.equals(pack.getId()))
		{	return pack;
		}
	}

	Log.d(TAG,"no registered pack with id="+packId);

	return null;
}

public void finish()
{	processLaunchError(mActivity);
}

private ServiceBasedActivityHelper(Activity activity)
{	mActivity=activity;
}

public List<ThemePack> getPackList()
{	return SevenArtWallpaper.getRegisteredThemePackList();
}

}
