package com.valdaria.weme.ui;

import android.app.AlertDialog;

import com.valdaria.weme.common.UiThreadManager;

public final class DialogManager {

	private DialogManager() {
	}

	/**
	 * Creates and shows the dialog on the UI thread.
	 */
	public static void showAlertDialog(final AlertDialog.Builder builder) {
		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}
}
