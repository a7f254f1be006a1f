/*
 * Posts a task to the main looper; it is always queued, never run inline, even when called on the
 * main thread.
 */
package com.valdaria.weme.common;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadManager {

	private UiThreadManager() {
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
