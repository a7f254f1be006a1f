/*
 * Sets up a WmWebView and relays its WebViewClient and WebChromeClient callbacks to protected hook
 * methods, most of which do nothing, so a subclass changes behaviour by overriding hooks.
 * Navigation goes through shouldOverrideUrlLoading. It tries the weme protocol handlers of a
 * WmWebAppHandlerManager first, then opens mail, phone, map and market links through AppUtil, and
 * otherwise lets the WebView load the URL. File uploads span two calls: openFileChooser stores the
 * page's callback and starts a chooser activity. The hosting activity must then pass its
 * onActivityResult to this container so the chosen file reaches the page.
 */
package com.valdaria.weme.web.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.AppUtil;

public class WmWebViewContainer {
	private static final String TAG = "WebViewContainer";

	protected static final String BLANK_PAGE = "about:blank";
	/**
	 * Marks the chooser launched by openFileChooser so onActivityResult can tell its result apart.
	 */
	private static final int FILECHOOSER_REQ_CODE = 128951;

	protected final WebSettings webSettings;
	protected final WmWebView.WmWebViewClient webViewClient;
	protected final WebChromeClientImpl webChromeClient;
	protected final WmWebView webView;
	protected final Activity activity;
	/**
	 * Holds the one pending upload callback. A second openFileChooser call before a result
	 * overwrites it, and onActivityResult clears it after delivering.
	 */
	protected ValueCallback<Uri> uploadMessage = null;
	protected final WmWebAppHandlerManager webAppHandlerManager;

	public WmWebViewContainer(Activity activity, WmWebView webView) {
		this.activity = activity;
		this.webView = webView;
		// This is the view's own settings object, so the changes below apply to the view directly.
		this.webSettings = webView.getSettings();

		webView.setInitialScale(1);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setVerticalScrollbarOverlay(true);
		// With multiple windows enabled, pages that open a new window call onCreateWindow, whose
		// default here returns false, so no window is created.
		webView.getSettings().setSupportMultipleWindows(true);

		webSettings.setLoadsImagesAutomatically(true);
		// JavaScript must be on for page scripts to run and for the javascript strings loaded back
		// by handleWebAppProtocol to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webView.requestFocusFromTouch();
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// URL loading goes to the container, which handles the weme protocol and custom schemes; the
		// page hooks reach the container after the client's own handling.
		this.webViewClient = new WmWebView.WmWebViewClient(activity) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Does not call super, so the base client's intent launch is skipped and the
				// container's routing alone decides.
				return WmWebViewContainer.this.shouldOverrideUrlLoading((WmWebView) view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				WmWebViewContainer.this.doUpdateVisitedHistory((WmWebView) view, url, isReload);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				super.onFormResubmission(view, dontResend, resend);
				WmWebViewContainer.this.onFormResubmission((WmWebView) view, dontResend, resend);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				WmWebViewContainer.this.onLoadResource((WmWebView) view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				WmWebViewContainer.this.onPageFinished((WmWebView) view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// On API levels below 14 the super call runs shouldOverrideUrlLoading, which here
				// is the container routing above. That happens before the container's
				// onPageStarted hook.
				super.onPageStarted(view, url, favicon);
				WmWebViewContainer.this.onPageStarted((WmWebView) view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				WmWebViewContainer.this.onReceivedError((WmWebView) view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				WmWebViewContainer.this.onReceivedHttpAuthRequest((WmWebView) view, handler, host, realm);
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
				super.onReceivedLoginRequest(view, realm, account, args);
				WmWebViewContainer.this.onReceivedLoginRequest((WmWebView) view, realm, account, args);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				WmWebViewContainer.this.onReceivedSslError((WmWebView) view, handler, error);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
				WmWebViewContainer.this.onScaleChanged((WmWebView) view, oldScale, newScale);
			}

			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
				WmWebViewContainer.this.onTooManyRedirects((WmWebView) view, cancelMsg, continueMsg);
			}

			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				super.onUnhandledKeyEvent(view, event);
				WmWebViewContainer.this.onUnhandledKeyEvent((WmWebView) view, event);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				// Also skips super, leaving the decision to the container hook, which returns
				// false by default.
				return WmWebViewContainer.this.shouldOverrideKeyEvent(view, event);
			}
		};
		this.webChromeClient = new WebChromeClientImpl();
		this.webAppHandlerManager = new WmWebAppHandlerManager();
		// Replaces the WmWebViewClient that WmWebView's constructor installed.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);

		Log.d(TAG, "START");
		// Creates the cookie sync singleton for the activity's context; removeAllCookies does this
		// again before clearing.
		CookieSyncManager.createInstance(activity);

	}

	public WmWebViewContainer(Activity activity) {
		// Building the view from the activity gives WmWebView an Activity context, so its own
		// client could launch intents.
		this(activity, new WmWebView(activity));
	}

	public WmWebView getWebView() {
		return this.webView;
	}

	/**
	 * Does nothing unless the activity forwards its results here. It acts only on
	 * FILECHOOSER_REQ_CODE with a pending callback. The picked Uri is delivered on RESULT_OK with
	 * data, and null otherwise, so a cancelled pick still answers the page. The callback is then
	 * dropped so it is answered only once.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WmLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
		if (requestCode == FILECHOOSER_REQ_CODE) {
			if (uploadMessage != null) {
				Uri result = null;
				if (null != data && resultCode == Activity.RESULT_OK) {
					result = data.getData();
				}
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
	}

	/**
	 * Default hooks for WebChromeClientImpl; the empty ones ignore the event.
	 */
	protected void onCloseWindow(WebView window) {
	}

	/**
	 * Returning false leaves console messages to the WebView's own handling.
	 */
	protected boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return false;
	}

