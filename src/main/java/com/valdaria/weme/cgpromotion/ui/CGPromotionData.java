/*
 * Pairs a promotion expose with its banner image and carries out what a tap on that banner should
 * do. handleOnClickEvent picks the action from the expose's run type. It then reports the click
 * through the expose's BI call no matter which branch ran.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.util.AppUtil;

class CGPromotionData {

    private static final String TAG = "CGPromotionData";
    /**
     * Source of the run type, the URLs and the banner position read by BannerView and by the click
     * handler.
     */
    private final WmCGPromotionExpose cgpromotionExpose;
    private final Bitmap imageBitmap;

    public CGPromotionData(WmCGPromotionExpose cgpromotionExpose, Bitmap imageBitmap) {
        this.cgpromotionExpose = cgpromotionExpose;
        this.imageBitmap = imageBitmap;
    }

    public WmCGPromotionExpose getCGPromotionExpose() {
        return cgpromotionExpose;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    void handleOnClickEvent(Activity activity) {
        WmCGPromotionExpose.WmCGPromotionRunType runType = this.cgpromotionExpose.getRunType();

        WmLog.d(TAG, "handleOnClickEvent: " + runType);
        // MARKET opens the target app directly when its URL scheme is installed, and otherwise
        // opens its market URL. BROWSER hands the link to an external viewer, while WEBVIEW shows
        // it in an in-app dialog.
        if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_MARKET) {
            if(AppUtil.isInstalled(activity, this.cgpromotionExpose.getUrlScheme())) {
                AppUtil.launchApp(activity, this.cgpromotionExpose.getUrlScheme());
            } else {
                AppUtil.launchViewer(activity,this.cgpromotionExpose.getMarketUrl());
            }
        } else if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_BROWSER) {
            AppUtil.launchViewer(activity,this.cgpromotionExpose.getLinkUrl());
        } else if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_WEBVIEW) {
            WebViewDialog dialog = new WebViewDialog(activity,this.cgpromotionExpose.getLinkUrl(), false);
            dialog.show();
        } else if(runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_NONE) {
        } else {
            // NONE performs no action. Any other value is only logged, and the BI report below
            // still runs.
            WmLog.w(TAG, "handleOnClickEvent: Unknown run type: " + runType);
        }
        // The BI result is not passed back to the caller; an error reaches only the debug log.
        this.getCGPromotionExpose().sendOnClickedBI(new WmCGPromotionExpose.WmCGPromotionBICallback() {
            @Override
            public void onSendBI(WmError error) {
                WmLog.d(TAG, "sendOnClickedBI: " + error);
            }
        });
    }

}
