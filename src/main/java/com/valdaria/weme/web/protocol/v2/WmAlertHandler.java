/*
 * Shows a native alert built from the page's query parameters and blocks the calling thread until
 * the user picks a button. Each click listener stores its zero-based index in the shared MutexLock
 * and unlocks it. lock() then stops waiting, and getData reads the index back as the response.
 */
package com.valdaria.weme.web.protocol.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.ui.DialogManager;
import com.valdaria.weme.util.MutexLock;
import com.valdaria.weme.web.v2.WmWebView;

public class WmAlertHandler extends WmWebAppProtocolHandler {
	
	private static final String TAG = "AlertHandler";

	@Override
	protected ResponseData handleInternal(final WmWebView webView, Uri webUri) {
		String message = webUri.getQueryParameter("message");
		// A missing or non-numeric count throws NumberFormatException, and a negative one makes
		// the array allocation throw; handle in WmWebAppProtocolHandler turns either into its
		// error result.
		int numOfButtons = Integer.parseInt(webUri.getQueryParameter("numOfButtons"));
		
		WmLog.d(TAG, "message: " + message);
		WmLog.d(TAG, "numOfButtons: " + numOfButtons);
		
		String [] buttonNames = new String[numOfButtons];
		// Query names are one-based (button1..buttonN) but the array is zero-based, so button1
		// lands in index 0.
		for (int i = 1; i <= numOfButtons; i++) {
			buttonNames[i-1] = webUri.getQueryParameter("button" + i);
			WmLog.d(TAG, "buttonName: " + buttonNames[i-1]);
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(webView.getContext());
		
		final MutexLock lock = MutexLock.createLock();
		
		if(numOfButtons == 1) {
			alert.setMessage(message);
			alert.setPositiveButton(buttonNames[0], new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WmLog.d(TAG, "onClick: " + which);
					lock.setData("SELECTED_BUTTON_INDEX","0");
					lock.unlock();
					dialog.dismiss();

				}
			});
		} else if (numOfButtons == 2) {
			alert.setMessage(message);

			alert.setPositiveButton(buttonNames[0], new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WmLog.d(TAG, "onClick: " + which);
					lock.setData("SELECTED_BUTTON_INDEX", "0");
					lock.unlock();
					dialog.dismiss();

				}
			});
			
			// With two buttons the positive one reports "0" and the negative one "1", following
			// their order in the query.
			alert.setNegativeButton(buttonNames[1], new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WmLog.d(TAG, "onClick: " + which);
					lock.setData("SELECTED_BUTTON_INDEX", "1");
					lock.unlock();
					dialog.dismiss();

				}
			});
		} else if (numOfButtons >= 3) {
			alert.setTitle(message);
			// Three or more names become a single-choice list with nothing preselected (-1); which
			// is the tapped row, so tapping the third entry stores "2".
			alert.setSingleChoiceItems(buttonNames, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WmLog.d(TAG, "onClick: " + which);
					lock.setData("SELECTED_BUTTON_INDEX", Integer.toString(which));
					lock.unlock();
					dialog.dismiss();

				}
			});
		} 
		
		// Closing the dialog without a listener would leave lock() below waiting, so the dialog
		// cannot be dismissed another way.
		alert.setCancelable(false);
		// With no button there is nothing to select, so no dialog is shown and nothing blocks.
		if (numOfButtons > 0) {
			DialogManager.showAlertDialog(alert);
			
			// block until a button is selected
			lock.lock();
		}
		
		// The index is a bare string such as "1", which handle appends unquoted, so the callback
		// receives a number.
		String selectedButtonIndex = (String) lock.getData("SELECTED_BUTTON_INDEX");
		
		return new ResponseData(WmError.getSuccessResult(DOMAIN), selectedButtonIndex);
	}
}
