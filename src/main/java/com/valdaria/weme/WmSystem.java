package com.valdaria.weme;

import android.content.Context;

import com.valdaria.weme.util.PreferenceUtil;

import java.util.UUID;

public final class WmSystem {
	private static final String PREFERENCE_NAME = "weme_system";
	private static final String KEY_DEVICE_KEY = "device_key";

	private WmSystem() {
	}

	/**
	 * A random key made on first use and kept in preferences, so it stays the same for this install.
	 */
	public static synchronized String getDeviceKey(Context context) {
		String deviceKey = PreferenceUtil.getString(context, PREFERENCE_NAME, KEY_DEVICE_KEY);
		if (deviceKey == null || deviceKey.length() == 0) {
			deviceKey = UUID.randomUUID().toString();
			PreferenceUtil.setString(context, PREFERENCE_NAME, KEY_DEVICE_KEY, deviceKey);
		}
		return deviceKey;
	}
}
