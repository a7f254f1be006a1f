/*
 * Base class for the web protocol handlers. The final handle method runs a subclass's
 * handleInternal, then turns its result into a "javascript:" callback string for the page. It also
 * turns any exception into a fixed error result. A static listener list can be changed from any
 * thread.
 */
package com.valdaria.weme.web.protocol.v2;

import android.net.Uri;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.StringUtil;
import com.valdaria.weme.web.v2.WmWebView;

import java.util.ArrayList;
import java.util.List;

public abstract class WmWebAppProtocolHandler {
	protected static final String DOMAIN = "WebAppProtocol";
	private static final String TAG = "WebAppProtocolHandler";
	/**
	 * Shared by all handler subclasses; add and remove lock on the list itself so concurrent
	 * changes don't corrupt it.
	 */
	private static final List<WebAppProtocolHandleListener> listenerList = new ArrayList<WebAppProtocolHandleListener>();
	
	public final ResponseData handle(WmWebView webView, Uri webUri) {
		
		ResponseData rsp;
		
		try {
			rsp = handleInternal(webView, webUri);
			
			// With callback=done and a String response "[true]", the script becomes
			// "javascript:done(<code>,[true])"; with no callback the script stays null.
			String callbackFunction = webUri.getQueryParameter("callback");
			String javaScript = null;
			
			if (callbackFunction != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("javascript:");
				sb.append(callbackFunction);
				sb.append("(");
				
				//resultCode
				sb.append(rsp.getResult().getCode());
				
				Object response = rsp.getResponse();
				
				if (response != null) {
					// Each array entry is encoded and wrapped in double quotes, giving one string
					// argument per entry.
					if (response instanceof String[]) {
						for (String parameter : (String[]) response) {
							sb.append(",");
							sb.append("\"");
							sb.append(StringUtil.getDefaultEncodingString(parameter));
							sb.append("\"");
						}
					} else if (response instanceof String) {
						sb.append(",");
						sb.append(response);
					} else {
						sb.append(",");
						sb.append(response.toString());
					}
				}
				
				sb.append(")");
				javaScript = sb.toString();
			} else {
				WmLog.d(TAG, "callback function is not exist");
			}
			
			WmLog.d(TAG, "return javaScript: " + javaScript);
			
			// The handler's own response is replaced by the script, so callers receive only the
			// result code and the script.
			rsp = new ResponseData(rsp.getResult(), javaScript);
			
		} catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
			rsp = new ResponseData(WmError.getResult(DOMAIN, 268435458));
		}
		
		return rsp;
	}
	
	public static void addWebAppProtocolHandleListener(WebAppProtocolHandleListener listener) {
		synchronized (listenerList) {
			listenerList.add(listener);
		}
	}
	
	public static void removeWebAppProtocolHandleListener(WebAppProtocolHandleListener listener) {
		synchronized (listenerList) {
			listenerList.remove(listener);
		}
	}
	
	protected abstract ResponseData handleInternal(WmWebView webView, Uri webUri);
	
	public interface WebAppProtocolHandleListener {
		public void onHandle(ResponseData responseData);
	}
}
