/*
 * Fetches a JSON document on a timer and posts one notification that opens a link, but only on the
 * day the JSON names and only if this app's package is listed in it. Create stores the context and
 * the singleton CMB, then posts the first network message after 3 seconds. From then on the static
 * handler runs a loop: check the connection, fetch and parse with Volley, then either retry in an
 * hour or, after a good parse, test the date and the match and wait 20 hours. The handler reaches
 * the instance only through CMB, so Create must run before any message is handled.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brilevan.clockrecommendedappslib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudMessagingBridge
{
	/**
	 * One hour in milliseconds is 1000 * 60 * 60 = 3,600,000, so the 20-hour delay below is
	 * 72,000,000.
	 */
	private static final long                  TICK_DELAY_1HR                            = (1000 * 60 * 60);
	private static final long                  TICK_DELAY_20HR                           = (TICK_DELAY_1HR * 20);
	private static final int                   MSG_ADDRESS_NETWORK                       = 1;
	private static final int                   MSG_ADDRESS_JSONDONE                      = 2;
	public static final String                 KEY_PUSH_JSON_URL                         = "push_json_url";
	/**
	 * Day-only pattern; Get_Day_for_Push uses it to drop the time of day before comparing, and
	 * sDate must be in this form to parse.
	 */
	private static final SimpleDateFormat      SDF                                       = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that first loads this
	 * class.
	 */
	private static final Handler               mHandler                                  = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_ADDRESS_NETWORK:
					// Without a connection it retries every hour; the Volley queue is built on the
					// first successful attempt and used again after that.
					if(CloudMessagingBridge.CMB.isNetworkAvailable())
					{
						if(CloudMessagingBridge.CMB.mQueue == null)
							CloudMessagingBridge.CMB.mQueue = Volley.newRequestQueue(CloudMessagingBridge.CMB.mCtx);
						CloudMessagingBridge.CMB.JsonParser();
					}
					else
					{
						sendEmptyMessageDelayed(MSG_ADDRESS_NETWORK, TICK_DELAY_1HR);
					}
					break;
				case MSG_ADDRESS_JSONDONE:
					// A notification needs both today's date to equal sDate and the package match;
					// in every case the next fetch is scheduled 20 hours later.
					if(Get_Day_for_Push())
					{
						if(CloudMessagingBridge.bPCKG_Match)
							CloudMessagingBridge.CMB.Push_Activate();
					}
					
					sendEmptyMessageDelayed(MSG_ADDRESS_NETWORK, TICK_DELAY_20HR);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};
	/**
	 * Holds the last parsed sDate; only Get_Day_for_Push writes and reads it.
	 */
	private Date                               myDate                                    = new Date();
	private Context                            mCtx                                      = null;
	private RequestQueue                       mQueue                                    = null;
	/**
	 * Defaults for the link and the notification text; each fetch can overwrite them with
	 * non-empty JSON values, and those values persist into later fetches.
	 */
	private String                             sURL_ID                                   = "market://details?id=com.brilevan.alienplasmatunnels";
	private String                             sContentTitleText                         = "Hypnoplasma Live Wallpapaper";
	private String                             sContentText                              = "Dive into world of colorful space tunnel";
	private String                             sSubText                                  = "Tap to explore new vision";
	private String                             sDate                                     = "2019-06-02";
	
	/**
	 * Set by Create; the static handler and Get_Day_for_Push act on whichever instance was stored
	 * last.
	 */
	private static CloudMessagingBridge        CMB                                       = null;
	static private boolean                     bPCKG_Match                               = false;
	
	public CloudMessagingBridge()
	{
	}
	
	/**
	 * Stops pending work, a request in flight included, but leaves CMB and the context in place.
	 */
	public void ReleaseAll()
	{
		mHandler.removeMessages(MSG_ADDRESS_NETWORK);
		mHandler.removeMessages(MSG_ADDRESS_JSONDONE);
		// A filter that accepts every request cancels all queued and running ones, so their
		// listeners don't run and no retry is posted from them.
		if(mQueue != null)
			mQueue.cancelAll(request -> true);
	}
	
	// ****************************************************************
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetworkInfo = null;
		// getSystemService may return null, which counts as no network.
		if(connectivityManager != null)
		{
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		}
		
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	// ****************************************************************
	public void Create(Context mCTX)
	{
		// Must be set before the first message arrives, since the handler and isNetworkAvailable
		// dereference it.
		mCtx = mCTX;
		CMB = this;
		
		mHandler.sendEmptyMessageDelayed(MSG_ADDRESS_NETWORK, 3000);
	}
	
	// ****************************************************************
	// True only when the scheduled push date is today
	static private boolean Get_Day_for_Push()
	{
		boolean bRETURN = false;
		Date curDate = new Date();
		boolean bERROR = true;
		
		try
		{
			///////////////////////////////////////////////////////////////
			curDate = SDF.parse(SDF.format(curDate));
			///////////////////////////////////////////////////////////////
			
			CMB.myDate = SDF.parse(CMB.sDate);
			///////////////////////////////////////////////////////////////
			if(CMB.myDate.equals(curDate))
			{
				bRETURN = true;
			}
			///////////////////////////////////////////////////////////////
			bERROR = false;
		}
		catch(Exception e)
		{
		}
		
		// Any exception, such as an sDate not in yyyy-MM-dd form, leaves bERROR true and yields
		// false.
		return(!bERROR ? bRETURN : false);
	}
	
	private void JsonParser()
	{
		// Compared with each apkN entry to set bPCKG_Match.
		String myPCKG = mCtx.getPackageName();
		// The address is a setting, so that a run here can point it at this machine.
		String urlJsonArry = PreferenceManager.getDefaultSharedPreferences(mCtx).getString(KEY_PUSH_JSON_URL, "https://vendor.example/recommended-apps/push.json");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlJsonArry,
			null, response ->
		{
			try
			{
				// Only the first element is read; a missing key, a wrong type or an empty array
				// throws and lands in the catch below.
				JSONArray data = response.getJSONArray("push7art");
				JSONObject lang_obj = data.getJSONObject(0);
				
				// *************************************
				String pDATE = lang_obj.getString("date");
				// An empty value keeps the previous one, whether that is the default or a value
				// from an earlier fetch.
				if(!pDATE.equals(""))
				{
					sDate = pDATE;
				}
				// *************************************
				String pURL = lang_obj.getString("url");
				if(!pURL.equals(""))
				{
					sURL_ID = pURL;
				}
				// *************************************
				String pTXT1 = lang_obj.getString("txt1");
				if(!pTXT1.equals(""))
				{
					sContentTitleText = pTXT1;
				}
				// *************************************
				String pTXT2 = lang_obj.getString("txt2");
				if(!pTXT2.equals(""))
				{
					sContentText = pTXT2;
				}
				// *************************************
				String pTXT3 = lang_obj.getString("txt3");
				if(!pTXT3.equals(""))
				{
					sSubText = pTXT3;
				}
				// *************************************
				bPCKG_Match = false;
				// Checks keys apk1 through apk29; getString throws when one is missing, which
				// skips JSONDONE for this fetch and asks again in an hour.
				for(int i = 1; i <= 29; i++)
				{
					String myPCK_TEXT = lang_obj.getString("apk" + String.valueOf(i));
					
					// Empty entries are skipped and the loop stops at the first match, so once
					// apk3 matches, keys apk4 to apk29 need not exist.
					if(!myPCK_TEXT.equals(""))
					{
						if(myPCK_TEXT.equals(myPCKG))
						{
							bPCKG_Match = true;
							break;
						}
					}
				}
				// *************************************
				mHandler.sendEmptyMessage(MSG_ADDRESS_JSONDONE);
				
			}
			catch(Exception e)
			{
				// Fields overwritten before the exception keep their new values; only the schedule
				// falls back to the hourly retry.
				mHandler.sendEmptyMessageDelayed(MSG_ADDRESS_NETWORK, TICK_DELAY_1HR);
			}
		}, error ->
		{
			// A failed fetch is asked again in an hour, as without a connection.
			mHandler.sendEmptyMessageDelayed(MSG_ADDRESS_NETWORK, TICK_DELAY_1HR);
		});
		
		// mQueue is not null here, because only the handler calls JsonParser and it builds the
		// queue first.
		mQueue.add(jsonObjectRequest);
	}
	
	/*****************************************************************************************/
	private void Push_Activate()
	{
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because mCtx need not be an activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setData(Uri.parse(sURL_ID));
		// FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE stops senders from
		// filling in its intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mCtx, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationManager mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String NOTIFICATION_CHANNEL_ID = "brilevan_channel";
		// NotificationChannel needs API 26; each push calls this again, and a channel that already
		// has this id is reused rather than duplicated.
		NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "vendor.example", NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setLightColor(Color.BLUE);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		mNotificationManager.createNotificationChannel(notificationChannel);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, NOTIFICATION_CHANNEL_ID);
		
		Notification notification = builder.setChannelId(NOTIFICATION_CHANNEL_ID)
			.setContentTitle(sContentTitleText).setContentText(sContentText).setSubText(sSubText)
			.setSmallIcon(R.drawable.icon_push_warning).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
			.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.icon_push_logo)).setContentIntent(contentIntent)
			
			.setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory(Notification.CATEGORY_MESSAGE).setColor(Color.BLUE)
			
			.setColorized(true)
			.setOngoing(true)
			.setAutoCancel(true).build();
		
		// Because the id is fixed, a later push replaces the earlier notification instead of
		// adding a second one.
		mNotificationManager.notify(101, notification);
		
	}
	/*****************************************************************************************/
}