	/**
	 * Returning false creates no new window.
	 */
	protected boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return false;
	}

	protected void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdator) {
	}

	protected void onGeolocationPermissionsHidePrompt() {
	}

	protected void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	}

	/**
	 * Returning false lets the WebView show its own dialog. An override that returns true must
	 * confirm or cancel the JsResult itself.
	 */
	protected boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	protected boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return false;
	}

	protected boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}

	protected boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}

	protected boolean onJsTimeout() {
		return false;
	}

	protected void onProgressChanged(WebView view, int newProgress) {
	}

	protected void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	}

	protected void onReceivedIcon(WebView view, Bitmap icon) {
	}

	protected void onReceivedTitle(WebView view, String title) {
	}

	protected void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
	}

	protected void onRequestFocus(WebView view) {
	}

	protected void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
	}

	protected void onHideCustomView() {
	}

	/**
	 * Asks for any openable content of any MIME type through a system chooser, started for a
	 * result from the activity. The answer arrives in onActivityResult.
	 */
	protected void openFileChooser(ValueCallback<Uri> uploadMessage) {
		WmLog.d(TAG, "openFileChooser");
		this.uploadMessage = uploadMessage;
		Intent fileChooser = new Intent(Intent.ACTION_GET_CONTENT);
		fileChooser.addCategory(Intent.CATEGORY_OPENABLE);
		fileChooser.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(fileChooser, "File Chooser"), FILECHOOSER_REQ_CODE);
	}

	/**
	 * WebChromeClientImpl does not override this and the next two methods, so they return the base
	 * WebChromeClient behaviour.
	 */
	protected final Bitmap getDefaultVideoPoster() {
		Log.d(TAG, "getDefaultVideoPoster");
		return webChromeClient.getDefaultVideoPoster();
	}

	protected View getVideoLoadingProgressView() {
		return webChromeClient.getVideoLoadingProgressView();
	}

	protected final void getVisitedHistory(ValueCallback<String[]> callback) {
		webChromeClient.getVisitedHistory(callback);
	}

	/**
	 * CookieManager is shared across the process, so this clears cookies for every WebView of the
	 * app, not just this one.
	 */
	protected final void removeAllCookies() {
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Page hooks called by the client after the base client's handling; all are empty by default.
	 */
	protected void doUpdateVisitedHistory(WmWebView view, String url, boolean isReload) {
	}

	protected void onFormResubmission(WmWebView view, Message dontResend, Message resend) {
	}

	protected void onLoadResource(WmWebView view, String url) {
	}

	protected void onPageFinished(WmWebView view, String url) {
	}

	protected void onPageStarted(WmWebView view, String url, Bitmap favicon) {
	}

	protected void onReceivedError(WmWebView view, int errorCode, String description, String failingUrl) {
	}

	protected void onReceivedHttpAuthRequest(WmWebView view, HttpAuthHandler handler, String host, String realm) {
	}

	protected void onReceivedLoginRequest(WmWebView view, String realm, String account, String args) {
	}

	protected void onReceivedSslError(WmWebView view, SslErrorHandler handler, SslError error) {
	}

	protected void onScaleChanged(WmWebView view, float oldScale, float newScale) {
	}

	protected void onTooManyRedirects(WmWebView view, Message cancelMsg, Message continueMsg) {
	}

	protected void onUnhandledKeyEvent(WmWebView view, KeyEvent event) {
	}

	/**
	 * Returning false lets the WebView handle the key itself.
	 */
	protected boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return false;
	}

	protected boolean shouldOverrideUrlLoading(WmWebView view, String url) {
		if (view == null || url == null) return true;

		if (handleWebAppProtocol(view, url)) return true;

		if (handleCustomScheme(url)) return true;

		return false;
	}

	private boolean handleCustomScheme(String url) {
		if ((false == url.startsWith("mailto:")) && (false == url.startsWith("tel:")) && (false == url.startsWith("geo:0,0?q="))) {

			if (url.startsWith("market")) {
				AppUtil.launchViewer(activity, url);

			} else {
				return false;
			}

		} else {
			AppUtil.launchViewer(activity, url);
		}
		return true;
	}

	/**
	 * Returns the manager's result: true once a handler has been scheduled, false when none
	 * matches. The callback runs later on the UI thread and loads the returned JavaScript string
	 * into the view; a null string loads nothing.
	 */
	private boolean handleWebAppProtocol(final WmWebView view, String url) {
		WmLog.d(TAG, "handleWebAppProtocol: " + url);

		return webAppHandlerManager.handle(webView, url, new WmWebAppHandlerManager.WebAppHandlerCallback() {

			@Override
			public void onHandle(WmError result, String javascript) {
				WmLog.d(TAG, "[onHandle] result: " + result);
				WmLog.d(TAG, "[onHandle] javascript: " + javascript);
				if (javascript != null){
					view.loadUrl(javascript);
				}
			}
		});
	}

	/**
	 * Forwards each WebChromeClient callback to the container hook of the same name, so a subclass
	 * of the container never needs to subclass this class.
	 */
	private class WebChromeClientImpl extends WebChromeClient implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCloseWindow(WebView window) {
			WmWebViewContainer.this.onCloseWindow(window);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return WmWebViewContainer.this.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return WmWebViewContainer.this.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			WmWebViewContainer.this.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			WmWebViewContainer.this.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			WmWebViewContainer.this.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return WmWebViewContainer.this.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return WmWebViewContainer.this.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return WmWebViewContainer.this.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return WmWebViewContainer.this.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsTimeout() {
			return WmWebViewContainer.this.onJsTimeout();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			WmWebViewContainer.this.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			WmWebViewContainer.this.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			WmWebViewContainer.this.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			WmWebViewContainer.this.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			WmWebViewContainer.this.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Frees the player once playback completes; it cannot be used afterwards.
			Log.d(TAG, "onCompletion");
			mp.release();
		}

		@Override
		public void onRequestFocus(WebView view) {
			WmWebViewContainer.this.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			WmWebViewContainer.this.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			WmWebViewContainer.this.onHideCustomView();
		}

		// File input callbacks; not part of the public WebChromeClient API
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			WmWebViewContainer.this.openFileChooser(uploadMsg);
		}

		/**
		 * The accept type and capture arguments are ignored, so every variant opens the same
		 * any-type chooser.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			WmWebViewContainer.this.openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			WmWebViewContainer.this.openFileChooser(uploadMsg);
		}

	}
}
