/*
 * Tests the wallpaper's settings screen through its list view. It checks which rows the screen
 * shows and in what order, what tapping a pack, a recommended app or About starts, and that a
 * changed preference reaches the extenders. A wallpaper service is set up before each test so its
 * theme packs are registered. The last test clears the static pack list to show that, without it,
 * the screen sends the user to the live wallpaper chooser.
 */
package com.brilevan.happywitchwallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilevan.clockwallpaperlib.AboutActivity;
import com.brilevan.clockwallpaperlib.SelectThemeActivity;
import com.brilevan.clockwallpaperlib.ServiceBasedActivityHelper;
import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.sevenartlib.PreferenceActivityExtender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HappyWitchPreferencesActivityTest {

	/** The app's settings screen with one more extender that records the changes it hears of. */
	public static class RecordingPreferencesActivity extends HappyWitchPreferencesActivity {
		/**
		 * Each entry is "group title, position, key=stored value", recorded by an extra extender
		 * that builds no rows.
		 */
		final List<String> heard = new ArrayList<String>();

		@Override
		protected List<PreferenceActivityExtender> createExtenders() {
			List<PreferenceActivityExtender> list = super.createExtenders();
			list.add(new PreferenceActivityExtender() {
				public boolean isAdvancedSetting() { return false; }
				public void buildPreferenceList(PreferenceGroup group) { }
				public void onPreferenceChanged(PreferenceGroup group, int position, SharedPreferences prefs, String key) {
					// prefs.getAll().get(key) returns the stored value whatever its type, so a
					// boolean prints as true or false.
					heard.add(group.getTitle() + " " + position + " " + key + "=" + prefs.getAll().get(key));
				}
			});
			return list;
		}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private HappyWitchWallpaper mService;

	@Before
	public void registerPacks() {
		mService = Robolectric.setupService(HappyWitchWallpaper.class);
	}

	@After
	public void stopService() {
		mService.onDestroy();
	}

	public static <T extends HappyWitchPreferencesActivity> ListView open(Class<T> activityClass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
		// setup runs the full create-to-visible lifecycle, so the list has laid out its rows
		// before the caller taps them.
		ListView list = Robolectric.buildActivity(activityClass, intent).setup().get().getListView();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Taps the row of the preference with this title; returns that preference. */
	public static Preference click(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		// Matches on the string form of the title; the first matching row wins, and a title with
		// no row fails with that title in the message.
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference preference = (Preference) adapter.getItem(i);
			if (title.equals(String.valueOf(preference.getTitle()))) {
				// Idling after the click lets started activities and preference writes settle
				// before the caller checks them.
				list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return preference;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void screenListsPacksExtendersRecommendedAppsAndAbout() {
		ListView list = open(HappyWitchPreferencesActivity.class);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
		// This is the whole list as the adapter flattens it, so any added, removed or moved row
		// fails here.
		assertEquals(Arrays.asList("Themes", "Background", "Characters",
				"Display", "Movement speed", "Notifications",
				"Advanced", "Tap boost", "Double tap opens settings",
				"Recommended apps", "Sample Clock", "Sample Forest", "About"), titles);

		// Each row holds a title, the expected summary, and the pack id that the picker must
		// receive.
		String[][] packs = { { "Background", "Choose the night scene", "default_pack" },
				{ "Characters", "Choose who flies over the scene", "character_pack" } };
		for (String[] pack : packs) {
			assertEquals(pack[1], click(list, pack[0]).getSummary());
			Intent started = shadowOf(mApp).getNextStartedActivity();
			assertEquals(SelectThemeActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(pack[2], started.getStringExtra(ServiceBasedActivityHelper.PACK_ID_EXTRA));
		}
		click(list, "About");
		assertEquals(AboutActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recommendedAppOpensItsLink() {
		ListView list = open(HappyWitchPreferencesActivity.class);
		Preference app = click(list, "Sample Forest");
		assertEquals("A quiet forest wallpaper", app.getSummary());
		String icon = shadowOf(((BitmapDrawable) app.getIcon()).getBitmap()).getDescription();
		assertTrue(icon, icon.contains("drawable/default_rec_icon2"));
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The link carries a referrer parameter that names this wallpaper.
		assertEquals("market://details?id=com.example.sampleforest&referrer=happywitchwallpaper", started.getDataString());
	}

	@Test
	public void preferenceChangeReachesExtenders() {
		ListView list = open(RecordingPreferencesActivity.class);
		click(list, "Tap boost");
		// Tapping "Tap boost" stores boost_enabled as false, and the recording extender hears it
		// with the Display group at position 2.
		assertEquals(Arrays.asList("Display 2 boost_enabled=false"),
				((RecordingPreferencesActivity) list.getContext()).heard);
	}

	@Test
	public void openedBeforeAnyServiceOpensWallpaperChooser() throws Exception {
		Field packs = SevenArtWallpaper.class.getDeclaredField("sThemePackList");
		packs.setAccessible(true);
		// Passing null as the target sets the static field itself.
		packs.set(null, null); // a new process: no wallpaper service has registered its packs
		// as Android does, an activity that finished in onCreate is neither started nor shown
		Activity activity = Robolectric.buildActivity(HappyWitchPreferencesActivity.class).create().get();
		// Only create is driven, because the activity finishes there.
		assertTrue(activity.isFinishing());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(mApp).getNextStartedActivity().getAction());
	}
}
