/*
 * Opens the market URL from the query through AppUtil.launchViewer, or returns an error result
 * when that URL is absent.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;
import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.web.v2.WmWebView;

public class WmLaunchMarketHandler extends WmWebAppProtocolHandler {

	@Override	
	protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
		String marketUrl = webUri.getQueryParameter("marketUrl");
		ResponseData rsp;
		
		// Null and empty strings both count as absent here, giving the shared error code instead
		// of a launch.
		if (TextUtils.isEmpty(marketUrl)) {
			rsp = new ResponseData(WmError.getResult(DOMAIN, 268435458));
		} else {
			AppUtil.launchViewer(webView.getContext(), marketUrl);
			rsp = new ResponseData(WmError.getSuccessResult(DOMAIN));
		}
		
		return rsp;
	}
}
