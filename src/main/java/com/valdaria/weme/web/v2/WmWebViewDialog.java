/*
 * Shows a URL in a translucent full-screen dialog, using a web view built by WmWebViewContainer so
 * its protocol and scheme routing apply. The page loads in onCreate, when the dialog is first
 * shown, not at construction.
 */
package com.valdaria.weme.web.v2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Full-screen dialog showing a web page.
 */
public class WmWebViewDialog extends Dialog {

	private final WebView webView;
	private final String webUrl;

	public WmWebViewDialog(Activity activity, String url) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setOwnerActivity(activity);
		// Only the view is kept, but the container's clients stay attached to it.
		WmWebViewContainer webViewContainer = new WmWebViewContainer(activity);
		webView = webViewContainer.getWebView();

		webUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(webView);

		webView.loadUrl(webUrl);
	}
}
