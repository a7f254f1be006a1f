/*
 * Keeps a running launcher badge count in default shared preferences and broadcasts each new total
 * with this app's package and MainActivity class names.
 */
package com.sybenor.fk.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DzUtil {
	Context mContext = null;
	public final String SP_NAME_BADGE_COUNT = "badge_count";

	public DzUtil(Context context) {
		mContext = context;
	}	
	
	/**
	 * Stored with putLong, so reads must use getLong; commit writes synchronously.
	 */
	public void setValueSharedPreferences(String Name, int item) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(Name, item);
		editor.commit();
	}
	
	/**
	 * Returns 0 if the key is missing or the read throws; the long is cast to int.
	 */
	public int getValueSharedPreferences(String Name) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		long value = 0;
		try {
			value = pref.getLong(Name, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) value;
	}
	
	/**
	 * Zero resets the total, other values add to it: stored 3 plus 2 broadcasts and saves 5.
	 */
	public void setBadgeCount(int badgeCount) {
		int totalBadgeCount = getValueSharedPreferences(SP_NAME_BADGE_COUNT);
		
		if (badgeCount == 0)
			totalBadgeCount = 0;
		else
			totalBadgeCount += badgeCount;
		
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", "com.sybenor.fk.main");
		intent.putExtra("badge_count_class_name", "com.sybenor.fk.main.MainActivity");
		intent.putExtra("badge_count", totalBadgeCount);
		mContext.sendBroadcast(intent);
		setValueSharedPreferences(SP_NAME_BADGE_COUNT, totalBadgeCount);
	}
}
