/*
 * Parses a single theme's XML, from a resource or a string, into an id, product id, points price,
 * title, description and a map from bitmap ids to drawable names, then decodes those drawables
 * scaled on request. performParsing requires the first start tag to be "arttheme" with an id.
 * Every later tag other than bitmap, title or description goes to the readCustomTag hook, and
 * getRequiredCustomTags lets subclasses demand tags, so subclasses add elements without changing
 * the loop. Results reach the fields only after all checks pass. loadBitmap resolves an id through
 * getBitmapResource and leaves decoding to BitmapScaler.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BasicThemeReader implements ThemeReader {

	private static final String TAG = "BasicThemeReader";

	private String mThemeId;
	private String mProductId;
	private String mTitle, mDescription;
	private HashMap<String, String> mBitmaps;
	/**
	 * Stays 0 when pointsPrice is absent, and a later read without the attribute keeps the
	 * previous value.
	 */
	private int mPointsPrice;

	public BasicThemeReader() {
	}

	/**
	 * Subclasses return a fresh mutable list, since the parser removes each name as it is read and
	 * reports whatever remains as missing. Null means no tags are required.
	 */
	protected ArrayList<String> getRequiredCustomTags() {
		return null;
	}

	/**
	 * Called for each non-built-in tag after the root; a non-null return becomes the
	 * ParseException message.
	 */
	protected String readCustomTag(XmlPullParser parser) {
		return null;
	}

	private void performParsing(XmlPullParser parser) {
		HashMap<String, String> bitmaps = new HashMap<String, String>();
		ArrayList<String> requiredTags = getRequiredCustomTags();
		String themeId = null, productId = null, title = null, description = null, pointsPriceStr = null;
		boolean arttheme_reached = false;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					// The first start tag decides: if it is not arttheme, the loop stops with the
					// flag false and the result is "root tag not found". A root without an id sets
					// the flag before breaking, so the later id check reports it instead.
					if (arttheme_reached || tagName.equals("arttheme")) {
						if (tagName.equals("arttheme")) {
							themeId = parser.getAttributeValue(null, "id");
							if (themeId == null) {
								arttheme_reached = true; //root tag without id, stop parsing
								break;
							}
							productId = parser.getAttributeValue(null, "productId");
							pointsPriceStr = parser.getAttributeValue(null, "pointsPrice");
							arttheme_reached = true;
						} else {
						if (tagName.equals("bitmap")) {
							String id = parser.getAttributeValue(null, "id");
							if (id == null) {
								throw new ParseException("no bitmap id specified");
							}
							String res = parser.getAttributeValue(null, "resource");
							if (res == null) {
								throw new ParseException("no bitmap resource specified");
							}
							// A later bitmap tag with the same id replaces the earlier entry.
							bitmaps.put(id, res);
						} else if (tagName.equals("title")) {
							title = parser.nextText();
						} else if (tagName.equals("description")) {
							description = parser.nextText();
						} else {
							String res = readCustomTag(parser);
							if (res != null) {
								throw new ParseException(res);
							}
							// A custom tag counts as present only after readCustomTag has accepted
							// it.
							if (requiredTags != null) {
								requiredTags.remove(tagName);
							}
						}
						}
					} else {
						// first tag is not the root tag "arttheme"
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new ParseException("xml parse failed");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParseException("xml parse failed, io error");
		}
		if (!arttheme_reached) { 
			throw new ParseException("root tag not found");
		}
		if (TextUtils.isEmpty(themeId)) {
			throw new ParseException("no theme id specified");
		}
		if (requiredTags != null && !requiredTags.isEmpty()) {
			throw new ParseException("required tags are missing: "+requiredTags.toString());
		}
		// A present but non-numeric price, for example "ten", fails the whole read.
		if (pointsPriceStr != null) {
			try {
				mPointsPrice = Integer.valueOf(pointsPriceStr);
			} catch (NumberFormatException e) {
				throw new ParseException("pointsPrice must be a numeric value");
			}
		}
		mThemeId = themeId;
		mProductId = productId;
		mTitle = title;
		mDescription = description;
		mBitmaps = bitmaps;
	}

	/**
	 * Declared final, so subclasses hook in only through the two protected methods.
	 */
	@Override
	public final void read(Context context, int xmlResId) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			performParsing(parser);
		} finally {
			parser.close();
		}
	}

	@Override
	public final void read(String xmlData) {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xmlData));
			performParsing(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new ParseException("xml parse failed");
		}
	}

	/**
	 * Returns 0 for an unknown id, before any read, for an empty resource name, or when the
	 * drawable name does not exist in the package.
	 */
	@Override
	public int getBitmapResource(Context context, String id) {
		if (mBitmaps == null) {
			return 0;
		}
		String resString = mBitmaps.get(id); 
		if (TextUtils.isEmpty(resString)) {
			return 0;
		}
		return context.getResources().getIdentifier(resString, "drawable", context.getPackageName());
	}

	@Override
	public Bitmap loadBitmap(Context context, ScaleRules scaleRules, String bmId) {
		return loadBitmap(context, scaleRules, bmId, null);
	}

	/**
	 * A missing bitmap returns null before the rules are checked, so null rules are an error only
	 * when the bitmap exists. The optional array goes to BitmapScaler, and AnalogClockThemeReader
	 * reads the chosen factor back from its first slot.
	 */
	@Override
	public Bitmap loadBitmap(Context context, ScaleRules scaleRules, String bmId, float[] scaleFactor) {
		int bitmapRes = getBitmapResource(context, bmId);
		if (bitmapRes == 0) {
			return null;
		}
		if (scaleRules == null) {
			throw new RuntimeException("["+mThemeId+"] null scale rules passed!");
		}
		return BitmapScaler.decodeWithScaleRules(context.getResources(), bitmapRes, scaleRules, scaleFactor);
	}

	/**
	 * Same lookup as the rules variant, but a missing bitmap is logged before null is returned.
	 */
	@Override
	public Bitmap loadBitmap(Context context, float fixedScaleFactor, String bmId) {
		int bitmapRes = getBitmapResource(context, bmId);
		if (bitmapRes == 0) {
			Log.d(TAG, "warning! bitmap \""+bmId+"\" not found, loading failed.");
			return null;
		}
		return BitmapScaler.decodeToScaleFactor(context.getResources(), bitmapRes, fixedScaleFactor);
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public String getProductId() {
		return mProductId;
	}

	@Override
	public String getThemeId() {
		return mThemeId;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public int getVirtualPrice() {
		return mPointsPrice;
	}

}
