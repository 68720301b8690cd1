package com.brilevan.recommendedappslib;

import android.graphics.Bitmap;

import com.brilevan.recommendedappslib.RecommendedAppsXmlFileParser.RecommendedAppsParseException;

/**
 * One entry of the recommended apps list. The icon is named by a drawable resource or a file; the
 * caller that has a context decodes it into iconBitmap.
 */
public class RecommendedApp {

	public String iconResource;
	public String iconFile;
	public String name;
	public String description;
	public String link;
	/**
	 * Null until the caller decodes it, and stays null when decoding gives null.
	 */
	public Bitmap iconBitmap;

	/**
	 * @throws RecommendedAppsParseException when the entry has no name, no link or no icon
	 */
	public static RecommendedApp create(String iconResource, String iconFile, String name, String description, String link)
		throws RecommendedAppsParseException
	{
		// Description is optional; a name, a link and at least one icon source are required.
		if (name == null || link == null) {
			throw new RecommendedAppsParseException("app entry needs a name and a link");
		}
		if (iconResource == null && iconFile == null) {
			throw new RecommendedAppsParseException("no icon specified for app " + name);
		}
		RecommendedApp app = new RecommendedApp();
		app.iconResource = iconResource;
		app.iconFile = iconFile;
		app.name = name;
		app.description = description;
		app.link = link;
		return app;
	}

	/**
	 * Private, so every instance has passed the checks in create.
	 */
	private RecommendedApp() { }

}
