/*
 * Stand-in for the GameAnalytics analytics and campaign SDK (outside code). The real SDK sends what
 * the app traces to the analytics service; this one keeps each call it accepts, in order, as a line
 * of text (getTracedEvents), so a test can read what reached it. Nothing is accepted before
 * initializeSdk. A campaign is shown as a plain dialog naming its ad space; its listener hears when
 * it shows and closes, and about missions the campaign service reports as completed
 * (completeMissions, which a test calls in place of that service).
 */
package com.pridalio.android.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameAnalytics {
	public static final int S_SUCCESS = 0;
	public static final int E_NOT_INITIALIZED = 1;
	public static final int E_INVALID_PARAMS = 2;

	public interface CampaignListener {
		void onCampaignVisibilityChanged(String adspaceName, boolean show);

		void onMissionComplete(List<String> missionList);
	}

	private static String sAppKey;
	private static String sDeviceId;
	private static String sUserId;
	private static Intent sPushIntent;
	private static CampaignListener sCampaignListener;
	private static final List<String> sTraced = new ArrayList<String>();

	public static synchronized int initializeSdk(Context context, String appKey, String appVersion) {
		if (context == null || appKey == null || appKey.length() == 0) {
			return E_INVALID_PARAMS;
		}
		SharedPreferences pref = context.getSharedPreferences("game_analytics", Context.MODE_PRIVATE);
		String deviceId = pref.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			pref.edit().putString("deviceId", deviceId).commit();
		}
		sDeviceId = deviceId;
		sAppKey = appKey;
		return trace("initializeSdk " + appKey + " " + appVersion);
	}

	public static int tracePurchase(String itemName, float cost, float realCost, String currency, int level) {
		return trace("tracePurchase " + itemName + " " + cost + " " + realCost + " " + currency + " " + level);
	}

	public static int traceMoneyAcquisition(String usageCode, String type, double amount, int level) {
		return trace("traceMoneyAcquisition " + usageCode + " " + type + " " + amount + " " + level);
	}

	public static int traceMoneyConsumption(String usageCode, String type, double amount, int level) {
		return trace("traceMoneyConsumption " + usageCode + " " + type + " " + amount + " " + level);
	}

	public static int setLevel(int level) {
		return trace("setLevel " + level);
	}

	public static int setFriendCount(int friendCount) {
		return trace("setFriendCount " + friendCount);
	}

	public static int traceEvent(String eventType, String eventCode, String param1, String param2, double value, int level) {
		return trace("traceEvent " + eventType + " " + eventCode + " " + param1 + " " + param2 + " " + value + " " + level);
	}

	public static int launchPromotionPage(Activity activity) {
		return trace("launchPromotionPage " + activity.getClass().getName());
	}

	public static synchronized int setUserId(String userId) {
		int result = trace("setUserId " + userId);
		if (result == S_SUCCESS) {
			sUserId = userId;
		}
		return result;
	}

	public static synchronized int showCampaign(Activity activity, final String adspaceName, final CampaignListener listener) {
		int result = trace("showCampaign " + adspaceName);
		if (result != S_SUCCESS) {
			return result;
		}
		sCampaignListener = listener;
		Dialog campaign = new Dialog(activity);
		TextView view = new TextView(activity);
		view.setText(adspaceName);
		campaign.setContentView(view);
		campaign.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				listener.onCampaignVisibilityChanged(adspaceName, true);
			}
		});
		campaign.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onCampaignVisibilityChanged(adspaceName, false);
			}
		});
		campaign.show();
		return S_SUCCESS;
	}

	public static void completeMissions(final List<String> missionList) {
		final CampaignListener listener;
		synchronized (GameAnalytics.class) {
			listener = sCampaignListener;
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onMissionComplete(missionList);
				}
			});
		}
	}

	public static synchronized String getDeviceInfo(String key) {
		if ("deviceId".equals(key)) {
			return sDeviceId;
		}
		if ("campaignUserId".equals(key)) {
			return sUserId;
		}
		return null;
	}

	public static synchronized Intent getPushIntent() {
		return sPushIntent;
	}

	public static synchronized void setPushIntent(Intent intent) {
		sPushIntent = intent;
	}

	public static synchronized List<String> getTracedEvents() {
		return new ArrayList<String>(sTraced);
	}

	private static synchronized int trace(String event) {
		if (sAppKey == null) {
			return E_NOT_INITIALIZED;
		}
		sTraced.add(event);
		return S_SUCCESS;
	}
}
