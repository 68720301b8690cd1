/*
 * Checks that a theme's live preview shows the theme itself at its loaded size, and that releasing
 * the preview frees only what the preview loaded. If the theme was unloaded before loadPreview,
 * release unloads it again; if it was already loaded, it stays loaded.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleLivePreviewTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final AnalogClockTheme mTheme = new AnalogClockTheme(R.xml.clock_theme);
	private final ScaleRules mRules = new ScaleRules();
	{
		// The 2× rule makes the 40 px dial 80 px, which is the size the preview view must take.
		mRules.add("*", 2f, 2f, true, false, false);
	}

	@Test
	public void livePreviewShowsTheClockAndReleasesOnlyWhatItLoaded() {
		ThemePreview preview = mTheme.createPreview();
		assertTrue(preview.loadPreview(mContext, mRules));
		// The live view is found by the fixed id SimpleLivePreview gives it.
		View live = preview.getView().findViewById(SimpleLivePreview.PREVIEW_VIEW_ID);
		assertSame(mTheme, ((SimpleLivePreview.LiveView) live).getTheme());
		assertEquals(80, live.getLayoutParams().width);
		assertEquals(80, live.getLayoutParams().height);
		preview.releasePreview();
		assertFalse(mTheme.resourcesAreLoaded());

		assertTrue(mTheme.loadResources(mContext, mRules));
		preview = mTheme.createPreview();
		preview.loadPreview(mContext, mRules);
		// The theme was loaded before the preview, so release must leave it loaded.
		preview.releasePreview();
		assertTrue(mTheme.resourcesAreLoaded());
	}
}
