/*
 * Shows the themes of one theme pack as swipeable pages and lets the user pick one, storing the
 * chosen theme id in default shared preferences under the pack's id. onCreate gets the pack from
 * the launching intent through ServiceBasedActivityHelper, builds the pager adapter and page
 * indicator, then moves to the saved theme's page or to the page kept in the saved state. Page
 * changes and menu creation both refresh the action buttons through updateButtons. Tapping a
 * preview or the select action goes through onOptionsItemSelected, which marks the theme active in
 * SimpleLivePreview, releases previews, saves the id and finishes with RESULT_OK.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.BitmapScaler;
import com.brilevan.sevenartlib.ScaleRules;
import com.brilevan.sevenartlib.SimpleLivePreview;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemePack;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class SelectThemeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{	private final static String TAG="SelectThemeActivity";
@SuppressWarnings("unused")
public static final String PACK_DISCOUNT_ID_SUFFIX="_all";
public static final String EVERYTHING_DISCOUNT_ID="all_all";
@SuppressWarnings("unused")
public static final String CUSTOM_THEME_ID="custom_image_select";
public static final String PACK_TIPS="tips";

private static final String KEY_SAVED_ITEM_INDEX="currentItem";
public static final String KEY_FIRST_LAUNCH_OF_SELECT_ACTIVITY="select_activity_fl";
public static final String KEY_RESTORE_TRANSACTION_NUM_TRIES="rtnumtries";
public static final String KEY_LAST_RESTORE_TRANSACTION_RUN_TIME="rtruntime";
/**
 * Milliseconds: 1000*60*5 = 300000, five minutes. These three tuning values are not final, so
 * other code can change them.
 */
public static int MIN_INTERVAL_BETWEEN_RESTORE_TRANSACTIONS=1000*60*5;
public static int MAX_TRIES_TO_RESTORE_TRANSACTIONS=5;
public static boolean BILLING_SUPPORT_ALWAYS_ON=false;

private ViewPager mPager;
private CirclePageIndicator mPageIndicator;
private ThemePagerAdapter mAdapter;       

private ThemePack mThemePack;
@SuppressWarnings("unused")
private Handler mHandler;

private MenuItem mSelectButton;
private MenuItem mGetFreeButton;
private MenuItem mSaleButton;

private String mTipsProductId;
private String mPackDiscountProductId;
private String mEverythingDiscountProductId;

private boolean bBuyProcessing=false;
private ServiceBasedActivityHelper mServiceActivityHelper;

/**
 * Looks up the pager's current index in the adapter's theme list. An index outside the list, for
 * example index 0 of an empty list, is caught and logged, and null is returned.
 */
private Theme getCurrentTheme()
{	int cur=mPager.getCurrentItem();

	Theme theme=null;
	try
	{	theme=mAdapter.getThemeList().get(mPager.getCurrentItem());
	}
	catch (IndexOutOfBoundsException exc) 
	{	Log.d(TAG,"current theme index is out of bounds: "+cur);
	}
	
	return theme;
}   

private void updateButtons()
{	if (mSelectButton==null) return;
	
	int titleResId=R.string.select_button;
	int iconResId=R.drawable.ic_action_select;
	
	Theme theme=getCurrentTheme();
	
	// Every page gets the same enabled, visible select button with its default icon and title, and
	// the sale item is hidden, whatever theme is shown.
	mSelectButton.setIcon(iconResId);
    mSelectButton.setTitle(titleResId);
	mSelectButton.setEnabled(true);
	mSelectButton.setVisible(true);
	
	mSaleButton.setVisible(false);
}

@Override
protected void onCreate(Bundle savedInstanceState)
{	super.onCreate(savedInstanceState);

	bBuyProcessing=false;
	
	mServiceActivityHelper=ServiceBasedActivityHelper.create(this);
	// A null helper means no packs are registered: create has already finished this activity and
	// asked for the live wallpaper chooser, so setup stops here with no content view.
	if (mServiceActivityHelper==null) return;
	
	setContentView(R.layout.select_theme);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	setBackgroundImage();
	
	mThemePack=mServiceActivityHelper.findThemePack(getIntent());
	// A null pack means the intent lacked the pack id extra or named an unknown pack;
	// helper.finish takes the same exit path as a launch with no packs.
	if (mThemePack==null)
	{	mServiceActivityHelper.finish();
		return;
	}
	
	Theme tipsTheme=mThemePack.getThemeById(PACK_TIPS);
	// Null when the pack has no theme with the id "tips".
	mTipsProductId=tipsTheme==null ? null : tipsTheme.getProductId();
	
	AbstractTheme.setPreviewFrameVisible(mThemePack.isShowPreviewFrameEnabled());
	
	mPager=(ViewPager)findViewById(R.id.theme_pager);
	mAdapter=new ThemePagerAdapter();
    mAdapter.setThemePack(mThemePack);
    mAdapter.setPreviewOnClickListener(new OnPreviewClickListener());
    mPager.setAdapter(mAdapter);
            
    mPageIndicator=(CirclePageIndicator)findViewById(R.id.page_indicator);
    mPageIndicator.setViewPager(mPager);
    
    mPageIndicator.setFillColor(getResources().getColor(R.color.page_indicator_fill_color));
    mPageIndicator.setStrokeColor(getResources().getColor(R.color.page_indicator_stroke_color));
    
    // CirclePageIndicator.setViewPager makes the indicator the pager's listener, so this activity
    // gets page changes through the indicator's forwarded listener rather than from the pager.
    mPageIndicator.setOnPageChangeListener(this);
    
    // Has to run after the adapter is attached, since it moves the pager to a page index.
    switchToCurrentTheme(savedInstanceState);
    
    showFirstLaunchMessage();
}        

