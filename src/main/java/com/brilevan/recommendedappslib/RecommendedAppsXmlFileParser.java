package com.brilevan.recommendedappslib;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecommendedAppsXmlFileParser {
	
	/**
	 * Thrown when the XML input stream doesn't conform to the expected schema,
	 * with a self-explanatory description.
	 */
	public static class RecommendedAppsParseException extends Exception {
		public RecommendedAppsParseException(String msg) {
			super(msg);
		}
	}
	
	
	/**
	 * The intermediary object will store the results of the recommended apps
	 * parsing once successful.
	 */
	public static class ParsingResult {
		public List<RecommendedApp> appList;
		public int versionCode;
	}
	
	
	/**
	 * Reads an XML input stream and parses it, returning an intermediary
	 * object on success. The input stream will /not/ be closed by this method.
	 * 
	 * @param in the input stream containing XML-formatted recommended apps
	 * 
	 * @throws RecommendedAppsParseException when the XML input stream doesn't
	 *         conform the expected schema
	 *         
	 * @return {@code null} on XML-parser or I/O errors. In case of successful
	 *         parsing, will return an intermediary object containing all
	 *         parsed values.
	 */
	public static ParsingResult parse(InputStream in)
		throws RecommendedAppsParseException 
	{
		// A null stream is a caller error and is thrown, unlike parse failures, which return null.
		if (in == null) {
			throw new IllegalArgumentException("input stream argument is null");
		}
		
		ParsingResult result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser detect it from the XML declaration or default it.
			parser.setInput(in, null);
			
			int eventType = parser.getEventType();
			
			int versionCode = 0;
			List<RecommendedApp> list = null;
			
			// Tags other than "recommended-apps" and "app" are skipped, so extra elements in the
			// file do no harm.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					// If this tag appears more than once, the last versionCode read wins. Without
					// it versionCode stays 0.
					if ("recommended-apps".equals(tagName)) {
						String versionCodeStr = parser.getAttributeValue(null, "versionCode");
						// this makes this XML version check mandatory
						if (versionCodeStr == null)
							throw new RecommendedAppsParseException("no versionCode specified");
						// we'll catch the exception and throw our own
						try {
							versionCode = Integer.parseInt(versionCodeStr);
						} catch (NumberFormatException e) {
							throw new RecommendedAppsParseException("Failed to convert version code to integer");
						}
					}
					else if ("app".equals(tagName)) {
						
						// The list is created lazily, so a document with no "app" tags yields a
						// null appList rather than an empty one.
						if (list == null)
							list = new ArrayList<RecommendedApp>();
						
						// Missing attributes are passed on as null, and RecommendedApp.create
						// decides what to do with them.
						RecommendedApp app = RecommendedApp.create(
								parser.getAttributeValue(null, "iconResource"), 
								parser.getAttributeValue(null, "iconFile"), 
								parser.getAttributeValue(null, "name"), 
								parser.getAttributeValue(null, "description"), 
								parser.getAttributeValue(null, "link"));
						
						list.add(app);
					}
				} 
				eventType = parser.next();
			}
			
			// The result is built only after END_DOCUMENT, so a failure partway through never
			// returns a partial list.
			result = new ParsingResult();
			result.appList = list;
			result.versionCode = versionCode;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	
	private RecommendedAppsXmlFileParser() { }
	
}
