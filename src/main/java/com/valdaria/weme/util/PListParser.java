package com.valdaria.weme.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.valdaria.weme.WmLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a plist XML resource (res/xml/&lt;name&gt;): dict becomes HashMap, array ArrayList,
 * string String, integer Long, true/false Boolean. root stays null when it cannot be read.
 */
public class PListParser {
	private static final String TAG = "PListParser";

	public Object root = null;

	public PListParser(Context context, String xmlName) {
		int id = ResourceUtil.getResourceId(context, xmlName, "xml");
		if (id == 0) {
			WmLog.e(TAG, "xml resource is not found: " + xmlName);
			return;
		}
		XmlResourceParser parser = context.getResources().getXml(id);
		try {
			if (nextStartTag(parser) && "plist".equals(parser.getName()) && nextStartTag(parser)) {
				root = parseValue(parser);
			}
		} catch (XmlPullParserException | IOException e) {
			WmLog.e(TAG, "parse " + xmlName + ": " + e.toString(), e);
			root = null;
		} finally {
			parser.close();
		}
	}

	/** Moves to the next start tag; false at an end tag or the end of the document. */
	private static boolean nextStartTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				return true;
			}
			if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
				return false;
			}
		}
	}

	/** Reads the value whose start tag is current; ends on its end tag. */
	private static Object parseValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		if ("dict".equals(name)) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			while (nextStartTag(parser)) {
				if (!"key".equals(parser.getName())) {
					throw new XmlPullParserException("key expected: " + parser.getPositionDescription());
				}
				String key = parser.nextText();
				if (!nextStartTag(parser)) {
					throw new XmlPullParserException("value expected for " + key);
				}
				dict.put(key, parseValue(parser));
			}
			return dict;
		} else if ("array".equals(name)) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (nextStartTag(parser)) {
				array.add(parseValue(parser));
			}
			return array;
		} else if ("string".equals(name)) {
			return parser.nextText();
		} else if ("integer".equals(name)) {
			return Long.valueOf(parser.nextText().trim());
		} else if ("true".equals(name) || "false".equals(name)) {
			parser.nextText();
			return Boolean.valueOf(name);
		}
		throw new XmlPullParserException("unknown plist element: " + name);
	}
}
