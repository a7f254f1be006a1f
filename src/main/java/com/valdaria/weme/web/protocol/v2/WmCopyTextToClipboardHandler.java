/*
 * Copies the query's text parameter to the device clipboard and always reports success; the same
 * string is passed for both text arguments.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.DeviceUtil;
import com.valdaria.weme.web.v2.WmWebView;

public class WmCopyTextToClipboardHandler extends WmWebAppProtocolHandler {

	@Override
	protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
		String text = webUri.getQueryParameter("text");
		DeviceUtil.setClipboardText(webView.getContext(), text, text);
		
		return new ResponseData(WmError.getSuccessResult(DOMAIN));
	}
}
