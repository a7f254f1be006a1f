/*
 * Launches the app for the given URL scheme, falling back to opening the market URL when no app is
 * launched.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;
import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.web.v2.WmWebView;

public class WmLaunchAppHandler extends WmWebAppProtocolHandler {

	@Override	
	protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
		String urlScheme = webUri.getQueryParameter("urlScheme");
		String marketUrl = webUri.getQueryParameter("marketUrl");
		ResponseData rsp;
		
		// A missing or empty scheme returns the same error code that WmWebAppProtocolHandler uses
		// for exceptions.
		if (TextUtils.isEmpty(urlScheme)) {
			rsp = new ResponseData(WmError.getResult(DOMAIN, 268435458));
		} else {
			boolean isExistApp =  AppUtil.launchApp(webView.getContext(), urlScheme);
			
			// Without a launched app and without a market URL the call fails. With a market URL it
			// reports success after only opening the market page.
			if (!isExistApp) {
				if (TextUtils.isEmpty(marketUrl)) {
					rsp = new ResponseData(WmError.getResult(DOMAIN, 268435458));
					return rsp;
				} else {
					AppUtil.launchViewer(webView.getContext(), marketUrl);
				}
			}
			
			rsp = new ResponseData(WmError.getSuccessResult(DOMAIN));
		}
		
		return rsp;
	}
}
