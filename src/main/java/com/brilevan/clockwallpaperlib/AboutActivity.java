/*
 * Shows an about screen with three rows that open an email chooser, a web page and a privacy page,
 * and a menu item that opens an error-report email. onCreate calls setActionIcons, which builds
 * the three intents once and puts each target activity's icon beside its row. onClick then only
 * starts the stored intents, so it relies on onCreate having run first. The screen finishes itself
 * when the user leaves it by their own choice, such as pressing Home.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilevan.clockrecommendedappslib.R;

public class AboutActivity extends AppCompatActivity
	implements View.OnClickListener
{
	private static final String TAG = "AboutActivity";
	/**
	 * The three intents are built in setActionIcons and reused by onClick; they are null until
	 * onCreate has run.
	 */
	private Intent mBrowserIntent;
	private Intent mEmailIntent;
	private Intent mPrivacyIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set here, as a result set in onDestroy comes after it was delivered: a caller gets
		// RESULT_OK however the screen is left.
		setResult(RESULT_OK);
		setContentView(R.layout.about_studio);
		
		// Must run after setContentView, since it looks up the icon ImageViews in the inflated
		// layout.
		setActionIcons();
		
		findViewById(R.id.email_us).setOnClickListener(this);
		findViewById(R.id.visit_website).setOnClickListener(this);
		findViewById(R.id.view_privacy).setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.about_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_report_error)
		{
			Intent reportIntent = new Intent(Intent.ACTION_SENDTO);
			// Only the body goes through Uri.encode, so its newlines and spaces survive inside the
			// mailto query.
			reportIntent.setData(Uri.parse("mailto:feedback@maker.example?subject="
				+ this.getResources().getString(R.string.app_name) + " error report"
				+ "&body=" + Uri.encode("\n\n-=== Error Report Info ===-\n" + "DeviceId: no_tp" + " ")));
			
			startActivity(Intent.createChooser(reportIntent, "Email:"));
		}
		
		// Every item, the report item included, also reaches the superclass, whose return value is
		// what the framework receives.
		return super.onOptionsItemSelected(item);
	}
	
	private void setActionIcons()
	{
		mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maker.example"));
		mPrivacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacy-policy.html"));
		
		mEmailIntent = new Intent(Intent.ACTION_SENDTO);
		mEmailIntent.setData(Uri.parse("mailto:feedback@maker.example?subject="
			+ this.getResources().getString(R.string.app_name) + " feedback"));
		
		Drawable icon = null;
		
		PackageManager pm = getPackageManager();
		
		// getActivityIcon throws NameNotFoundException when no activity resolves the intent; the
		// ImageView then keeps the icon from the layout.
		try
		{
			icon = pm.getActivityIcon(mPrivacyIntent);
		}
		catch(NameNotFoundException e)
		{
			Log.d(TAG, "failed to find component for privacy icon");
		}
		
		if(icon != null)
		{
			ImageView imageView = (ImageView) findViewById(R.id.view_privacy_icon);
			imageView.setImageDrawable(icon);
		}
		
		// Reset so that a failed lookup below leaves the next row's layout icon in place instead
		// of reusing the previous drawable.
		icon = null;
		
		try
		{
			icon = pm.getActivityIcon(mBrowserIntent);
		}
		catch(NameNotFoundException e)
		{
			Log.d(TAG, "failed to find component for browser icon");
		}
		
		if(icon != null)
		{
			ImageView imageView = (ImageView) findViewById(R.id.visit_website_icon);
			imageView.setImageDrawable(icon);
		}
		
		icon = null;
		
		try
		{
			icon = pm.getActivityIcon(mEmailIntent);
		}
		catch(NameNotFoundException e)
		{
			Log.d(TAG, "failed to find component for email icon");
		}
		
		if(icon != null)
		{
			ImageView imageView = (ImageView) findViewById(R.id.email_us_icon);
			imageView.setImageDrawable(icon);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// onUserLeaveHint fires when the user leaves by choice, for example with Home; finishing
		// here keeps the screen from staying in the task.
		finish();
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		
		if(id == R.id.email_us)
		{
			// Only the email intent goes through a chooser, here with an empty title; the two
			// ACTION_VIEW intents go straight to whichever app handles them.
			startActivity(Intent.createChooser(mEmailIntent, ""));
		}
		else if(id == R.id.visit_website)
		{
			startActivity(mBrowserIntent);
		}
		else if(id == R.id.view_privacy)
		{
			startActivity(mPrivacyIntent);
		}
	}
}
