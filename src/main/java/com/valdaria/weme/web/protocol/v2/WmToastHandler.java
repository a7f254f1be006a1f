/*
 * Shows the query's message as a short toast and reports success without waiting for it to appear.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;
import android.widget.Toast;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.web.v2.WmWebView;

public class WmToastHandler extends WmWebAppProtocolHandler {
	
	@Override
	protected ResponseData handleInternal(final WmWebView webView, Uri webUri) {
		
		final String toastMessage = webUri.getQueryParameter("message");
		
		// The toast is posted to the UI thread, so handle returns before it is shown.
		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Toast.makeText(webView.getContext(), toastMessage, Toast.LENGTH_SHORT).show();
			}
		});
		
		return new ResponseData(WmError.getSuccessResult(DOMAIN));
	}
}
