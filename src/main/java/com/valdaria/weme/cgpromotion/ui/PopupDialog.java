/*
 * Shows a fullscreen translucent dialog that pages through promotion images in a ViewFlipper, with
 * one tagged image view per CGPromotionData in list order, so flipper child i and list entry i
 * always describe the same promotion. Paging comes from the left and right buttons, horizontal
 * swipes on the flipper, and a Handler task that advances every five seconds and wraps from the
 * last image to the first. After each move the page counter, arrow visibility and "more" button
 * are refreshed for the displayed entry. The owner is expected to forward onPause and onResume;
 * resume re-fetches promotions and drops entries no longer offered, dismissing once none remain.
 * Dismissal stops the timer and, when the today checkbox is ticked, stores the current time for
 * each promotion.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.CGPromotionService;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPClient;
import com.valdaria.weme.cgpromotion.WmCGPromotion;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * PopupDialog is a popup dialog for Cross Game Promotion AD.
 *
 */
class PopupDialog extends Dialog implements View.OnTouchListener {
	private static final String TAG = "PopupDialog";
	/**
	 * Horizontal distance, in the pixel units of MotionEvent.getX, between press and release; a
	 * move over 20 counts as a swipe, and 20 or less counts as a tap on the image.
	 */
	private static final float DEFAULT_DRAG_THRESHOLD = 20;
	/**
	 * Delay between automatic flips: 5 * 1000 = 5000 ms, and the same delay is used again after
	 * any manual move.
	 */
	private static final long DEFAULT_FLIP_INTERVAL = 5 * 1000L;
	private final Activity activity;
	private final View contentView;
	private final ViewFlipper viewFlipper;
	private final ImageView leftImageView;
	private final ImageView rightImageView;
	private final TextView currentPageTextView;
	private final TextView totalPageTextView;
	private final View pageTextContainerView;
	private final Button moreButton;
	/**
	 * The caller's list is kept as passed in and is shrunk by onRefreshPromotion, always together
	 * with its flipper child.
	 */
	private final List<CGPromotionData> promotionDataList;
	private final Handler flipHandler;
	private final Runnable flipTask;
	/**
	 * Press and release positions of the current touch on the flipper; their difference picks a
	 * swipe direction or a tap.
	 */
	private float downX;
	private float upX;
	
	/**
	 * Builds the whole view tree here, and onCreate only attaches it. The list must hold at least
	 * one entry, because the updateMoreButton call below reads the list at the displayed index.
	 */
	PopupDialog(Activity activity, WmCGPromotionExpose.WmCGPromotionDisplayOrientation orientationType, final List<CGPromotionData> promotionDataList) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setOwnerActivity(activity);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		
		this.activity = activity;
		this.promotionDataList = promotionDataList;
		
		// Only the portrait constant selects the portrait layout; any other orientation value gets
		// the landscape one.
		if (orientationType == WmCGPromotionExpose.WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
			contentView = ResourceUtil.getLayout(activity, "weme_cgpromotion_ui_popup_port");
		} else {
			contentView = ResourceUtil.getLayout(activity, "weme_cgpromotion_ui_popup_land");
		}
		
		viewFlipper = (ViewFlipper) contentView.findViewWithTag("weme_cgpromotion_ui_popup_image_viewflipper");
		
		// Each image view is tagged with its own data object so that onRefreshPromotion can find
		// it again with findViewWithTag, and views are added in list order to keep child indexes
		// aligned with list indexes.
		for (final CGPromotionData promotionData: promotionDataList) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(promotionData.getImageBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(promotionData);
            
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            
            viewFlipper.addView(imageView, lp);
			viewFlipper.setOnTouchListener(this);
		}
		
		leftImageView = (ImageView) contentView.findViewWithTag("weme_cgpromotion_ui_popup_left_button");
		rightImageView = (ImageView) contentView.findViewWithTag("weme_cgpromotion_ui_popup_right_button");
		currentPageTextView = (TextView) contentView.findViewWithTag("weme_cgpromotion_ui_popup_current_page_textview");
		totalPageTextView = (TextView) contentView.findViewWithTag("weme_cgpromotion_ui_popup_total_page_textview");
		pageTextContainerView = contentView.findViewWithTag("weme_cgpromotion_ui_popup_page_container");
		moreButton = (Button) contentView.findViewWithTag("weme_cgpromotion_ui_popup_more_button");
		
