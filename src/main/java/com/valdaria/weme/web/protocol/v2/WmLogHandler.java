/*
 * Writes a message from the web page to the debug log under its own tag and always reports
 * success.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.web.v2.WmWebView;

public class WmLogHandler extends WmWebAppProtocolHandler {
	
	private static final String TAG = "WebAppLog";

	@Override
	protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
		String logMessage = webUri.getQueryParameter("message");
		
		// The message is logged as given, including when the parameter is missing.
		WmLog.d(TAG, logMessage);
		
		return new ResponseData(WmError.getSuccessResult(DOMAIN));
	}
}
