/*
 * Binds a list of promotion exposes to list rows, each showing an icon, game name, expose message,
 * reward message, a description and a gift button. Rows are inflated once and then reused through
 * a ViewHolder kept in the row's tag. The button and description texts are chosen from the server
 * zone on every bind. The icon is fetched by ImageLoader and set when its callback reports
 * success. Tapping the gift button records a click for that promotion and opens its market URL.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.CGPromotionService;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.cgpromotion.ui.imagecache.ImageLoader;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.ResourceUtil;

import java.util.List;

/**
 * 
 * StationListAdapter provides a list of StationList.
 *
 */
class StationListAdapter extends BaseAdapter {
	private String TAG = "StationListAdapter";
	private final Context context;
	/**
	 * The list is kept as passed in; the count and items are read from it on every call.
	 */
	private final List<WmCGPromotionExpose> stationPromotionList;
	private final ImageLoader imageLoader;
	
	/**
	 * Holds a row's child views so that findViewWithTag runs only when a row is inflated and not
	 * on each reuse.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView gameName;
		public TextView exposeMessage;
		public TextView rewardMessage;
		public TextView description;
		public Button giftButton;
	}
	
	/**
	 * StationListAdapter Constructor.
	 * @param context StationListAdapter needs it.
	 * @param stationPromotionList Station promotion list.
	 */
	StationListAdapter(Context context, List<WmCGPromotionExpose> stationPromotionList) {
		this.context = context;
		this.stationPromotionList = stationPromotionList;
		this.imageLoader = new ImageLoader(this.context);
	}
	
	@Override
	public int getCount() {
		return stationPromotionList.size();
	}

	@Override
	public Object getItem(int position) {
		return stationPromotionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A recycled row already carries its ViewHolder in its tag, so inflation and lookup happen
		// only for new rows.
		if (view == null) {
			view = ResourceUtil.getLayout(context, "weme_cgpromotion_ui_station_item", parent, false);
			
			ViewHolder holder = new ViewHolder();

			holder.icon = (ImageView) view.findViewWithTag("weme_cgpromotion_ui_station_icon");
			holder.gameName = (TextView) view.findViewWithTag("weme_cgpromotion_ui_station_game_name");
			holder.exposeMessage = (TextView) view.findViewWithTag("weme_cgpromotion_ui_station_expose_message");
			holder.rewardMessage = (TextView) view.findViewWithTag("weme_cgpromotion_ui_station_reward_message");
			holder.description = (TextView) view.findViewWithTag("weme_cgpromotion_ui_station_reward_description");
			holder.giftButton = (Button) view.findViewWithTag("weme_cgpromotion_ui_station_gift_button");
			view.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) view.getTag();
		String giftButtonText;
		String descriptionText;
		
		WmLog.d(TAG, "getView: " + position + " : " + view + " : " + parent + " : " + holder);
		
		WmCommonTypes.WmServerZone serverZone = WmCGP.getServerZone();
		
		// Labels depend on the server zone: the four JP and CJP zones, the four US and CUS zones,
		// and any other zone falls to the last branch.
		if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA || 
			serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL ||
			serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA ||
			serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL) {
			giftButtonText = "受け取る。";
			descriptionText = " [インストール]";
		} else if (serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA ||
				   serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL ||
				   serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA ||
				   serverZone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL){
			// US
			giftButtonText = "Receive";
			descriptionText = " [installation]";
		} else {
			// KOR
			giftButtonText = "선물받기";
			descriptionText = " [설치 후 로그인]";
		}
		
		holder.giftButton.setText(giftButtonText);
		holder.description.setText(descriptionText);
		
		final WmCGPromotionExpose station = (WmCGPromotionExpose) getItem(position);
		
		WmLog.d(TAG, "getView: " + station);
		
		// The callback sets the bitmap only when the download succeeded and produced a non-null
		// image; otherwise the icon is left as it was.
		imageLoader.loadThumbnailImage(station.getIconUrl(), holder.icon, new ImageLoader.OnImageDownLoadHandler() {
			@Override 
			public void onImageDownLoadHandlerComplete(boolean isSuccess, String url, Bitmap image, ImageView target) {
				WmLog.d(TAG, "OnImageDownLoadHandlerComplete: " + isSuccess);
				if (image != null && isSuccess) {
					target.setImageBitmap(image);
				}
			}
		});
		
		holder.gameName.setText(station.getGameName());
		holder.exposeMessage.setText(station.getExposeMessage());			
		// Selecting the view is what lets a TextView set to marquee ellipsizing scroll its text.
		holder.exposeMessage.setSelected(true);
		holder.rewardMessage.setText(station.getRewardMessage());
	
		// The listener is rebound on every bind, so a reused button acts on the station captured
		// for this position and not on an earlier one.
		holder.giftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGPromotionService.click(station.getCGPromotionId());
				AppUtil.launchViewer(context, station.getMarketUrl());
			}
		});
		
		return view;
	}
}
