/*
 * Builds the exit-time promotion popup as a full-screen overlay with a banner image and
 * other-games, exit and close buttons, each routed to its own perform method. Every perform method
 * first notifies the optional UI callback and then acts. The banner runs the popup's run-type
 * action, other games opens a web dialog whose URL lists the installed recommended games, exit
 * finishes the activity, and close removes the overlay. Button labels are chosen by server zone,
 * and the other-games button is hidden when there is nothing to recommend.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPServerInfo;
import com.valdaria.weme.cgpromotion.WmCGPromotionEndingPopup;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Map;

class EndingPopupView {

    private static final String TAG = "EndingPopupView";

    /**
     * endingPopup may be null; the other-games button is then hidden and banner taps only notify
     * the callback. banner may be null, which keeps the layout's own image.
     */
    static void showEndingPopupView(final Activity activity, WmCGPromotionExpose.WmCGPromotionDisplayOrientation displayOrientation, final WmCGPromotionEndingPopup endingPopup, Bitmap banner, final WmCGPromotionUI.WmEndingPopupCGPromotionUICallback callback) {

        WmLog.d(TAG, "showEndingPopupView");

        final View contentView;
        if(displayOrientation == WmCGPromotionExpose.WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
            contentView = ResourceUtil.getLayout(activity, "weme_cgpromotion_ui_ending_popup_port");
        } else {
            contentView = ResourceUtil.getLayout(activity,"weme_cgpromotion_ui_ending_popup_land");
        }

        // A clickable root consumes taps that land outside the buttons, so they never reach the
        // game views beneath the overlay.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing. This is stub event.
            }
        });

        ImageView bannerImageView = (ImageView)contentView.findViewWithTag("weme_cgpromotion_ui_ending_popup_banner_imageview");
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndingPopupView.performBannerClick(activity, endingPopup, contentView, v, callback);
            }
        });
        if(banner != null) {
            bannerImageView.setImageBitmap(banner);
        }

        Button otherGamesButton = (Button)contentView.findViewWithTag("weme_cgpromotion_ui_ending_popup_othergames_button");
        otherGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndingPopupView.performOthergameClick(activity, endingPopup, contentView, v, callback);
            }
        });

        Button exitButton = (Button)contentView.findViewWithTag("weme_cgpromotion_ui_ending_popup_exit_button");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndingPopupView.performExitClick(activity, endingPopup, contentView, v, callback);
            }
        });

        Button closeButton = (Button)contentView.findViewWithTag("weme_cgpromotion_ui_ending_popup_close_button");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndingPopupView.performCloseClick(activity, endingPopup, contentView, v, callback);
            }
        });

        // With no recommended games, the exit button is moved from the right edge to the centre so
        // the single remaining button is not left to one side.
        if(isNeedToHideOtherGamesButton(endingPopup)) {
            otherGamesButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)exitButton.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            exitButton.setLayoutParams(lp);
        }

        // JP and CJP zones, beta or real, get Japanese labels, and US and CUS zones get English.
        // Every other zone, including a null one, falls back to Korean.
        WmCommonTypes.WmServerZone serverZone = WmCGP.getServerZone();
        String otherText, exitText;

        // String setting
        if(serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL ||
                serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
            otherText = LocalText.EndingPopupOtherGamesString.JP_TEXT;
            exitText = LocalText.EndingPopupExitString.JP_TEXT;

        } else if(serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL ||
                serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA || serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL) {
            otherText = LocalText.EndingPopupOtherGamesString.US_TEXT;
            exitText = LocalText.EndingPopupExitString.US_TEXT;

        }  else{
            otherText = LocalText.EndingPopupOtherGamesString.KR_TEXT;
            exitText = LocalText.EndingPopupExitString.KR_TEXT;
        }

        otherGamesButton.setText(otherText);
        exitButton.setText(exitText);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // addContentView stacks the popup above the existing content, and performCloseClick
        // reverses this.
        activity.addContentView(contentView, lp);
    }

    private static boolean isNeedToHideOtherGamesButton(WmCGPromotionEndingPopup endingPopup) {
        // True when there is no popup, no list, or an empty list. size() never goes below zero, so
        // <= 0 simply means empty.
        return (endingPopup == null || endingPopup.getRecommendGameList() == null || endingPopup.getRecommendGameList().size() <= 0);
    }

    /**
     * The callback fires even when endingPopup is null, so the host learns of the tap although no
     * action follows.
     */
    private static void performBannerClick(final Activity activity, final WmCGPromotionEndingPopup endingPopup, View contentView, View v, WmCGPromotionUI.WmEndingPopupCGPromotionUICallback callback) {
        WmLog.d(TAG, "performBannerClick");
        if(callback != null) callback.onClickBanner();

        if(endingPopup == null) {
            WmLog.d(TAG, "performBannerClick: cgpromotion is null");
            return;
        }

        handleOnClickEvent(activity, endingPopup);
    }


    /**
     * The callback is notified before the null check, as with the banner. The button can only be
     * tapped while visible, which requires a non-empty recommended list, so getOtherGamesUrl
     * receives a list it can iterate.
     */
    private static void performOthergameClick(Activity activity, final WmCGPromotionEndingPopup endingPopup, View contentView, View v, WmCGPromotionUI.WmEndingPopupCGPromotionUICallback callback) {
        WmLog.d(TAG, "performOthergameClick");
        if(callback != null) callback.onClickOtherGames();

        if(endingPopup == null) {
            WmLog.d(TAG, "performBannerClick: cgpromotion is null");
            return;
        }

        String url = getOtherGamesUrl(activity, endingPopup);
        WmLog.d(TAG, "performOthergameClick: " + url);
        WebViewDialog dialog = new WebViewDialog(activity, url, true);
        dialog.show();
    }

    private static void performExitClick(Activity activity, WmCGPromotionEndingPopup endingPopup, View contentView, View v, WmCGPromotionUI.WmEndingPopupCGPromotionUICallback callback) {
        WmLog.d(TAG, "performExitClick");
        if(callback != null) callback.onClickExit();

        // The activity is finished without removing the overlay first; the overlay goes away
        // together with the activity.
        activity.finish();
    }

    /**
     * Removing the view from its parent dismisses the popup while the activity keeps running. This
     * relies on the view still being attached.
     */
    private static void performCloseClick(Activity activity, WmCGPromotionEndingPopup endingPopup, View contentView, View v, WmCGPromotionUI.WmEndingPopupCGPromotionUICallback callback) {
        WmLog.d(TAG, "performCloseClick");
        if(callback != null) callback.onClickClose();

        ((ViewManager) contentView.getParent()).removeView(contentView);
    }

    /**
     * Uses the same run-type dispatch as CGPromotionData.handleOnClickEvent but reads from the
     * popup, and sends no BI click report.
     */
    private static final void handleOnClickEvent(Activity activity, WmCGPromotionEndingPopup endingPopup) {
        WmCGPromotionExpose.WmCGPromotionRunType runType = endingPopup.getRunType();

        WmLog.d(TAG, "handleOnClickEvent: " + runType);
        if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_MARKET) {
            if(AppUtil.isInstalled(activity,endingPopup.getUrlScheme())) {
                AppUtil.launchApp(activity, endingPopup.getUrlScheme());
            } else {
                AppUtil.launchViewer(activity, endingPopup.getMarketUrl());
            }
        } else if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_BROWSER) {
            AppUtil.launchViewer(activity, endingPopup.getLinkUrl());
        } else if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_WEBVIEW) {
            WebViewDialog dialog = new WebViewDialog(activity, endingPopup.getLinkUrl(), false);
            dialog.show();
        } else if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_NONE) {
        } else {
            WmLog.w(TAG, "handleOnClickEvent: Unknown run type: " + runType);
        }
    }

    /**
     * Builds the other-games page address from a base URL plus a relative path and query. For
     * example, with game code G and recommended games 10 and 12 both installed, the result is base
     * + "games/G?installed=10&installed=12". If none are installed, the address ends in a bare
     * '?'.
     */
    private static final String getOtherGamesUrl(Activity activity, WmCGPromotionEndingPopup endingPopup) {
        StringBuilder url = new StringBuilder();

        // append all
        url.append("games/");
        url.append(WmCGP.getGameCode());

        // append install status

        url.append('?');

        boolean isFirstParam = true;

        ArrayList<Map<String, Object>> gameList = endingPopup.getRecommendGameList();

        for(Map<String, Object> game: gameList) {

            // Each recommended game is a map. The installed check uses its customUrlScheme, and
            // only games found installed add their gameId.
            String urlScheme = (String)game.get("customUrlScheme");

            if(AppUtil.isInstalled(activity, urlScheme)) {

                // isFirstParam keeps an '&' from appearing before the first installed entry.
                if(!isFirstParam) {
                    url.append('&');
                }

                url.append("installed=");
                url.append(game.get("gameId"));
                isFirstParam = false;
            }
        }

        // append real url
        WmCGPServerInfo info = WmCGPServerInfo.getCGPServerInfoWithServerZone(activity, WmCGP.getServerZone());
        // The base comes from the server info for the current zone and is prefixed as it is, with
        // no separator added between it and the path.
        String realUrl = info.getWemeEndingPopupOtherGamesView();

        return realUrl + url.toString();
    }
}
