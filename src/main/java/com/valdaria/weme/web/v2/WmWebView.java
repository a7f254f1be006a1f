/*
 * A WebView that installs a WmWebViewClient when constructed, passing the context as the client's
 * activity only when it is an Activity. The client's shouldOverrideUrlLoading sends each navigated
 * URL to an ACTION_VIEW intent started from that activity. It always reports the URL as handled,
 * so the WebView never loads the link itself. On API levels below 14 the same check also runs from
 * onPageStarted. destroy clears a static field, found by reflection, after the base WebView is
 * destroyed.
 */
package com.valdaria.weme.web.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * WebView class.
 */
public class WmWebView extends WebView {
	private static final String TAG = "WmWebView";

	/**
	 * Stays null when BrowserFrame or its field can't be found, and destroy then skips clearing
	 * it.
	 */
	private static Field sConfigCallback;
	static {
		try {
			Class<?> sConfigCallbackClass = Class.forName("android.webkit.BrowserFrame");
			sConfigCallback = sConfigCallbackClass.getDeclaredField("sConfigCallback");
			sConfigCallback.setAccessible(true);
		} catch (Exception e) {
			// ignored
		}
	}

	public WmWebView(Context context) {
		super(context);
		// A non-Activity context gives the client a reference to null, so its URL override starts
		// no activity.
		setWebViewClient(new WmWebViewClient(context instanceof Activity ? (Activity) context : null));
	}

	public WmWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WmWebViewClient(context instanceof Activity ? (Activity) context : null));
	}

	public WmWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebViewClient(new WmWebViewClient(context instanceof Activity ? (Activity) context : null));
	}

	@Override
	public void destroy() {
		super.destroy();
		try {
			// The field is static, so no target object is passed. Unlike the static initializer, a
			// failure here is rethrown as RuntimeException.
			if (sConfigCallback != null) sConfigCallback.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static class WmWebViewClient extends WebViewClient {
		/**
		 * The activity is held weakly, so get() returns null once it has been collected, and then
		 * no intent is started.
		 */
		protected WeakReference<Activity> activityRef;
		private String shouldOverrideUrl;

		public WmWebViewClient(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Always resends the form data without asking the user.
			resend.sendToTarget();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs only on API levels below 14. url.equals on a null field is false, so each
			// started URL goes through the check, and loading stops when the check returns true.
			// The call dispatches to a subclass's override of shouldOverrideUrlLoading if there is
			// one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (!url.equals(shouldOverrideUrl)) {
					boolean isShouldOverrideUrl = shouldOverrideUrlLoading(view, url);
					if (isShouldOverrideUrl) {
						shouldOverrideUrl = null;
						view.stopLoading();
					}
				}
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			super.onReceivedLoginRequest(view, realm, account, args);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			super.onUnhandledKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Activity activity = activityRef.get();
				if (activity != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// The BROWSABLE category, with a null component and selector, lets the system
					// pick any app that handles the URL. setSelector exists only from API 15.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					// startActivity throws ActivityNotFoundException, a RuntimeException, when no
					// app matches; the catch below drops it, as it does a failure from parsing.
					activity.startActivity(intent);
				}
			} catch (RuntimeException ignored) {

			}
			// Returns true even when no activity was available or the launch failed, so the
			// WebView does not navigate in any case.
			return true;
		}

		
	}
}
