/*
 * Holds the identity fields given to initCGP as a process-wide singleton, together with a
 * free-form map of extra settings. initClient replaces the instance on each call, and every WmCGP
 * getter reads whichever instance is current.
 */
package com.valdaria.weme.cgpromotion;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.WmLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class WmCGPClient {

	private static final String TAG = "WmCGPCleint";

	/**
	 * Null until the first initClient; each call overwrites it, and nothing here synchronizes
	 * access.
	 */
	private static WmCGPClient client = null;

	public static WmCGPClient initClient(WmServerZone serverZone, String gameCode,
			String marketCode, String idp, String player) {
		WmLog.d(TAG, "initClient");
		client = new WmCGPClient(serverZone, gameCode, marketCode, idp, player);
		return client;
	}

	public static WmCGPClient getClient() {
		return client;
	}
	
	private WmServerZone serverZone;
	
	private String gameCode;
	
	private String marketCode;
	
	private String idp;
	
	private String player;
	
	private WmCGPClient(WmServerZone serverZone, String gameCode,
			String marketCode, String idp, String player) {
		this.serverZone = serverZone;
		this.gameCode = gameCode;
		this.marketCode = marketCode;
		this.idp = idp;
		this.player = player;
	}

	public WmServerZone getServerZone() {
		return this.serverZone;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getMarketCode() {
		return marketCode;
	}

	public String getIdp() {
		return idp;
	}

	public String getPlayer() {
		return player;
	}
	
	/**
	 * Insertion-ordered, so toString lists settings in the order they were first put; putting an
	 * existing name replaces its value but keeps its position.
	 */
	private final Map<String, Object> extraConfigurations = new LinkedHashMap<String, Object>();

	public void putConfiguration(String name, Object value) {
		this.extraConfigurations.put(name, value);
	}

	/**
	 * Returns null both for a missing name and for a name stored with a null value.
	 */
	public Object getConfiguration(String name) {
		return this.extraConfigurations.get(name);
	}
	
	@Override
	public String toString() {
		return "WmConfiguration [serverZone=" + serverZone + ", gameCode="
				+ gameCode + ", marketCode=" + marketCode + ", idp=" + idp
				+ ", player=" + player + ", extraConfigurations="
				+ extraConfigurations + "]";
	}
}
