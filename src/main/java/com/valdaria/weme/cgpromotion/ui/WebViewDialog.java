/*
 * Shows a URL in a full-screen dialog holding a WmWebView with a close button and an optional
 * localized top-bar title. The constructor inflates the layout, registers custom "weme" protocol
 * handlers for launching an app or the market, and wires the close button, while onCreate starts
 * the page load. The handler subclasses close the dialog before delegating to their base handlers,
 * and the back key walks the web history before dismissing.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.util.ResourceUtil;
import com.valdaria.weme.web.protocol.v2.WmLaunchAppHandler;
import com.valdaria.weme.web.protocol.v2.WmLaunchMarketHandler;
import com.valdaria.weme.web.v2.WmWebView;
import com.valdaria.weme.web.v2.WmWebViewContainer;

class WebViewDialog extends Dialog {
	
	private static final String TAG = "WebDialog";
	private final Activity activity;
	private final String webUrl;
	private final View mainView;
	private final WmWebView webView;

	protected WebViewDialog(Activity activity, String webUrl, boolean isShowTitle) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.activity = activity;
		this.webUrl = webUrl;
		this.mainView = ResourceUtil.getLayout(activity, "weme_platform_view_dialog");
		this.webView = (WmWebView) mainView.findViewWithTag("weme_platform_view_dialog_webview");
		// Creating the container runs its constructor, which registers the two weme protocol
		// handlers for this web view; the reference itself is not kept.
		new PlatformWebViewContainer(activity, webView);
		
		this.mainView.findViewWithTag("weme_platform_view_dialog_topbar_close_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// With isShowTitle false, the title view is hidden rather than left blank.
		if (isShowTitle) {
			// set title by weme-serverzone
			String title;
			WmCommonTypes.WmServerZone svrZone = WmCGP.getServerZone();
			// Japanese zones get a Japanese title, US zones an English one, and any other zone the
			// Korean one.
			if (svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL
					|| svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
				title = "wemeゲーム";
			} else if (svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL
					|| svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL) {
				title = "WeMe Games";
			} else {
				title = "위미게임";
			}
			((TextView) mainView.findViewWithTag("weme_platform_view_dialog_topbar_title_text")).setText(title);
		}else {
			mainView.findViewWithTag("weme_platform_view_dialog_topbar_title_text").setVisibility(View.GONE);
		}
		
		// Overrides the window animation with the platform's standard dialog animation.
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading starts before the view is attached; the web view was already inflated in the
		// constructor, so it can begin fetching.
		webView.loadUrl(webUrl);
		setContentView(mainView);
	}

	@Override
	public void onBackPressed() {
		// Back moves through page history first and dismisses only when there is nothing left to
		// go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			dismiss();
		}
	}
	
	private class PlatformWebViewContainer extends WmWebViewContainer {
		
		public PlatformWebViewContainer(Activity activity, WmWebView webView) {
			super(activity, webView);

			// Maps scheme "weme" with action "LaunchApp" or "LaunchMarket" to the local handler
			// subclasses below.
			webAppHandlerManager.setWebAppProtocolHandler("weme", "LaunchApp", new PlatformLaunchAppHandler());
			webAppHandlerManager.setWebAppProtocolHandler("weme", "LaunchMarket", new PlatformLaunchMarketHandler());
		}
	}
	
	private class PlatformLaunchAppHandler extends WmLaunchAppHandler {
		@Override
		protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
			// Closes the dialog first, then lets the base handler perform the launch and return
			// its response.
			dismiss();
			return super.handleInternal(webView, webUri);
		}
	}
	
	private class PlatformLaunchMarketHandler extends WmLaunchMarketHandler {
		@Override
		protected ResponseData handleInternal(WmWebView webView, Uri webUri) {
			dismiss();
			return super.handleInternal(webView, webUri);
		}
	}
	
}
