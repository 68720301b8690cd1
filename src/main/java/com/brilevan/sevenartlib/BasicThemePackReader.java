/*
 * Reads a theme-pack description from an XML resource or an XML string and exposes its pack id,
 * group, localized texts, preview-frame flag and referenced theme resources. Both read overloads
 * hand a pull parser to performParsing. That method walks every start tag, collects values into
 * locals and copies them into the fields only after the pack id check passes, so a failed parse
 * leaves earlier fields untouched. Localized tags are chosen by tagLangMatchesCurrentLocale, and
 * theme references are resolved to xml resource ids by parseThemeResource. Failures surface as
 * ParseException.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BasicThemePackReader implements ThemePackReader {

	/**
	 * Null when the pack contains no themeref tags.
	 */
	private ArrayList<ThemeResource> mThemeResourceList;
	private String mPackId, mGroupId;
	private String mTitle, mDescription;
	private String mPrefsTitle, mPrefsDescription;
	private String mAuthorInfo;
	private boolean mShowPreviewFrameEnabled;

	@Override
	public String getAuthorInfo() {
		return mAuthorInfo;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public String getGroup() {
		return mGroupId;
	}

	@Override
	public String getPackId() {
		return mPackId;
	}

	@Override
	public String getPrefsDescription() {
		return mPrefsDescription;
	}

	@Override
	public String getPrefsTitle() {
		return mPrefsTitle;
	}

	@Override
	public List<ThemeResource> getThemeResourceList() {
		return mThemeResourceList;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean isShowPreviewFrameEnabled() {
		return mShowPreviewFrameEnabled;
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name in the calling package's xml resources; that
	 * case becomes an exception, so every returned entry carries a non-zero id.
	 */
	private ThemeResource parseThemeResource(Context context, String xmlResName) {
		ThemeResource res;
		if (TextUtils.isEmpty(xmlResName)) {
			throw new ParseException("no theme resource specified in themeref");
		}
		res = new ThemeResource();
		res.resId = context.getResources().getIdentifier(xmlResName, "xml", context.getPackageName());
		if (res.resId == 0) {
			throw new ParseException("xml resource \""+xmlResName+"\" not found");
		}
		return res;
	}

	/**
	 * Decides whether a localized tag's text should replace the value collected so far. A tag
	 * without lang is taken only while nothing is stored, so it acts as a fallback. A tag with
	 * lang is taken when the default locale string starts with it, so "de" matches "de_AT", and
	 * later matches overwrite earlier ones.
	 */
	private boolean tagLangMatchesCurrentLocale(XmlPullParser parser, String currVal) {
		String langAttr = parser.getAttributeValue(null, "lang");
		String currentLanguage = Locale.getDefault().toString();
		if (langAttr == null) {
			return currVal == null;
		} else {
			return currentLanguage.startsWith(langAttr);
		}
	}

	private void performParsing(Context context, XmlPullParser parser) {
		String packId = null, groupId = null, prefsTitle = null, prefsDesc = null, authorInfo = null, themeTitle=null, themeDesc=null, showPreviewFrameAttr = null;
		ArrayList<ThemeResource> resList = null;
		try {
			int eventType = parser.getEventType();
			// Tags are matched at any depth, not only under the root; unknown tags are skipped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equals("artthemepack")) {
						packId = parser.getAttributeValue(null, "id");
						groupId = parser.getAttributeValue(null, "group");
						showPreviewFrameAttr = parser.getAttributeValue(null, "showPreviewFrame");
					} else
					if (tagName.equals("themeref")) {
						ThemeResource res = parseThemeResource(context, parser.getAttributeValue(null, "resource"));
						if (resList == null) {
							resList = new ArrayList<ThemeResource>();
						}
						resList.add(res);
					} else if (tagName.equals("title")) {
						if (tagLangMatchesCurrentLocale(parser, themeTitle)) {
							themeTitle = parser.nextText();
						}
					} else if (tagName.equals("description")) {
						if (tagLangMatchesCurrentLocale(parser, themeDesc)) {
							themeDesc = parser.nextText();
						}
					} else if (tagName.equals("title-prefs")) {
						if (tagLangMatchesCurrentLocale(parser, prefsTitle)) {
							prefsTitle = parser.nextText();
						}
					} else if (tagName.equals("description-prefs")) {
						if (tagLangMatchesCurrentLocale(parser, prefsDesc)) {
							prefsDesc = parser.nextText();
						}
					} else if (tagName.equals("author-info")) {
						if (tagLangMatchesCurrentLocale(parser, authorInfo)) {
							authorInfo = parser.nextText();
						}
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
		if (TextUtils.isEmpty(packId)) {
			throw new ParseException("no pack id specified");
		}
		mPackId = packId;
		mGroupId = groupId;
		mTitle = themeTitle;
		mDescription = themeDesc;
		// Preference texts fall back to the theme title and description when their own tags are
		// absent.
		mPrefsTitle = prefsTitle != null ? prefsTitle : themeTitle;
		mPrefsDescription = prefsDesc != null ? prefsDesc : themeDesc;
		mAuthorInfo = authorInfo;
		mThemeResourceList = resList;
		// Defaults to true when the attribute is absent. Boolean.valueOf gives true only for
		// "true" in any letter case, so any other present value gives false.
		mShowPreviewFrameEnabled = showPreviewFrameAttr != null ? Boolean.valueOf(showPreviewFrameAttr).booleanValue() : true;
	}

	@Override
	public void read(Context context, int xmlResId) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		// The resource parser is closed in finally, even when parsing throws.
		XmlResourceParser parser = context.getResources().getXml(xmlResId); 
		try {
			performParsing(context, parser);
		} finally {
			parser.close();
		}
	}

	/**
	 * Unlike the resource overload, this one has no null check on context; context is only used
	 * when a themeref tag appears. Factory or setInput failures become ParseException.
	 */
	@Override
	public void read(Context context, String xmlData) {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xmlData));
			performParsing(context, parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new ParseException("xml parse failed");
		}	
	}

}
