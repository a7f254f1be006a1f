/*
 * Shows a promotion banner as a full-screen overlay above the activity's content, pinned to the
 * top or bottom edge by the expose's banner position. showBannerView inflates a layout for the
 * orientation, places the banner and its close button, sets click handlers, and attaches the view
 * with addContentView. Both the image tap and the close button end in closeView, which detaches
 * the overlay from its parent. The banner position is read once, and both handlers capture that
 * same value.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.util.ResourceUtil;

class BannerView {

    private static final String TAG = "BannerView";

    /**
     * Requires cgpromotionData with a non-null expose. Any orientation other than portrait falls
     * through to the landscape layout.
     */
    static void showBannerView(final Activity activity, WmCGPromotionExpose.WmCGPromotionDisplayOrientation displayOrientation, final CGPromotionData cgpromotionData) {
        final View contentView;
        if(displayOrientation == WmCGPromotionExpose.WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
            contentView = ResourceUtil.getLayout(activity, "weme_cgpromotion_ui_banner_port");
        } else {
            contentView = ResourceUtil.getLayout(activity, "weme_cgpromotion_ui_banner_land");
        }

        final WmCGPromotionExpose.WmCGPromotionBannerPosition bannerPosition = cgpromotionData.getCGPromotionExpose().getBannerPosition();

        // Views are looked up by tag rather than by id, so these tags must match those in both
        // layout files.
        View mainView = contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner");
        // A top banner shows its separator line on the lower edge, facing the game, and removes
        // the upper one. A bottom banner gets the reverse.
        if(bannerPosition == WmCGPromotionExpose.WmCGPromotionBannerPosition.WM_CGPROMOTION_BANNER_POSITION_TOP) {
            contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner.topline").setVisibility(View.GONE);
            contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner.bottomline").setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mainView.setLayoutParams(relativeParams);
        } else {
            contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner.topline").setVisibility(View.VISIBLE);
            contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner.bottomline").setVisibility(View.GONE);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainView.setLayoutParams(relativeParams);
        }

        CGPromotionImageView bannerImageView = (CGPromotionImageView) contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner.image");
        bannerImageView.setImageBitmap(cgpromotionData.getImageBitmap());
        // CENTER_CROP fills the view while keeping the aspect ratio, cropping whatever overflows.
        bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promotion action runs first and the banner is then removed, so one tap both
                // triggers the promotion and dismisses it.
                cgpromotionData.handleOnClickEvent(activity);
                closeView(contentView, bannerPosition);
            }
        });

        View closeButton = contentView.findViewWithTag("com.valdaria.weme.cgpromotion.ui.banner.close");
        // The close button sits on the side of the banner away from the screen edge: below a top
        // banner and above a bottom one. This rule depends on the banner view having an id.
        if(bannerPosition == WmCGPromotionExpose.WmCGPromotionBannerPosition.WM_CGPROMOTION_BANNER_POSITION_TOP) {
            ((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).addRule(RelativeLayout.BELOW, mainView.getId());
        } else {
            ((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).addRule(RelativeLayout.ABOVE, mainView.getId());
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(contentView,bannerPosition);
            }
        });

        // The overlay spans the whole window, and the banner is placed inside it by the rules
        // above.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(contentView, lp);
    }

    /**
     * Must be called while the view is still attached, since it casts and uses the current parent
     * to remove it.
     */
    static void closeView(View contentView, WmCGPromotionExpose.WmCGPromotionBannerPosition bannerPosition) {

        if (bannerPosition == WmCGPromotionExpose.WmCGPromotionBannerPosition.WM_CGPROMOTION_BANNER_POSITION_TOP) {
        }

        ((ViewManager) contentView.getParent()).removeView(contentView);

    }

}
