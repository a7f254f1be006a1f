/*
 * Finds resource ids by name and type in the app's own package, and inflates layouts looked up
 * that way.
 */
package com.valdaria.weme.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ResourceUtil {

	private ResourceUtil() {
	}

	public static int getResourceId(Context context, String name, String type) {
		// Returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View getLayout(Context context, String name) {
		// Inflates with no parent, so layout parameters on the XML root are not applied.
		return getLayout(context, name, null, false);
	}

	public static View getLayout(Context context, String name, ViewGroup parent, boolean attachToRoot) {
		return LayoutInflater.from(context).inflate(getResourceId(context, name, "layout"), parent, attachToRoot);
	}
}
