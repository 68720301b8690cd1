/*
 * A preference row for one recommended app: its bitmap as the icon, its name as the title and its
 * description, when present, as the summary. Tapping the row opens the app's link through the
 * intent set on the preference.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.brilevan.recommendedappslib.RecommendedApp;

public class RecommendedAppPreference
	extends IconPreferenceScreen
{
	private Context mCtx;
	private final String mLink;
	
	public RecommendedAppPreference(Context context, RecommendedApp app)
	{
		// Wrapping the bitmap with the context's resources sets its density, so it is scaled for
		// the screen.
		super(context, new BitmapDrawable(context.getResources(), app.iconBitmap));
		
		setTitle(app.name);
		
		mCtx = context;
		
		if(app.description != null)
			setSummary(app.description);
		
		// Substitutes the last package segment for "APPNAME", e.g. "com.brilevan.catfish" gives
		// "catfish".
		String[] package_name_parts = context.getPackageName().split("\\.");
		
		// A package name with no dot leaves the link unchanged, APPNAME included.
		if(package_name_parts.length > 1)
			mLink = app.link.replace("APPNAME", package_name_parts[package_name_parts.length - 1]);
		else
			mLink = app.link;
		
		setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
	}
	
	@Override
	protected void onClick()
	{
		super.onClick();
	}
	
	public String getLink()
	{
		return mLink;
	}
}
