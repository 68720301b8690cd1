/*
 * Extends the basic theme reader to parse three clock-hand tags, each giving a source rectangle
 * (x1, y1, x2, y2) and a pivot point (xCenter, yCenter), and then cuts the hand images out of one
 * shared "hands" bitmap. While parsing, the base class passes each tag it does not know to
 * readCustomTag, which stores the six ints for the matching hand. Because getRequiredCustomTags
 * lists all three tags, the base parser fails if any hand is missing. After a successful read,
 * createBitmaps loads "dial" and "hands" at one scale factor and fills a four-slot bitmap array
 * (dial, hour, minute, second) and a three-slot centre array.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AnalogClockThemeReader extends BasicThemeReader {

	private static final String TAG="AnalogClockThemeReader";

	/**
	 * Each array holds {x1, y1, x2, y2, xCenter, yCenter} in unscaled theme coordinates and stays
	 * null until its tag has been read.
	 */
	private int[] mHourRectAndCenter;
	private int[] mMinuteRectAndCenter;
	private int[] mSecondRectAndCenter;

	/**
	 * Returns an error message, which the base parser throws as a ParseException, or null. Tags
	 * other than the three hands are accepted with no effect. A hand tag with missing or
	 * non-numeric attributes yields, for example, "hour-hand hand rectangle not defined".
	 */
	@Override
	protected String readCustomTag(XmlPullParser parser) {
		String res = null;
		String tagName = parser.getName();
		int[] rectAndCenter = null;
		if (tagName.equals("hour-hand") || tagName.equals("minute-hand") || tagName.equals("second-hand")) {
			rectAndCenter = readClockHandAttributes(parser);
			if (rectAndCenter == null) {
				res = tagName+" hand rectangle not defined";
			}
		}
		if (res != null) {
			return res;
		}
		if (rectAndCenter != null) {
			if (tagName.equals("hour-hand")) {
				mHourRectAndCenter = rectAndCenter;
			} else if (tagName.equals("minute-hand")) {
				mMinuteRectAndCenter = rectAndCenter;
			} else if (tagName.equals("second-hand")) {
				mSecondRectAndCenter = rectAndCenter;
			}
		}
		return null;
	}

	/**
	 * Returns null if any of the six attributes is absent or not a base-10 int, so a hand is never
	 * stored half defined.
	 */
	private int[] readClockHandAttributes(XmlPullParser parser) {
		String x1Attr, x2Attr, y1Attr, y2Attr, xCenterAttr, yCenterAttr;
		x1Attr = parser.getAttributeValue(null, "x1");
		y1Attr = parser.getAttributeValue(null, "y1");
		x2Attr = parser.getAttributeValue(null, "x2");
		y2Attr = parser.getAttributeValue(null, "y2");
		xCenterAttr = parser.getAttributeValue(null, "xCenter");
		yCenterAttr = parser.getAttributeValue(null, "yCenter");
		if (x1Attr == null || y1Attr == null || x2Attr == null || y2Attr == null || xCenterAttr == null || yCenterAttr == null) {
			Log.d(TAG, "some required rect attributes are missing");
			return null;
		}
		int x1, x2, y1, y2, xCenter, yCenter;
		try {
			x1 = Integer.parseInt(x1Attr);
			y1 = Integer.parseInt(y1Attr);
			x2 = Integer.parseInt(x2Attr);
			y2 = Integer.parseInt(y2Attr);
			xCenter = Integer.parseInt(xCenterAttr);
			yCenter = Integer.parseInt(yCenterAttr);
		} catch (NumberFormatException e) {
			Log.d(TAG, "failed to parse int value");
			return null;
		}
		return new int[] {x1, y1, x2, y2, xCenter, yCenter};
	}

	/**
	 * Passing 0f as the fixed factor marks the rules path: the factor the rules choose for the
	 * dial is reused for the hands and coordinates.
	 */
	public void createBitmaps(Context context, ScaleRules scaleRules, Bitmap[] bm, Point[] centers) {
		createBitmapsInternal(context, scaleRules, 0f, bm, centers);
	}

	/**
	 * A 0f factor here, with null rules, reaches the exception in createBitmapsInternal.
	 */
	public void createBitmaps(Context context, float scaleFactor, Bitmap[] bm, Point[] centers) {
		createBitmapsInternal(context, null, scaleFactor, bm, centers);
	}

	private void createBitmapsInternal(Context context, ScaleRules scaleRules, float fixedScaleFactor, Bitmap[] bm, Point[] centers) {
		if (bm == null || bm.length < 4) {
			throw new IllegalArgumentException("expecting Bitmap[4] as bitmaps array");
		}
		if (centers == null || centers.length < 3) {
			throw new IllegalArgumentException("expecting Point[3] as centers array");
		}
		float scaleFactor;
		Bitmap dialBitmap, handsBitmap;
		// Exactly one of rules or a non-zero factor must be given. On the rules path, loadBitmap
		// writes the chosen factor into scaleFactorNeeded[0]. The hands and all coordinates then
		// use that factor so they line up with the dial.
		if (scaleRules != null && fixedScaleFactor == 0f) {
			float[] scaleFactorNeeded = new float[1];
			dialBitmap = loadBitmap(context, scaleRules, "dial", scaleFactorNeeded);
			scaleFactor = scaleFactorNeeded[0];
		} else
		if (scaleRules == null && fixedScaleFactor != 0f) {
			scaleFactor = fixedScaleFactor;
			dialBitmap = loadBitmap(context, fixedScaleFactor, "dial");
		} else {
			throw new RuntimeException("both scaleFactor and rules can't be specified");
		}
		if (dialBitmap == null) {
			throw new RuntimeException("No dial bitmap found");
		}
		// The hands are always decoded with the fixed-factor overload, at the factor already
		// settled for the dial.
		handsBitmap = loadBitmap(context, scaleFactor, "hands");
		if (handsBitmap == null) {
			throw new RuntimeException("No hands bitmap found");
		}
		bm[0] = dialBitmap;
		int x, y, w, h;
		// Each value is scaled and then rounded half up by adding 0.5 before truncation; at scale
		// 1.5, x1=7 gives 10.5+0.5, which is 11. Width is the scaled difference, not the
		// difference of scaled ends: x1=7 and x2=20 give 13*1.5=19.5, which becomes 20.
		x = (int)(mHourRectAndCenter[0]*scaleFactor+0.5f);
		y = (int)(mHourRectAndCenter[1]*scaleFactor+0.5f);
		w = (int)((mHourRectAndCenter[2]-mHourRectAndCenter[0])*scaleFactor+0.5f);
		h = (int)((mHourRectAndCenter[3]-mHourRectAndCenter[1])*scaleFactor+0.5f);
		// When rounding pushes the bottom edge past the hands bitmap, the height is clipped so
		// createBitmap stays inside it; only the bottom edge is adjusted.
		if (y+h > handsBitmap.getHeight()) {
			Log.d(TAG, "WARNING! hands bitmap for theme "+getThemeId()+" has wrong coords for hour hand, cutting!");
			h=handsBitmap.getHeight()-y;
		}
		bm[1] = Bitmap.createBitmap(handsBitmap, x, y, w, h);
		x = (int)(mMinuteRectAndCenter[0]*scaleFactor+0.5f);
		y = (int)(mMinuteRectAndCenter[1]*scaleFactor+0.5f);
		w = (int)((mMinuteRectAndCenter[2]-mMinuteRectAndCenter[0])*scaleFactor+0.5f);
		h = (int)((mMinuteRectAndCenter[3]-mMinuteRectAndCenter[1])*scaleFactor+0.5f);
		if (y+h > handsBitmap.getHeight()) {
			Log.d(TAG, "WARNING! hands bitmap for theme "+getThemeId()+" has wrong coords for minute hand, cutting!");
			h=handsBitmap.getHeight()-y;
		}
		bm[2] = Bitmap.createBitmap(handsBitmap, x, y, w, h);
		x = (int)(mSecondRectAndCenter[0]*scaleFactor+0.5f);
		y = (int)(mSecondRectAndCenter[1]*scaleFactor+0.5f);
		w = (int)((mSecondRectAndCenter[2]-mSecondRectAndCenter[0])*scaleFactor+0.5f);
		h = (int)((mSecondRectAndCenter[3]-mSecondRectAndCenter[1])*scaleFactor+0.5f);
		if (y+h > handsBitmap.getHeight()) {
			Log.d(TAG, "WARNING! hands bitmap for theme "+getThemeId()+" has wrong coords for second hand, cutting!");
			h=handsBitmap.getHeight()-y;
		}
		bm[3] = Bitmap.createBitmap(handsBitmap, x, y, w, h);
		// Centres use the same scale and rounding as the rectangles, in hour, minute, second
		// order.
		centers[0] = new Point((int)(mHourRectAndCenter[4]*scaleFactor+0.5f), (int)(mHourRectAndCenter[5]*scaleFactor+0.5f));
		centers[1] = new Point((int)(mMinuteRectAndCenter[4]*scaleFactor+0.5f), (int)(mMinuteRectAndCenter[5]*scaleFactor+0.5f));
		centers[2] = new Point((int)(mSecondRectAndCenter[4]*scaleFactor+0.5f), (int)(mSecondRectAndCenter[5]*scaleFactor+0.5f));
	}

	/**
	 * A new list is built on every call because the base parser removes names from it as tags are
	 * seen.
	 */
	@Override
	protected ArrayList<String> getRequiredCustomTags() {
		ArrayList<String> tagList = new ArrayList<String>();
		tagList.add("hour-hand");
		tagList.add("minute-hand");
		tagList.add("second-hand");
		return tagList;
	}

	/**
	 * Returns the stored array itself, or null before a successful read.
	 */
	public int[] getHourRectAndCenter() {
		return mHourRectAndCenter;
	}

	public int[] getMinuteRectAndCenter() {
		return mMinuteRectAndCenter;
	}

	public int[] getSecondRectAndCenter() {
		return mSecondRectAndCenter;
	}

}
