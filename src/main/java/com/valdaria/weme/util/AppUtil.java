package com.valdaria.weme.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class AppUtil {

	private AppUtil() {
	}

	/**
	 * True when an activity answers ACTION_VIEW of the URL scheme.
	 */
	public static boolean isInstalled(Context context, String urlScheme) {
		if (TextUtils.isEmpty(urlScheme)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/**
	 * Starts the app of the URL scheme if it is installed; false when it is not.
	 */
	public static boolean launchApp(Context context, String urlScheme) {
		if (!isInstalled(context, urlScheme)) {
			return false;
		}
		startView(context, urlScheme);
		return true;
	}

	public static void launchViewer(Context context, String url) {
		startView(context, url);
	}

	private static void startView(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
