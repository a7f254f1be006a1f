package com.valdaria.weme.web.v2;

import android.net.Uri;
import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.web.protocol.v2.WmAlertHandler;
import com.valdaria.weme.web.protocol.v2.WmCheckAppInstalledHandler;
import com.valdaria.weme.web.protocol.v2.WmCopyTextToClipboardHandler;
import com.valdaria.weme.web.protocol.v2.WmLaunchAppHandler;
import com.valdaria.weme.web.protocol.v2.WmLaunchMarketHandler;
import com.valdaria.weme.web.protocol.v2.WmLogHandler;
import com.valdaria.weme.web.protocol.v2.WmOpenBrowserHandler;
import com.valdaria.weme.web.protocol.v2.WmToastHandler;
import com.valdaria.weme.web.protocol.v2.WmWebAppProtocolHandler;

import java.util.HashMap;
import java.util.Map;

public class WmWebAppHandlerManager {
	private static final String TAG = "WebAppHandlerManager";

	public static final String SCHEME_WEME = "weme";

	private final Map<String, WmWebAppProtocolHandler> webAppProtocolHandlerList = new HashMap<String, WmWebAppProtocolHandler>();

	WmWebAppHandlerManager() {
		setWebAppProtocolHandler(SCHEME_WEME, "LaunchApp", new WmLaunchAppHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "LaunchMarket", new WmLaunchMarketHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "CheckAppInstalled", new WmCheckAppInstalledHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "OpenBrowser", new WmOpenBrowserHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "Alert", new WmAlertHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "Log", new WmLogHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "CopyTextToClipboard", new WmCopyTextToClipboardHandler());
		setWebAppProtocolHandler(SCHEME_WEME, "Toast", new WmToastHandler());
	}

	boolean handle(final WmWebView webView, final String url, final WebAppHandlerCallback callback) {
		WmLog.d(TAG, "handle: " + url);

		if (webView == null || TextUtils.isEmpty(url)) {
			return false;
		}

		final Uri webUri = Uri.parse(url);
		final String key = getKey(webUri.getScheme(), webUri.getAuthority());

		final WmWebAppProtocolHandler handler = webAppProtocolHandlerList.get(key);

		if (handler != null) {
			WmLog.d(TAG, "handle> Handler: " + handler);
			// The handler runs off the UI thread, and its result is passed back through
			// UiThreadManager so the callback can touch the WebView.
			ThreadPoolManager.run(new Runnable() {

				@Override
				public void run() {
					final ResponseData responseData = handler.handle(webView, webUri);
					
					UiThreadManager.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The response is cast to String, so a handler's response must be a
							// String or null, or this throws ClassCastException on the UI thread.
							callback.onHandle(responseData.getResult(), (String) responseData.getResponse());
							
						}
					});
				}
			});
		} else {
			WmLog.d(TAG, "handle> Handler is not exist: " + key);
			return false;
		}
		
		return true;
	}

	/**
	 * Null arguments are rejected with IllegalArgumentException before the map is touched.
	 */
	public void setWebAppProtocolHandler(String scheme, String authority, WmWebAppProtocolHandler handler) {
		if (scheme == null) {
			throw new IllegalArgumentException("scheme is null");
		}

		if (authority == null) {
			throw new IllegalArgumentException("authority is null");
		}

		if (handler == null) {
			throw new IllegalArgumentException("handler is null");
		}

		final String key = getKey(scheme, authority);
		WmLog.v(TAG, "setWebAppProtocolHandler(" + key + ")");
		synchronized (webAppProtocolHandlerList) {
			webAppProtocolHandlerList.put(key, handler);
		}
	}

	/**
	 * Removing a key that is not registered leaves the map unchanged.
	 */
	public void removeWebAppProtocolHandler(String scheme, String authority) {
		if (scheme == null) {
			throw new IllegalArgumentException("scheme is null");
		}

		if (authority == null) {
			throw new IllegalArgumentException("authority is null");
		}

		final String key = getKey(scheme, authority);
		WmLog.v(TAG, "removeWebAppProtocolHandler(" + key + ")");
		synchronized (webAppProtocolHandlerList) {
			webAppProtocolHandlerList.remove(key);
		}
	}

	private static String getKey(String scheme, String authority) {
		return (scheme + "://" + authority).toLowerCase();
	}
	
	/**
	 * Receives the handler's error result and a JavaScript string for the page, which may be null.
	 */
	public interface WebAppHandlerCallback {
		void onHandle(WmError result, String javascript);
	}
}
