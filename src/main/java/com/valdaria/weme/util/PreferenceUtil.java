/*
 * Reads and writes single string and boolean values in a named, app-private shared-preferences
 * file, which is opened by name on every call.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {

	private PreferenceUtil() {
	}

	private static SharedPreferences getPreferences(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String prefName, String key) {
		// Gives null when the key has never been set.
		return getPreferences(context, prefName).getString(key, null);
	}

	public static void setString(Context context, String prefName, String key, String value) {
		// commit writes synchronously, so the caller blocks until the file is written; its success
		// result is ignored.
		getPreferences(context, prefName).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String prefName, String key, boolean defaultValue) {
		return getPreferences(context, prefName).getBoolean(key, defaultValue);
	}

	public static void setBoolean(Context context, String prefName, String key, boolean value) {
		// Same synchronous commit as setString, for booleans.
		getPreferences(context, prefName).edit().putBoolean(key, value).commit();
	}
}
