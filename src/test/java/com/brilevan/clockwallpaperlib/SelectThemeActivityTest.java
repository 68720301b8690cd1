/*
 * Tests the theme picker, which is opened with a pack id extra and shows one pager page per theme
 * of that pack, starting at the stored theme. On selection it stores the theme id under the pack
 * id, switches the running wallpaper and finishes. A wallpaper service is set up before each test
 * so that its packs are registered. An unknown or missing id sends the user to the live wallpaper
 * chooser instead.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.brilevan.clockrecommendedappslib.R;
import com.brilevan.happywitchwallpaper.HappyWitchWallpaper;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers, 360x640 dp at xxhdpi (3x), give a 1080x1920 pixel screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SelectThemeActivityTest {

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

	private SelectThemeActivity open(String packId) {
		Intent intent = new Intent(mApp, SelectThemeActivity.class);
		if (packId != null)
			intent.putExtra(ServiceBasedActivityHelper.PACK_ID_EXTRA, packId);
		ActivityController<SelectThemeActivity> controller = Robolectric.buildActivity(SelectThemeActivity.class, intent).create();
		SelectThemeActivity activity = controller.get();
		// as Android does, an activity that finished in onCreate is neither started nor shown
		if (!activity.isFinishing())
			controller.start().postCreate(null).resume().visible();
		// Idling lets posted work, such as the pager layout and the toast, run before the test
		// inspects the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The page the pager shows. */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child laid out at the pager's current scroll offset; the
			// method returns null if no child lines up with it.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		return null;
	}

	private static String previewOf(View page) {
		// Under Robolectric the bitmap's description names the drawable it was decoded from, which
		// is how the preview resource is identified.
		return shadowOf(((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void swipeAndSelectStoresThemeUnderPackId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		prefs.edit().putString("default_pack", "theme05").commit();
		SelectThemeActivity activity = open("default_pack");

		assertEquals("Swipe left or right to see all themes", ShadowToast.getTextOfLatestToast());
		assertNotNull(((ImageView) activity.findViewById(R.id.background_img_view)).getDrawable());
		assertTrue(activity.getPageIndicator() instanceof CirclePageIndicator);
		ViewPager pager = activity.getPager();
		assertEquals(12, pager.getAdapter().getCount());
		// Stored theme05 maps to index 4, because pager items are zero-based while theme ids count
		// from 01.
		assertEquals(4, pager.getCurrentItem());
		for (int i = 0; i < 12; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			// Page i must show preview number i+1; index 0, for example, shows drawable/preview01.
			assertTrue(previewOf(shownPage(pager)).contains(String.format("drawable/preview%02d", i + 1)));
		}
		pager.setCurrentItem(6, false);
		shadowOf(Looper.getMainLooper()).idle();

		shownPage(pager).performClick();
		// Index 6 stores theme07 under the pack id, default_pack.
		assertEquals("theme07", prefs.getString("default_pack", null));
		// the running wallpaper switches to it
		assertEquals("theme07", mService.getThemeGroup().getActiveTheme(0).getThemeId());
		// The picker reports RESULT_OK to its caller before finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		// the swipe hint is shown on the first launch only
		open("default_pack");
		// The count stays at 1 from the first open, so the second open showed no toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void unknownOrMissingPackOpensWallpaperChooser() {
		for (String packId : new String[] { "no_such_pack", null }) {
			assertTrue(open(packId).isFinishing());
			// The chooser is started from the application context, so the test reads it from the
			// application shadow rather than the activity's.
			assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
					shadowOf(mApp).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void selectWithNoThemeLeftOnThePagerKeepsTheStoredOne() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		prefs.edit().putString("default_pack", "theme05").commit();
		SelectThemeActivity activity = open("default_pack");
		ThemePagerAdapter adapter = (ThemePagerAdapter) activity.getPager().getAdapter();
		// Hides every theme id from theme01 to theme12, leaving the pager with no page to select.
		for (int i = 1; i <= 12; i++)
			adapter.hideTheme(String.format("theme%02d", i));
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(activity).clickMenuItem(R.id.action_select_theme);
		// With nothing to select, the menu action neither finishes nor overwrites the stored
		// theme05.
		assertFalse(activity.isFinishing());
		assertEquals("theme05", prefs.getString("default_pack", null));
	}
}
