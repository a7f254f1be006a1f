/*
 * Opens the query's url through AppUtil.launchViewer and reports success.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.web.v2.WmWebView;

public class WmOpenBrowserHandler extends WmWebAppProtocolHandler {

	@Override	
	protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
		String url = webUri.getQueryParameter("url");
		
		// The url is passed unchecked; any exception thrown here becomes the error result in
		// handle.
		AppUtil.launchViewer(webView.getContext(), url);
		
		return new ResponseData(WmError.getSuccessResult(DOMAIN));
	}
}
