package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.util.Log;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.sevenartlib.PreferenceActivityExtender;

/**
 * Adds a checkbox that records whether push notifications are wanted under
 * KEY_TOGGLE_PUSH_NOTIFICATIONS.
 */
public class PushNotificationsExtender
	implements PreferenceActivityExtender
{
	public static final String	KEY_TOGGLE_PUSH_NOTIFICATIONS = "toggle_pushes";
	private final static String	TAG = "PushNotifications";
	
	@Override
	public boolean isAdvancedSetting()
	{
		return false;
	}
	
	@Override
	public void buildPreferenceList(PreferenceGroup group)
	{
		group.addPreference(new PushPreference(group.getContext()));
	}
	
	@Override
	public void onPreferenceChanged(PreferenceGroup group, int position, SharedPreferences prefs, String key)
	{
	}
	
	private static final class PushPreference
		extends CheckBoxPreference
	{
		public PushPreference(Context context)
		{
			super(context);
			
			setTitle(R.string.show_push_notifications_title);
			setSummary(R.string.show_push_notifications_summary);
			// The box shows the stored value, on until one is stored, as the wallpaper reads it.
			setKey(KEY_TOGGLE_PUSH_NOTIFICATIONS);
			setDefaultValue(true);
		}
		
		@Override
		protected void onClick()
		{
			super.onClick();
			
			Log.d(TAG, "turn push notifications " + (isChecked() ? "on" : "off"));
			
			// getEditor returns null for a preference not yet attached; each call is committed on
			// its own.
			getEditor().remove(KEY_TOGGLE_PUSH_NOTIFICATIONS).commit();
			getEditor().putBoolean(KEY_TOGGLE_PUSH_NOTIFICATIONS, isChecked()).commit();
		}
	}
}
