/*
 * Looks up the settings for one server zone in the bundled plist "wm_cgp_server_list", whose root
 * maps each zone name to a map of string settings; the getters read single keys from the chosen
 * zone's map.
 */
package com.valdaria.weme.cgpromotion;

import android.content.Context;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.PListParser;

import java.util.HashMap;

public final class WmCGPServerInfo {

	private static final String TAG = "WmCGPServerInfo";

	private HashMap<String, String> serverZoneInfoData = null;

	private WmCGPServerInfo(HashMap<String, String> serverZoneInfo) {
		this.serverZoneInfoData = serverZoneInfo;
	}

	public static WmCGPServerInfo getCGPServerInfoWithServerZone(Context context,
			WmServerZone serverZone) {

		WmLog.i(TAG, "getCGPServerInfoWithServerZone: " + serverZone);

		// The file is parsed again on every call; a null root gives null instead of an instance.
		PListParser parser = new PListParser(context, "wm_cgp_server_list");
		HashMap<String, Object> allServerZone = (HashMap) parser.root;

		return allServerZone != null ? new WmCGPServerInfo(
				(HashMap<String, String>) allServerZone.get(serverZone
						.getName())) : null;
	}

	public String getTonicUrl() {
		return this.serverZoneInfoData.get("weme_tonic");
	}

	public String getWemeEndingPopupOtherGamesView() {
		return this.serverZoneInfoData.get("weme_endingpopup_othergamesview");
	}
	
}
