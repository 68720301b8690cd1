/*
 * Inflates every layout file found under src/main/res/layout with the app theme and walks each
 * view tree. Every ImageView must have a drawable, except the select_theme background, which is
 * exempt by its id.
 */
package com.brilevan.sevenartlib;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * Recursion goes depth first through each ViewGroup's children, so nested image views are
	 * checked too.
	 */
	private static void checkImages(String layout, View view) {
		// SelectThemeActivity decodes the select_theme background itself (checked in its test)
		if (view instanceof ImageView && view.getId() != R.id.background_img_view)
			assertNotNull(layout + ": image view without a drawable", ((ImageView) view).getDrawable());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				checkImages(layout, ((ViewGroup) view).getChildAt(i));
		}
	}

	@Test
	public void everyLayoutInflatesAndItsImagesHaveDrawables() {
		Application app = RuntimeEnvironment.getApplication();
		// The theme wrapper lets layouts that use theme attributes resolve them while inflating.
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
		// The path is relative to the working directory. list() gives null when the folder is
		// absent, so the test must run from the module directory.
		String[] files = new File("src/main/res/layout").list();
		assertTrue(files.length > 0);
		for (String file : files) {
			String name = file.replace(".xml", "");
			// The resource name is the file name without ".xml". A file with no matching layout
			// gets id 0 and fails at inflate.
			int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
			checkImages(name, inflater.inflate(id, null));
		}
	}
}
