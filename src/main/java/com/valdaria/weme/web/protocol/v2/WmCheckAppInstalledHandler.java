/*
 * Reports, for each URL scheme in the query, whether AppUtil finds a matching installed app, as a
 * JavaScript array literal.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.web.v2.WmWebView;

public class WmCheckAppInstalledHandler extends WmWebAppProtocolHandler {

	@Override
	protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
		// Schemes are read from urlScheme1..urlSchemeN; for two apps the result looks like
		// "[true,false]", and a count of 0 gives "[]", which handle appends unquoted.
		int numOfApps = Integer.parseInt(webUri.getQueryParameter("numOfApps"));
		StringBuilder responseParam = new StringBuilder();
		responseParam.append("["); 
		
		for (int i = 0; i < numOfApps; i++) {
			String appUrlScheme = webUri.getQueryParameter("urlScheme" + (i+1));
			boolean appInstalled = AppUtil.isInstalled(webView.getContext(), appUrlScheme);
			
			if (i>0) {
				responseParam.append(",");
			}
			responseParam.append(Boolean.toString(appInstalled));
		}
		responseParam.append("]");
		
		return new ResponseData(WmError.getSuccessResult(DOMAIN), responseParam.toString());
	}
}
