/*
 * Loads build settings from the app asset BuildConfs/BuildConfs.xml into a lazily created
 * singleton and serves them through getters. init walks the XML with a pull parser and copies each
 * known tag's Value attribute into a field; the AppStore tag also sets the static name read by
 * DzAppStoreZone. Until init runs, getters return empty strings or false.
 */
package com.sybenor.fk.main;

import com.valdaria.weme.WmCommonTypes;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DzBuildConfigManager {
	private static DzBuildConfigManager mInstance = null;
	private String mWmServerZone = "";
	private String mGateServerIP = "";
	private String mGameServerVersion = "";
	private String mAppStoreURL = "";
	private String mAppStoreName = "";
	private boolean mIsDemoVersion = false;
	private String mToastAppKey = "";
	private String mURIEncodeType = "";
	
	/**
	 * The store name is one static string shared by all constants, not held per constant.
	 */
	public enum DzAppStoreZone {
		DZ_APP_STOTRE_NONE,
		DZ_APP_STOTRE_GOOGLE,
		DZ_APP_STOTRE_NAVER;
		
		private static String mStoreName = "";
		
		public static String getName() {
			return mStoreName;
		}
		
		public static void setName(String storeName) {
			mStoreName = storeName;
		}
		
		/**
		 * Exact, case-sensitive match: "Google" gives DZ_APP_STOTRE_GOOGLE, "Naver" gives
		 * DZ_APP_STOTRE_NAVER, anything else, including the empty default, gives
		 * DZ_APP_STOTRE_NONE.
		 */
		public static DzAppStoreZone getType() {
			if (mStoreName.equals("Google")) {
				return DZ_APP_STOTRE_GOOGLE;
			}
			else if (mStoreName.equals("Naver")) {
				return DZ_APP_STOTRE_NAVER;
			}
			return DZ_APP_STOTRE_NONE;
		}
	};
	
	public static DzBuildConfigManager getInstance() {
		if (mInstance == null) {
			mInstance = new DzBuildConfigManager();
		}
        return mInstance;
	}
	
	public void init() {
		InputStream inputstream = null;
		// Any failure in opening or parsing is caught below and only printed, leaving fields at
		// their defaults or at values read before the failure.
		try {
			inputstream = MainActivity.getInstance().getApplicationContext().getResources().getAssets().open("BuildConfs/BuildConfs.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// input XML
			parser.setInput(inputstream, "UTF-8");

			// get parse event
			int parserEvent = parser.getEventType();

			// parsing
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String strTag;
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						strTag = parser.getName();
						// Tags match by name anywhere in the document; a tag seen twice keeps the
						// later Value.
						if (strTag.compareTo("WmServerZone") == 0) {
							mWmServerZone = parser.getAttributeValue(null, "Value");
						}
						if (strTag.compareTo("GateServerIP") == 0) {
							mGateServerIP = parser.getAttributeValue(null, "Value");
						}
						if (strTag.compareTo("GameServerVersion") == 0) {
							mGameServerVersion = parser.getAttributeValue(null, "Value");
						}
						if (strTag.compareTo("AppStoreURL") == 0) {
							mAppStoreURL = parser.getAttributeValue(null, "Value");
						}
						if (strTag.compareTo("AppStore") == 0) {
							mAppStoreName = parser.getAttributeValue(null, "Value");
							DzAppStoreZone.setName(parser.getAttributeValue(null, "Value"));
						}
						// Only the exact text "true" enables demo mode.
						if (strTag.compareTo("DemoVersion") == 0) {
							if (parser.getAttributeValue(null, "Value").equals("true"))
								mIsDemoVersion = true;
							else
								mIsDemoVersion = false;
						}
						if (strTag.compareTo("URIEncodeType") == 0) {
							mURIEncodeType = parser.getAttributeValue(null, "Value");
						}
						// The attribute only chooses a key literal: "true" selects the
						// distribution one, anything else the development one.
						if (strTag.compareTo("ToastAnalyticsDistribution") == 0) {
							if (parser.getAttributeValue(null, "Value").equals("true"))
								mToastAppKey = "YOUR_TOAST_APP_KEY_DISTRIBUTION";
							else
								mToastAppKey = "YOUR_TOAST_APP_KEY_DEVELOPMENT";
						}
						break;
					case XmlPullParser.END_TAG:
						strTag = parser.getName();
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed whether or not parsing succeeded; a close error is printed and ignored.
				if (inputstream != null) inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unmatched names, such as the empty default before init, fall back to KR_BETA.
	 */
	public WmCommonTypes.WmServerZone getWmServerZone() {
		if (mWmServerZone.compareTo("WM_SERVER_ZONE_KR_BETA") == 0)
			return WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA;
		else if (mWmServerZone.compareTo("WM_SERVER_ZONE_KR_REAL") == 0)
			return WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_REAL;
		else 
			return WmCommonTypes.WmServerZone.WM_SERVER_ZONE_KR_BETA;
	}
	
	public String getWmServerZoneName() {
		return mWmServerZone;
	}
	
	public String getGateServerIP() {
		return mGateServerIP;
	}
	
	public String getGameServerVersion() {
		return mGameServerVersion;
	}
	
	public String getAppStoreURL() {
		return mAppStoreURL;
	}
	
	public String getAppStoreName() {
		return mAppStoreName;
	}
	
	public boolean isDemoVersion() {
		return mIsDemoVersion;
	}
	
	public String getToastAnalyticsAppKey() {
		return mToastAppKey;
	}
	
	public String getURIEncodeType() {
		return mURIEncodeType;
	}
	
}
