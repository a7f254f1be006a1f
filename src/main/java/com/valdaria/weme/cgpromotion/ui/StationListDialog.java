/*
 * Shows a full-screen list of station promotions with a localized header and an empty-state
 * message. The constructor inflates the views and records the initial list, onCreate installs the
 * content, header and texts, and initView binds the current list to a fresh adapter on the UI
 * thread. onResume fetches the promotion data again and rebinds it through initView. The static
 * dialog field lets other code ask whether a station list is on screen without holding an
 * instance.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPromotion;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.ResourceUtil;

import java.util.List;

public class StationListDialog extends Dialog {

	private static final String TAG = "StationListDialog";
	private final Activity activity;
	private final View contentView;
	protected final View header;
	protected final ListView stationListView;
	protected final TextView emptyTextView;
	private List<WmCGPromotionExpose> stationPromotionList;
	/**
	 * Set in every constructor call, so it always refers to the most recently built instance,
	 * whether or not that one is still showing.
	 */
	private static Dialog dialog;

	StationListDialog(Activity activity, List<WmCGPromotionExpose> stationPromotion) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setOwnerActivity(activity);
		// The animation style is looked up by resource name at runtime, so a missing style
		// resolves to whatever id ResourceUtil returns for it.
		getWindow().getAttributes().windowAnimations = ResourceUtil.getResourceId(getContext(), "weme_station_promotion_window_animations", "style");

		this.activity = activity;
		contentView = ResourceUtil.getLayout(this.activity, "weme_cgpromotion_ui_station_list_dialog");

		stationListView = (ListView) contentView.findViewWithTag("weme_cgpromotion_ui_station_list");
		emptyTextView = (TextView) contentView.findViewWithTag("weme_cgpromotion_ui_station_empty_text");
		// The header is inflated without a parent so it can later be added to the list as a header
		// view.
		header = ResourceUtil.getLayout(getContext(), "weme_cgpromotion_ui_station_header", null, false);
		stationPromotionList = stationPromotion;
		dialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WmLog.d(TAG, "onCreate");

		setContentView(contentView);

		header.findViewWithTag("weme_cgpromotion_ui_station_close").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// set title, empty text by weme-serverzone
		String titleStr, emptyStr;
		WmCommonTypes.WmServerZone svrZone = WmCGP.getServerZone();
		// Japanese zones get Japanese text, US zones get English, and any other zone, including
		// null, falls through to Korean.
		if (svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL
				|| svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
			titleStr = "WEMEプレゼントルーム";
			emptyStr = "イベント準備中です。\n少々お待ちください。";
		} else if (svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL
				|| svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA || svrZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL) {
			titleStr = "WEME Gift";
			emptyStr = "A new event is being prepared.\nThanks for your patience!";
		} else {
			titleStr = "위미선물방";
			emptyStr = "새로운 이벤트가 준비 중입니다.\n조금만 기다려 주세요!";
		}
		((TextView) header.findViewWithTag("weme_cgpromotion_ui_station_title")).setText(titleStr);
		emptyTextView.setText(emptyStr);


		// Added before initView sets an adapter, since older ListView versions reject header views
		// added after setAdapter; the false flag makes the header unselectable.
		stationListView.addHeaderView(header, null, false);


		initView();
	}

	/**
	 * Back is swallowed, so the header close button is the only way the user dismisses this
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	/**
	 * Not an override of a Dialog callback, so it and onResume run only when something calls them
	 * explicitly.
	 */
	public void onPause() {
		WmLog.d(TAG, "onPause");
	}

	public void onResume() {
		WmLog.d(TAG, "onResume");
		// The error argument is not checked; the list is replaced by whatever getStationExposeList
		// returns and the view is rebuilt.
		WmCGPromotion.initCGPromotion(new WmCGPromotion.WmCGPromotionCallback() {

			@Override
			public void onResult(WmError error, WmCGPromotion cgPromotion) {
				stationPromotionList = cgPromotion.getStationExposeList();
				initView();
			}
		});
	}

	public static boolean isShowingDialog() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	private void initView() {
		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requires a non-null list; an empty list shows the placeholder text, but the
				// adapter is still set so the header stays visible.
				if (stationPromotionList.size() != 0) {
					emptyTextView.setVisibility(View.GONE);
				} else {
					emptyTextView.setVisibility(View.VISIBLE);
				}

				StationListAdapter adapter = new StationListAdapter(activity, stationPromotionList);
				stationListView.setAdapter(adapter);
			}
		});

	}
}
