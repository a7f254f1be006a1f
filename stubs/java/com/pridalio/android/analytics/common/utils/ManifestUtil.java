/*
 * Stand-in for the analytics SDK's manifest helper: the app's icon and name as its manifest
 * declares them.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;

public class ManifestUtil {
    public static int GetApplicationIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getDefaultAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
