/*
 * Shows a toast and opens the system live-wallpaper chooser. It finishes as soon as the chooser
 * returns, or right away when no activity handles the chooser action.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brilevan.clockrecommendedappslib.R;

public class OpenWallpaperListActivity extends Activity
{
	private static final int REQUEST_CODE = 2;
	
	private static final String LOG_TAG = "FlowerParadeWallpaper";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Toast toast = Toast.makeText(this, R.string.open_wallpaper_list_toast, Toast.LENGTH_LONG);
		
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		
		toast.show();
		
		try
		{
			// REQUEST_CODE lets onActivityResult recognise the chooser's return; the result code
			// itself is ignored.
			startActivityForResult(intent, REQUEST_CODE);
		}
		catch(ActivityNotFoundException e)
		{
			Log.d(LOG_TAG, "Failed to display LivePicker activity");
			
			// Cancelled because it was shown before the chooser failed to start.
			toast.cancel();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE)
		{
			finish();
		}
	}
}
