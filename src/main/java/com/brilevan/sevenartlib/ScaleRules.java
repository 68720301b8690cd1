package com.brilevan.sevenartlib;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Ordered list of rules that decide how bitmaps are scaled; the first rule whose pattern matches a
 * resource name is used. A pattern is a resource name where "*" stands for any text.
 */
public class ScaleRules {

	public static class Rule {
		public final String pattern;
		public final float scaleX;
		public final float scaleY;
		public final boolean keepAspect;
		public final boolean fitWidth;
		public final boolean fitHeight;

		public Rule(String pattern, float scaleX, float scaleY, boolean keepAspect, boolean fitWidth, boolean fitHeight) {
			this.pattern = pattern;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.keepAspect = keepAspect;
			this.fitWidth = fitWidth;
			this.fitHeight = fitHeight;
		}

		public boolean matches(String resourceName) {
			// Text between stars is quoted literally and each star becomes ".*". matches needs the
			// whole name, so "bg_*" matches "bg_night" but not "my_bg_night".
			return resourceName.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
		}
	}

	private final ArrayList<Rule> mRules = new ArrayList<Rule>();

	public void add(String pattern, float scaleX, float scaleY, boolean keepAspect, boolean fitWidth, boolean fitHeight) {
		// Appended, so rules added earlier take precedence in find.
		mRules.add(new Rule(pattern, scaleX, scaleY, keepAspect, fitWidth, fitHeight));
	}

	/**
	 * Adds the rules of an XML resource: &lt;rule pattern scaleX scaleY keepAspect fitWidth
	 * fitHeight/&gt; tags, in document order.
	 */
	public void add(Resources res, int xmlResId) {
		XmlResourceParser parser = res.getXml(xmlResId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Tags of other names are skipped. scaleX and scaleY are required, since a missing
				// one makes Float.parseFloat throw. keepAspect defaults to true and the fit flags
				// to false.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("rule")) {
					add(parser.getAttributeValue(null, "pattern"),
							Float.parseFloat(parser.getAttributeValue(null, "scaleX")),
							Float.parseFloat(parser.getAttributeValue(null, "scaleY")),
							parser.getAttributeBooleanValue(null, "keepAspect", true),
							parser.getAttributeBooleanValue(null, "fitWidth", false),
							parser.getAttributeBooleanValue(null, "fitHeight", false));
				}
			}
		} catch (XmlPullParserException e) {
			// Parser and IO errors become unchecked IllegalArgumentException, so callers need not
			// declare them.
			throw new IllegalArgumentException("scale rules xml parse failed: " + e.getMessage());
		} catch (IOException e) {
			throw new IllegalArgumentException("scale rules xml parse failed, io error");
		} finally {
			parser.close();
		}
	}

	/**
	 * @return the first rule that matches the name, or null when none does
	 */
	public Rule find(String resourceName) {
		for (Rule rule : mRules) {
			if (rule.matches(resourceName)) {
				return rule;
			}
		}
		// With no matching rule, BitmapScaler keeps the bitmap's own size.
		return null;
	}
}