		// Each arrow stops the timer, moves, refreshes the controls and restarts the timer, so a
		// full five-second wait follows a manual move. Neither arrow checks bounds itself;
		// updatePageText hides the left arrow on the first page and the right arrow on the last.
		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopFlipping();
				showPrevIn();
				updatePageText();
				updateMoreButton();
				startFlipping();
			}
		});
		
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopFlipping();
				showNextIn();
				updatePageText();
				updateMoreButton();
				startFlipping();
			}
		});
		
		// Sets the controls for the first child before the dialog is shown.
		updatePageText();
		updateMoreButton();
		
		View closeButton = contentView.findViewWithTag("weme_cgpromotion_ui_popup_close_button");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		WmCommonTypes.WmServerZone serverZone = WmCGP.getServerZone();
		
		String todayText;
		String moreText;
		
		// Label texts depend on the server zone: the four JP and CJP zones, the four US and CUS
		// zones, and any other zone falls to the last branch.
		if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA || 
			serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL ||
			serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA ||
			serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
			todayText = "今日はこれ以上表示しない。";
			moreText = "もっと見る";
		} else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA ||
				   serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL ||
				   serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA ||
				   serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL){
			// US
			todayText = "Don't show this for today.";
			moreText = "more";
		} else {
			// KOR
			todayText = "오늘 하루 보지 않기";
			moreText = "상세보기";
		}
		
		final TextView todayTextView = (TextView) contentView.findViewWithTag("weme_cgpromotion_ui_popup_today_textview");
		todayTextView.setText(todayText);
		moreButton.setText(moreText);
		
		// The Handler is bound to the looper of the constructing thread, so flipTask runs on that
		// thread.
		flipHandler = new Handler();
		// Advances one page with the forward slide, or on the last page calls showNextOut, whose
		// wrapping showNext returns to the first page with the reverse slide; with 3 images, index
		// 2 goes to 0. The task then posts itself again, so it repeats until stopFlipping removes
		// it.
		flipTask = new Runnable() {
			@Override
			public void run() {
				WmLog.d(TAG, "run flipTask");
				
				int displayChindIndex = viewFlipper.getDisplayedChild();
				int totalChildCounte = viewFlipper.getChildCount();
				
				if (displayChindIndex < totalChildCounte - 1) {
					showNextIn();
				} else {
					showNextOut();
				}
				
				updatePageText();
				updateMoreButton();
				
				flipHandler.postDelayed(flipTask, DEFAULT_FLIP_INTERVAL);
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WmLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// The view tree built in the constructor is attached here, and the first automatic flip is
		// scheduled.
		setContentView(contentView);
		
		startFlipping();
	}
	
	@Override
	public void dismiss() {
		WmLog.d(TAG, "dismiss");
		
		// Removing the pending flip first stops the task from running on a view that is going
		// away.
		stopFlipping();
		
		CheckBox todayCheckBox = (CheckBox) contentView.findViewWithTag("weme_cgpromotion_ui_popup_today_checkbox");
		
		// The layout may lack the checkbox, hence the null check. When it is checked, every
		// promotion in the list gets the current time stored under game code, player key and
		// promotion id.
		if (todayCheckBox != null && todayCheckBox.isChecked()) {
			for (CGPromotionData data: promotionDataList) {
				String gameCode = WmCGPClient.getClient().getGameCode();
				String playerId = CGPromotionService.getPlayerKey();
				long cgPromotionId = data.getCGPromotionExpose().getCGPromotionId();
				long impressionTime = System.currentTimeMillis();
				WmCGPromotionUI.saveCurrentMills(activity, gameCode, playerId, cgPromotionId, impressionTime);
				WmLog.d(TAG, "This promotion can not be seen today: " + cgPromotionId);
			}
		}
		
		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Routing Back through dismiss applies the today checkbox the same way as the close
		// button.
		dismiss();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == viewFlipper) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				stopFlipping();
				downX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				upX = event.getX();
				float deltaX = upX - downX;
				
				// Example: a press at x=300 and a release at x=250 give deltaX=-50, which is past
				// the threshold and negative, so the next image slides in; a release at x=290
				// gives -10 and is treated as a tap.
				if (Math.abs(deltaX) > DEFAULT_DRAG_THRESHOLD) {
					int displayChindIndex = viewFlipper.getDisplayedChild();
					int totalChildCounte = viewFlipper.getChildCount();
					
					if (deltaX < 0) {
						if (displayChindIndex < totalChildCounte - 1) {
							showNextIn();
							updatePageText();
							updateMoreButton();
						}
					} else {
						if (displayChindIndex > 0) {
							showPrevIn(); 
							updatePageText();
							updateMoreButton();
						}
					}
				} else {
					// A tap opens the promotion now on screen.
					CGPromotionData data = getDisplayPromotionData();
					WmLog.d(TAG, "onClick: " + data.getCGPromotionExpose());
					data.handleOnClickEvent(activity);
				}
				
				startFlipping();
			}
		}
		return true;
	}
	
	/**
	 * Only the timer is stopped; the dialog stays open.
	 */
	public void onPause() {
		WmLog.d(TAG, "onPause");
		stopFlipping();
	}
	
	/**
	 * Refreshes the promotion list from the service. The timer is restarted only through
	 * onRefreshPromotion; on a failed refresh the method just logs and returns.
	 */
	public void onResume() {
		WmCGP.refreshPromotion(new WmCGP.WmCGPRefreshCallback() {
			
			@Override
			public void onComplete(final WmError result, final WmCGPromotion cgpromotion) {
				if (!result.isSuccess()) {
					WmLog.e(TAG, "Failed to refresh promotion");
					return;
				}
				// A dialog closed before the result arrived is left as it is, with no flipping.
				if (!isShowing()) {
					return;
				}
				
				onRefreshPromotion(cgpromotion);
			}
		});
	}
	
	/**
	 * Forward move with the left-slide animations.
	 */
	private void showNextIn() {
		WmLog.d(TAG, "Left -> Right");
		viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_left_in", "anim"));
		viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_left_out", "anim"));
		viewFlipper.showNext();
	}
	/**
	 * Forward move with the right-slide animations, used by flipTask when showNext wraps from the
	 * last page to the first, so the wrap looks like moving back.
	 */
	private void showNextOut() {
		WmLog.d(TAG, "Left <- Right");
		viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_right_in", "anim"));
		viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_right_out", "anim"));
		viewFlipper.showNext();
	}
	
	/**
	 * Backward move with the right-slide animations.
	 */
	private void showPrevIn() {
		WmLog.d(TAG, "Left <- Right");
		viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_right_in", "anim"));
		viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_right_out", "anim"));
		viewFlipper.showPrevious();
	}
	
	@SuppressWarnings("unused")
	private void showPrevOut() {
		WmLog.d(TAG, "Left -> Right");
		viewFlipper.setInAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_left_in", "anim"));
		viewFlipper.setOutAnimation(activity, ResourceUtil.getResourceId(activity, "weme_cgpromotion_ui_slide_left_out", "anim"));
		viewFlipper.showPrevious();
	}
	
	/**
	 * Scheduling happens only on API 14 and up and only with two or more images. Removing any
	 * pending post first keeps at most one flipTask queued, so repeated calls just reset the
	 * five-second wait.
	 */
	private void startFlipping() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			WmLog.d(TAG, "startFlipping");
			if (viewFlipper.getChildCount() > 1) {
				flipHandler.removeCallbacks(flipTask);
				flipHandler.postDelayed(flipTask, DEFAULT_FLIP_INTERVAL);
			}
		}
	}
	
	private void stopFlipping() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			WmLog.d(TAG, "stopFlipping");
			flipHandler.removeCallbacks(flipTask);
		}
	}
	
	private CGPromotionData getDisplayPromotionData() {
		// The flipper's displayed index is used directly as a list index, which relies on the two
		// staying aligned.
		final int index = viewFlipper.getDisplayedChild();
		WmLog.d(TAG, "getDisplayPromotionData: " + index);
		return promotionDataList.get(index);
	}
	
	/**
	 * Example with 3 images at index 0: the counter reads "1" and "/3", the left arrow is hidden
	 * and the right arrow is shown; at index 2 only the left arrow shows. A single image hides
	 * both arrows and the counter and leaves the counter text unchanged.
	 */
	private void updatePageText() {
		int currentIndex = viewFlipper.getDisplayedChild();
		int totalCount = viewFlipper.getChildCount();
		
		WmLog.d(TAG, "updatePageText: " + currentIndex + " " + totalCount);
		
		if (totalCount == 1) {
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.GONE);
			pageTextContainerView.setVisibility(View.GONE);
		} else {
			currentPageTextView.setText(String.format("%d", currentIndex + 1));
			totalPageTextView.setText(String.format("/%d", totalCount));
			
			if (currentIndex == 0) {
				leftImageView.setVisibility(View.GONE);
				rightImageView.setVisibility(View.VISIBLE);
			} else if (currentIndex == totalCount - 1) {
				leftImageView.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.GONE);
			} else {
				leftImageView.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The button shows only for a browser run type with a non-empty link, and its listener is
	 * rebound to the displayed entry on every call. Otherwise the button is hidden and its
	 * listener cleared, so no listener from an earlier page stays attached.
	 */
	private void updateMoreButton() {
		final CGPromotionData promotionData = getDisplayPromotionData();
		WmCGPromotionExpose.WmCGPromotionRunType runType = promotionData.getCGPromotionExpose().getRunType();
		String linkUrl = promotionData.getCGPromotionExpose().getLinkUrl();
		
		if (runType == WmCGPromotionExpose.WmCGPromotionRunType.WM_CGPROMOTION_RUN_BROWSER &&
				!TextUtils.isEmpty(linkUrl)) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					promotionData.handleOnClickEvent(activity);
				}
			});
		} else {
			moreButton.setVisibility(View.GONE);
			moreButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Removes shown promotions whose ids are missing from the latest popup list. For example,
	 * shown ids [11, 12, 13] with latest [12] remove 11 and 13. For each id, only the first
	 * matching entry is taken.
	 */
	private void onRefreshPromotion(WmCGPromotion cgpromotion) {
		List<Long> exposePromotionIdList = new ArrayList<Long>();
			
		for (final CGPromotionData promotionData : promotionDataList) {
			exposePromotionIdList.add(promotionData.getCGPromotionExpose().getCGPromotionId());
		}
		
		List<WmCGPromotionExpose> latestPopupPromotionList = cgpromotion.getPopupExposeList();
		List<Long> latestPopupPromotionIdList = new ArrayList<Long>();
		
		for (WmCGPromotionExpose expose : latestPopupPromotionList) {
			latestPopupPromotionIdList.add(expose.getCGPromotionId());
		}
		
		List<Long> removeCGPromotionIdList = new ArrayList<Long>(exposePromotionIdList);
		removeCGPromotionIdList.removeAll(latestPopupPromotionIdList);
		WmLog.d(TAG, "onResume: remainIdList: " + removeCGPromotionIdList);
		
		List<CGPromotionData> removePromotionDataList = new ArrayList<CGPromotionData>();
		
		for (long cgPromotionId : removeCGPromotionIdList) {
			for (final CGPromotionData promotionData : promotionDataList) {
				if (cgPromotionId == promotionData.getCGPromotionExpose().getCGPromotionId()) {
					WmLog.d(TAG, "onResume: this cgpromotion will be removed: " + promotionData.getCGPromotionExpose());
					removePromotionDataList.add(promotionData);
					break;
				}
			}
		}
		
		// The view and the list entry are removed together so flipper indexes and list indexes
		// stay aligned.
		for (CGPromotionData promotionData : removePromotionDataList) {
			View removeView = viewFlipper.findViewWithTag(promotionData);
			if (removeView == null) {
				WmLog.e(TAG, "removeView not found");
			}
			
			viewFlipper.removeView(removeView);
			promotionDataList.remove(promotionData);
			WmLog.d(TAG, "onResume: this cgpromotion has been removed: " + promotionData.getCGPromotionExpose());
		}
		
		// With no entries left the dialog closes; otherwise the controls are rebuilt for whatever
		// child is now displayed, and the timer restarts.
		if (promotionDataList.size() == 0) {
			dismiss();
		} else {
			updateMoreButton();
			updatePageText();
			startFlipping();
		}
	}
}
