/*
 * Checks whether the app's own manifest requests every permission in a list. It reads the
 * installed package info for this package with its requested permissions, then tests each name
 * against that array.
 */
package com.valdaria.weme.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdaria.weme.WmLog;

import java.util.Arrays;
import java.util.List;

public final class AndroidManifestUtil {
	private static final String TAG = "AndroidManifestUtil";

	private AndroidManifestUtil() {
	}

	/**
	 * True only when every permission is requested (uses-permission) in the app's manifest.
	 */
	public static boolean checkPermissions(Activity activity, List<String> permissions) {
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			// The platform leaves requestedPermissions null when the manifest requests nothing, so
			// only an empty list passes then.
			if (packageInfo.requestedPermissions == null) {
				return permissions.isEmpty();
			}
			List<String> requested = Arrays.asList(packageInfo.requestedPermissions);
			// Stops and logs at the first name that is not requested; an empty list reaches the
			// end and returns true.
			for (String permission : permissions) {
				if (!requested.contains(permission)) {
					WmLog.d(TAG, "checkPermissions: not declared: " + permission);
					return false;
				}
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			WmLog.e(TAG, e.toString(), e);
			return false;
		}
	}
}
