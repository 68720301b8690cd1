/*
 * Robolectric test that clicks the About screen's email, website and privacy rows and its
 * report-error menu item, and checks the intent each one starts: email and error report go through
 * a chooser that wraps an ACTION_SENDTO mailto intent, and the privacy row starts an ACTION_VIEW
 * intent.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Intent;

import com.brilevan.clockrecommendedappslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Asserts that the intent is a chooser and returns the intent it wraps under EXTRA_INTENT.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void rowsAndMenuStartTheirIntents() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
		// setup() drives the activity through create, start and resume so that its views and
		// options menu exist before the clicks.
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// getNextStartedActivity takes the started intents in order, so each check reads the
		// intent from the click just before it.
		activity.findViewById(R.id.email_us).performClick();
		Intent email = chosen(shadow.getNextStartedActivity());
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:feedback@maker.example?subject=Happy Witch feedback", email.getDataString());

		activity.findViewById(R.id.visit_website).performClick();
		assertEquals("http://maker.example", shadow.getNextStartedActivity().getDataString());
		activity.findViewById(R.id.view_privacy).performClick();
		Intent privacy = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://vendor.example/privacy-policy.html", privacy.getDataString());

		shadow.clickMenuItem(R.id.action_report_error);
		Intent report = chosen(shadow.getNextStartedActivity());
		assertEquals(Intent.ACTION_SENDTO, report.getAction());
		// Only the prefix up to "body=" is compared, since the report text follows it.
		assertTrue(report.getDataString().startsWith("mailto:feedback@maker.example?subject=Happy Witch error report&body="));
	}
}
