/*
 * A preference that shows an icon, either through Preference.setIcon when reflection finds it or,
 * when it doesn't, through its own layout whose ImageView is filled in onBindView. The static
 * mSetIcon_Method, looked up once when the class loads, decides which path every constructor and
 * setter takes. In both paths mIcon mirrors the current icon so that getCustomIcon can return it.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brilevan.clockrecommendedappslib.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IconPreferenceScreen extends Preference
{
	private static final String TAG = "IconPreference";
	/**
	 * Null when setIcon(Drawable) doesn't exist; it doesn't change after the static block.
	 */
	private static Method mSetIcon_Method;
	
	static
	{
		initCompatibility();
	}
	
	// Preference.setIcon is looked up by reflection; without it a custom icon layout is used
	private static void initCompatibility()
	{
		try
		{
			// getMethod finds public methods only, inherited ones included.
			mSetIcon_Method = Preference.class.getMethod("setIcon", Drawable.class);
		}
		catch(NoSuchMethodException e)
		{
		}
	}
	
	private Drawable mIcon;
	
	public IconPreferenceScreen(Context context, Drawable default_icon)
	{
		super(context);
		
		if(mSetIcon_Method == null)
		{
			setLayoutResource(R.layout.preference_icon);
			mIcon = default_icon;
		}
		else
		{
			try
			{
				mSetIcon_Method.invoke(this, default_icon);
				mIcon = default_icon;
			}
			catch(IllegalArgumentException e)
			{
				Log.d(TAG, "failed to set icon");
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				Log.d(TAG, "failed to set icon");
				e.printStackTrace();
			}
			catch(InvocationTargetException e)
			{
				Log.d(TAG, "failed to set icon");
				e.printStackTrace();
			}
		}
	}
	
	public IconPreferenceScreen(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		// When setIcon exists this constructor sets no icon and mIcon stays null; pref_icon is
		// read only on the layout path.
		if(mSetIcon_Method == null)
		{
			setLayoutResource(R.layout.preference_icon);
			
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, defStyleAttr, 0);
			
			mIcon = styledAttrs.getDrawable(R.styleable.IconPreferenceScreen_pref_icon);
			// The drawable fetched above stays usable after the TypedArray is recycled.
			styledAttrs.recycle();
		}
	}
	
	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		
		// On the setIcon path the framework's own layout shows the icon, so nothing is done here.
		if(mSetIcon_Method == null)
		{
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			if(icon != null && mIcon != null)
			{
				icon.setImageDrawable(mIcon);
			}
		}
	}
	
	public void setCustomIcon(Drawable icon)
	{
		if(mSetIcon_Method == null)
		{
			// Rebinds only on a real change: null to non-null, non-null to null, or a drawable
			// unequal to the old one; Drawable equality is identity unless a subclass overrides
			// equals.
			if((icon == null && mIcon != null) || (icon != null && !icon.equals(mIcon)))
			{
				mIcon = icon;
				
				notifyChanged();
			}
		}
		else
		{
			try
			{
				// mIcon is only updated when invoke succeeds, as in the constructor.
				mSetIcon_Method.invoke(this, icon);
				mIcon = icon;
			}
			catch(IllegalArgumentException e)
			{
				Log.d(TAG, "failed to set icon");
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				Log.d(TAG, "failed to set icon");
				e.printStackTrace();
			}
			catch(InvocationTargetException e)
			{
				Log.d(TAG, "failed to set icon");
				e.printStackTrace();
			}
		}
	}
	
	public Drawable getCustomIcon()
	{
		return mIcon;
	}
}
