/*
 * Checks the push feature end to end against a local HTTP server. Each test starts the wallpaper
 * service, which reads the feed address from the default shared preferences, fetches the JSON, and
 * either posts notification 101 or does not. The server handler runs on its own thread and shares
 * mJson, mFailures and mRequests with the test thread, which is why those fields are volatile or
 * atomic. The tests drive time by idling the paused main looper, with short real sleeps so the
 * HTTP round trip can finish between idles.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.brilevan.happywitchwallpaper.HappyWitchPreferencesActivity;
import com.brilevan.happywitchwallpaper.HappyWitchWallpaper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingBridgeTest {

	/**
	 * Formatted once at class load, using the default time zone, in the same yyyy-MM-dd form as
	 * the feed's date field, so a push built with it counts as today's.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private static final String PACKAGE = "com.brilevan.happywitchwallpaper";

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	/**
	 * Counts every request the server sees, failed ones included; runWallpaper asserts it is
	 * exactly 1.
	 */
	private final AtomicInteger mRequests = new AtomicInteger();
	private HttpServer mServer;
	private volatile String mJson;
	/**
	 * The server answers the first mFailures requests with 500; zero, the default, means every
	 * request succeeds.
	 */
	private volatile int mFailures;

	@Before
	public void serveJson() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the feed
		// address.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/push.json", exchange -> {
			// incrementAndGet runs before the check, so with mFailures at 1, request 1 gets 500
			// and request 2 gets the JSON.
			if (mRequests.incrementAndGet() <= mFailures) {
				// A length of -1 sends the status with no body.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			byte[] body = mJson.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// The length is the UTF-8 byte count, not the string length, so the declared size
			// matches the bytes written.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		// commit writes synchronously, so the address is stored before any test starts the
		// service.
		mPrefs.edit().putString(CloudMessagingBridge.KEY_PUSH_JSON_URL,
				"http://127.0.0.1:" + mServer.getAddress().getPort() + "/push.json").commit();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/**
	 * Builds a feed with one push7art entry whose notification title is txt1 and whose text is
	 * txt2, plus apk1 to apk29, of which only apk7 holds listedPackage; push(TODAY, PACKAGE), for
	 * example, lists this app's package and no other.
	 */
	private static String push(String date, String listedPackage) {
		StringBuilder json = new StringBuilder("{\"push7art\":[{\"date\":\"" + date
				+ "\",\"url\":\"market://details?id=com.example.next\",\"txt1\":\"New scene\",\"txt2\":\"Have a look\",\"txt3\":\"Tap\"");
		for (int i = 1; i <= 29; i++) {
			json.append(",\"apk").append(i).append("\":\"").append(i == 7 ? listedPackage : "").append('"');
		}
		return json.append("}]}").toString();
	}

	/** Starts the wallpaper, runs past the first delay and idles until the fetched JSON is handled. */
	private Notification runWallpaper() throws Exception {
		HappyWitchWallpaper service = Robolectric.setupService(HappyWitchWallpaper.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// once handled, the next fetch is a day away
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() < 3600000; i++) {
			// Each round runs whatever is due, then sleeps 10 ms of real time so the server thread
			// can answer. The loop ends once the next task is at least 3600000 ms (an hour) away,
			// or after 500 rounds so a stalled fetch can't hang the test.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, mRequests.get());
		service.onDestroy();
		// Returns null when nothing was posted under id 101, which the negative test relies on.
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
	}

	@Test
	public void todaysPushForThisPackageIsPosted() throws Exception {
		mJson = push(TODAY, PACKAGE);
		Notification notification = runWallpaper();
		assertEquals("New scene", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Have a look", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.next", intent.getDataString());
	}

	@Test
	public void pushOfAnotherDayOrForOtherPackagesIsNotPosted() throws Exception {
		mJson = push("2019-06-02", PACKAGE);
		assertNull(runWallpaper());
		// Reset because runWallpaper asserts exactly one request per run.
		mRequests.set(0);
		mJson = push(TODAY, "com.example.other");
		assertNull(runWallpaper());
	}

	@Test
	public void failedFetchIsAskedAgainWithinTheHour() throws Exception {
		mFailures = 1;
		mJson = push(TODAY, PACKAGE);
		HappyWitchWallpaper service = Robolectric.setupService(HappyWitchWallpaper.class);
		// Each round moves the looper clock 5 minutes; the loop stops as soon as the second
		// request arrives, and the assert below then rules out a third.
		for (int i = 0; i < 500 && mRequests.get() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			Thread.sleep(10);
		}
		service.onDestroy();
		assertEquals(2, mRequests.get());
	}

	@Test
	public void uncheckedBoxStopsPushesAndTheWallpaperStartsNoneWhileOff() throws Exception {
		HappyWitchWallpaper service = Robolectric.setupService(HappyWitchWallpaper.class);
		HappyWitchPreferencesActivity activity = Robolectric.setupActivity(HappyWitchPreferencesActivity.class);
		PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		new PushNotificationsExtender().buildPreferenceList(screen);
		((CheckBoxPreference) screen.getPreference(0)).performClick(screen);
		// The box starts checked, so one click stores false; reading with true as the fallback
		// fails unless that write happened.
		assertFalse(mPrefs.getBoolean(PushNotificationsExtender.KEY_TOGGLE_PUSH_NOTIFICATIONS, true));
		// reopened, the box shows the stored value
		screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		new PushNotificationsExtender().buildPreferenceList(screen);
		assertFalse(((CheckBoxPreference) screen.getPreference(0)).isChecked());

		// Four seconds is past the three-second first delay that runWallpaper waits for, so a
		// fetch would already be due if the switch were ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mRequests.get());
		service.onDestroy();

		// started while off, it doesn't ask at all
		service = Robolectric.setupService(HappyWitchWallpaper.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Thread.sleep(300);
		assertEquals(0, mRequests.get());
		service.onDestroy();
	}
}
