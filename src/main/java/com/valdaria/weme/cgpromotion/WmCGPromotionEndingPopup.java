/*
 * Fetches the game's ending-popup promotion once and caches the raw response in a static field
 * shared by all callers, guarded by the class lock. getEndingPopupCGPromotion runs on a pool
 * thread and requests the data only when nothing is cached. It wraps a successful response in a
 * new instance and posts the result and that instance, or null, to the callback on the UI thread.
 * expireEndingPopupCGPromotion clears the cache so the next call requests again. Instance
 * accessors read from the endingBannerInfo map and return null when it is missing.
 */
package com.valdaria.weme.cgpromotion;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class WmCGPromotionEndingPopup extends CGPromotionObject {
	public static interface WmEndingPopupCGPromotionCallback {
		void onResult(WmError result, WmCGPromotionEndingPopup endingPopup);
	}
	
	private static final String TAG = "WmCGPromotionEndingPopup";
	private static final String DOMAIN = "CGPromotionEndingPopup";
	
	/**
	 * Holds the last server response, successful or not; null means nothing is cached. It is read
	 * and written only under the class lock.
	 */
	private static ResponseData responseData = null;
	
	/**
	 * A missing endingBannerInfo or recommendGameList is only logged; the instance is still built
	 * and its accessors then return null.
	 */
	private WmCGPromotionEndingPopup(final Map exposeData) {
		super(exposeData);
		WmLog.d(TAG, "WmCGPromotionEndingPopup: " + exposeData);
		
		if (null == getObject("endingBannerInfo")) {
			WmLog.e(TAG, "endingBannerInfo is null");
		}
		
		if (null == getObject("recommendGameList")) {
			WmLog.e(TAG, "recommendGameList is null");
		}
	}
	
	public static void getEndingPopupCGPromotion(final WmEndingPopupCGPromotionCallback callback) {
		WmLog.d(TAG, "getEndingPopupCGPromotion");
		
		ThreadPoolManager.run(new Runnable() {
			public void run() {
				// The request runs while the lock is held, so concurrent callers wait and reuse
				// the single response instead of each sending their own.
				synchronized (WmCGPromotionEndingPopup.class) {
					if (null == WmCGPromotionEndingPopup.responseData) {
						// 엔딩 배너 데이터가 캐시되어 있지 않으면 요청
						WmLog.d(TAG, "getEndingPopupCGPromotion: " + "request ending popup cgpromotion data");
						// A failed response is stored too, so later calls return the same error
						// without retrying until the cache is expired.
						WmCGPromotionEndingPopup.responseData = requestEndingPopupCGPromotion();
					}
					
					WmLog.d(TAG, "getEndingPopupCGPromotion: response: " + WmCGPromotionEndingPopup.responseData.getResult());
					final WmCGPromotionEndingPopup endingPopup;
					if (WmCGPromotionEndingPopup.responseData.getResult().isSuccess()) {
						endingPopup = new WmCGPromotionEndingPopup((Map) WmCGPromotionEndingPopup.responseData.getResponse());
					} else {
						WmLog.e(TAG, "getEndingPopupCGPromotion: failed to load ending popup cgpromotion");
						endingPopup = null;
					}
					performEndingPopupCallback(callback, WmCGPromotionEndingPopup.responseData.getResult(), endingPopup);
				}
			}
		});
	}
	
	public final static void expireEndingPopupCGPromotion() {
		// 캐시된 엔딩 배너 데이터 삭제
		synchronized (WmCGPromotionEndingPopup.class) {
			WmCGPromotionEndingPopup.responseData = null;
		}
	}
	
	public Long getCGPromotionId() {
		final Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		// Read from exposeId inside endingBannerInfo and boxed, so it can be null when that map is
		// absent.
		return (null == endingBannerInfo) ? null : (Long) endingBannerInfo.get("exposeId");
	}
	
	public String getImageUrl(final WmCGPromotionExpose.WmCGPromotionDisplayOrientation displayOrientation) {
		String imageUrl = null;
		final Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		if (null != endingBannerInfo) {
			// Portrait reads vertical and landscape reads horizontal; a null orientation yields
			// null.
			if (displayOrientation == WmCGPromotionExpose.WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT) {
				imageUrl = (String) endingBannerInfo.get("vertical");
			} else if (displayOrientation == WmCGPromotionExpose.WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_LANDSCAPE) {
				imageUrl = (String) endingBannerInfo.get("horizontal");
			}
		}
		return imageUrl;
	}
	
	public WmCGPromotionExpose.WmCGPromotionRunType getRunType() {
		final Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		// An unknown or missing runTypeOnClick value gives null, as does a missing
		// endingBannerInfo.
		return (null == endingBannerInfo) ? null : WmCGPromotionExpose.WmCGPromotionRunType.getLaunchType((String) endingBannerInfo
		        .get("runTypeOnClick"));
	}
	
	public String getLinkUrl() {
		final Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		return (null == endingBannerInfo) ? null : (String) endingBannerInfo.get("link");
	}
	
	public String getMarketUrl() {
		final Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		return (null == endingBannerInfo) ? null : (String) endingBannerInfo.get("linkMarket");
	}
	
	public String getUrlScheme() {
		final Map<String, Object> endingBannerInfo = getEndingBannerInfo();
		return (null == endingBannerInfo) ? null : (String) endingBannerInfo.get("linkScheme");
	}
	
	public Map<String, Object> getEndingBannerInfo() {
		return (Map<String, Object>) getObject("endingBannerInfo");
	}
	
	public ArrayList<Map<String, Object>> getRecommendGameList() {
		return (ArrayList<Map<String, Object>>) getObject("recommendGameList");
	}
	
	// 엔딩 배너 데이터 요청
	private final static ResponseData requestEndingPopupCGPromotion() {
		WmLog.d(TAG, "EndingPopupCGPromotionService");
		
		final String uriPrefix = "ending";
		final String groups = "games";
		final String groupId = WmCGP.getGameCode();
		
		// For a game code G this builds ending/games/G, which is sent as a GET to the banner
		// service with version banner/1.0 and no body.
		final String url = String.format("%s/%s/%s", uriPrefix, groups, groupId);
		
		final Map<String, Object> header = new LinkedHashMap<String, Object>();
		header.put("method", "GET");
		
		final String service = "banner";
		final String version = service + "/1.0";
		final ResponseData responseData = TonicService.request(service, version, url, header, null);
		
		WmLog.d("EndingPopupCGPromotionService", "requestEndingPopupCGPromotion: " + responseData);
		return responseData;
	}
	
	// 요청 결과를 UI 스레드에서 콜백으로 전달
	private final static void performEndingPopupCallback(final WmEndingPopupCGPromotionCallback callback, final WmError result, final WmCGPromotionEndingPopup endingPopup) {
		// Without a callback the result is dropped, although the popup instance was still built.
		if (null != callback) {
			UiThreadManager.runOnUiThread(new Runnable() {
				public void run() {
					callback.onResult(result, endingPopup);
				}
			});
		}
	}	
}