@Override
protected void onResume()
{	super.onResume();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) 
{	getMenuInflater().inflate(R.menu.select_theme_menu,menu);
    // The menu is built after onCreate, so this is the first call in which updateButtons sees
    // non-null items.
    mSelectButton=menu.findItem(R.id.action_select_theme);
    mSaleButton=menu.findItem(R.id.action_sale);
    
    updateButtons();
    return true;
}

private void setBackgroundImage()
{	try
	{	ScaleRules scaleRules=new ScaleRules();
		scaleRules.add("*",100f,100f,true,false,true);
		Bitmap bmp=BitmapScaler.decodeWithScaleRules(getResources(),R.drawable.select_theme_background,scaleRules,null);
		((ImageView)findViewById(R.id.background_img_view)).setImageBitmap(bmp);
	}
	catch (OutOfMemoryError exc)
	{	Log.d(TAG,"failed to load background image, resorting to solid color");
		((ImageView)findViewById(R.id.background_img_view)).setVisibility(View.GONE);
		findViewById(R.id.select_theme_top_layout).setBackgroundColor(Color.rgb(165,143,179));	
	}
}

private void showFirstLaunchMessage()
{	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
	// Checks only for the key's presence, so the swipe hint toast shows once per preference store.
	// commit writes synchronously before the toast appears.
	if (prefs.contains(KEY_FIRST_LAUNCH_OF_SELECT_ACTIVITY))
		return;
	prefs.edit().putBoolean(KEY_FIRST_LAUNCH_OF_SELECT_ACTIVITY,true).commit();
	Toast.makeText(this,R.string.swipe_hint,Toast.LENGTH_LONG).show();
}	

@Override
protected void onStop() 
{    super.onStop();
}

@Override
protected void onDestroy()
{	if (mAdapter!=null)
		mAdapter.releasePreviews();  
	// Clears the static active theme id that switchToCurrentTheme and the select action set.
	SimpleLivePreview.sActiveThemeId=null;
    super.onDestroy();
}    

@Override
public boolean onOptionsItemSelected(MenuItem item)
{	Theme currentTheme=null;
	boolean bFinish=false;
	String selectThemeId="no_id";
	// Only the select action is handled here; other items just go to super. "no_id" is never
	// saved, because bFinish is set only when a theme was found.
	if (item.getItemId()==R.id.action_select_theme)
	{	currentTheme=getCurrentTheme();
		// getCurrentTheme returns null when the pager shows no theme: nothing is selected then.
		if (currentTheme!=null)
		{	selectThemeId=currentTheme.getThemeId();
			SimpleLivePreview.sActiveThemeId=selectThemeId;
			bFinish=true;
		}
	}
	updateButtons();
	if (bFinish)
	{	mAdapter.releasePreviews();
		saveSelectedIdToPrefs(selectThemeId);
		setResult(RESULT_OK);
		finish();
	}
	return super.onOptionsItemSelected(item);
}

@Override
protected void onUserLeaveHint()
{	super.onUserLeaveHint();
	// The activity finishes whenever the user navigates away, for example with the home key.
	finish();
}

private void saveSelectedIdToPrefs(String themeId)
{	if (TextUtils.isEmpty(themeId))
	{	Log.d(TAG,"warning: ignored attempt to save empty theme id");
	}
	
	String packId=mThemePack.getId();	
	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor=prefs.edit();
	// The same editor is reused: apply commits the removal, then commit stores themeId under the
	// pack id, leaving the key holding themeId.
	editor.remove(packId);
	editor.apply();
	editor.putString(packId,themeId);
	editor.commit();
}

/**
 * The saved id picks both the active preview theme and the start page. Example: the saved id is at
 * index 2 and there is no saved state, so the pager opens on page 2. With a saved state holding
 * index 4, the pager opens on 4 but the active id stays that of theme 2. With index -1 and no
 * saved state, the pager is not moved.
 */
private void switchToCurrentTheme(Bundle savedInstState)
{	int newIdx=-1;
	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
	String curThemeId=prefs.getString(mThemePack.getId(),null);
	int idx=mThemePack.getIndexOf(curThemeId);

	// an unknown saved theme previews the first one, but the pager stays where it is
	SimpleLivePreview.sActiveThemeId=mThemePack.getThemeAt(idx!=-1 ? idx : 0).getThemeId();
           
    newIdx=idx;
    if (savedInstState!=null)
    	newIdx=savedInstState.getInt(KEY_SAVED_ITEM_INDEX,newIdx);
    if (newIdx!=-1)
    {	mPager.setCurrentItem(newIdx,false);
    }
}

/**
 * Non-static, so a tap on a preview runs the activity's select handling exactly as the menu action
 * does.
 */
public class OnPreviewClickListener implements View.OnClickListener
{		
	@Override
	public void onClick(View v) 
	{	onOptionsItemSelected(mSelectButton);
	}
}

@Override
public void onPageScrollStateChanged(int state) { }

@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

@Override
public void onPageSelected(int position)
{	updateButtons();
}    

@Override
protected void onSaveInstanceState(Bundle outState)
{	outState.putInt(KEY_SAVED_ITEM_INDEX, mPager.getCurrentItem());
    super.onSaveInstanceState(outState);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{	super.onActivityResult(requestCode,resultCode,data);
	// Buttons are refreshed only when request 1001 comes back with RESULT_OK.
	if (requestCode==1001 && resultCode==RESULT_OK)
	{	updateButtons();
	}
}

/**
 * Accessor for subclasses, along with getPager below.
 */
protected PageIndicator getPageIndicator()
{	return mPageIndicator;
}

protected ViewPager getPager()
{	return mPager;
}    
}
