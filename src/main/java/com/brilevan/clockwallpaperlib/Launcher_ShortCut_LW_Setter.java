/*
 * Opens the system live-wallpaper preview for this app's wallpaper service, then closes itself
 * after a short delay. onCreate reads the bShowThisLauncherFromGLSurfaceView extra: when true it
 * only closes, after 333 ms. Otherwise it builds the service component from a fixed table keyed by
 * package name, starts the preview and closes after 500 ms.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Launcher_ShortCut_LW_Setter extends Activity
{
	private Handler mHandler = null;
	private Activity mAct;
	private boolean bStarted_From_Intent_GLSurfaceView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mAct = this;
		
		// ****************************************************
		Intent splashIntent = getIntent();
		// The extra defaults to false when the intent doesn't carry it.
		bStarted_From_Intent_GLSurfaceView = splashIntent.getBooleanExtra("bShowThisLauncherFromGLSurfaceView", false);
		
		if(bStarted_From_Intent_GLSurfaceView)
		{
			Launch_FINISH(333);
		}
		else
		{
			Launch_LW_Setter();
			
			Launch_FINISH(500);
		}
	}
	
	private void Launch_LW_Setter()
	{
		String currentPACKAGE = getPackageName();
		String currentWLS = "";
		
		// For a package not listed here currentWLS stays empty, so cls below equals the package
		// name itself.
		switch(currentPACKAGE)
		{
			case "com.brilevan.dreameryclockwallpaper":
				currentWLS = ".DreameryClockWallpaper";
				break;
			
			case "com.brilevan.pristineforest":
				currentWLS = ".PristineForestWallpaper";
				break;
			
			case "com.brilevan.tatuwallpaper":
				currentWLS = ".TatuWallpaper";
				break;
			
			case "com.brilevan.fairyparty":
				currentWLS = ".FairyPartyWallpaper";
				break;
			
			case "com.brilevan.catfish":
				currentWLS = ".CatFishWallpaper";
				break;
			
			case "com.brilevan.caverinkwallpaper":
				currentWLS = ".CaveRinkWallpaper";
				break;
			
			case "com.brilevan.happywitchwallpaper":
				currentWLS = ".HappyWitchWallpaper";
				break;
			
			case "com.brilevan.forestlakewallpaper":
				currentWLS = ".ForestLakeWallpaper";
				break;
			
			case "com.brilevan.keraladreamwallpaper":
				currentWLS = ".KeralaWallpaper";
				break;
			
			case "com.brilevan.valentinewallpaper":
				currentWLS = ".ValentinesWallpaper";
				break;
			
			case "com.brilevan.flowerparadewallpaper":
				currentWLS = ".FlowerParadeClockWallpaper";
				break;
			
			case "com.brilevan.skatingrinkwallpaper":
				currentWLS = ".SkatingRinkWallpaper";
				break;
			
			case "com.brilevan.andamanwallpaper":
				currentWLS = ".AndamanWallpaper";
				break;
			
			case "com.brilevan.valentinesrinkwallpaper":
				currentWLS = ".ValentinesRinkWallpaper";
				break;
			
			case "com.brilevan.flyingaeon":
				currentWLS = ".FlyingAeonWallpaper";
				break;
			
			case "com.brilevan.flyingworld":
				currentWLS = ".FlyingWorldWallpaper";
				break;
		}
		
		// For example, "com.brilevan.catfish" gives the class
		// "com.brilevan.catfish.CatFishWallpaper".
		String cls = currentPACKAGE + currentWLS;
		
		ComponentName cn = new ComponentName(currentPACKAGE, cls);
		
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The extra names the one service the preview opens.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
		
		startActivity(intent);
	}
	
	// *******************************************************************************************************
	// *******************************************************************************************************
	private void Launch_FINISH(int delay)
	{
		// A new Handler on the calling thread's looper; rFINISH reads mHandler, so this field must
		// be set before the runnable fires.
		mHandler = new Handler();
		mHandler.postDelayed(rFINISH, delay);
	}
	
	// ****************************************************
	
	private Runnable rFINISH = new Runnable()
	{
		
		public void run()
		{
			try
			{
				// Drops any other pending copy of rFINISH, clears the handler and finishes; any
				// exception from these calls is swallowed.
				mHandler.removeCallbacks(rFINISH);
				mHandler = null;
				finish();
			}
			catch(Exception e)
			{
			}
		}
	};
	
	public static void init()
	{
	}
	
}
