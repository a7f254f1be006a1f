/*
 * Holds one promotion exposure read from a server map: promotion and game ids, link targets,
 * per-orientation image urls, display texts, and three attributes decoded into enums. Each enum
 * keeps the server string for its constants and maps back with a case-insensitive search that
 * yields null when nothing matches. All fields are set in the constructor. sendOnClickedBI reports
 * a click for the promotion id on a pool thread and passes the result to the callback on the UI
 * thread.
 */
package com.valdaria.weme.cgpromotion;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

import java.util.Map;

public class WmCGPromotionExpose extends CGPromotionObject {
	public static interface WmCGPromotionBICallback {
		void onSendBI(WmError result);
	}

	/**
	 * Selects which of the two image urls getImageUrl returns.
	 */
	public static enum WmCGPromotionDisplayOrientation {
		WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT,
		WM_CGPROMOTION_DISPLAY_ORIENTATION_LANDSCAPE
    };
	
	public static enum WmCGPromotionRunType {
		WM_CGPROMOTION_RUN_NONE("none"),
		WM_CGPROMOTION_RUN_MARKET("gomarket"),
		WM_CGPROMOTION_RUN_WEBVIEW("webview"),
		WM_CGPROMOTION_RUN_BROWSER("browser");
		
		private final String key;
		
		private WmCGPromotionRunType(final String key) {
			this.key = key;
		}
		
		/**
		 * Does a case-insensitive linear search over the keys and returns null for an unknown key,
		 * and also for null since equalsIgnoreCase(null) is false. For example, GoMarket matches
		 * WM_CGPROMOTION_RUN_MARKET.
		 */
		public static WmCGPromotionRunType getLaunchType(final String key) {
			for (final WmCGPromotionRunType type : WmCGPromotionRunType.values()) {
				if (type.key.equalsIgnoreCase(key)) {
					return type;
				}
			}
			
			return null;
		}
	};
	
	public static enum WmCGPromotionExposeType {
		WM_CGPROMOTION_EXPOSE_TYPE_BANNER("band"),
		WM_CGPROMOTION_EXPOSE_TYPE_POPUP("popup"),
		WM_CGPROMOTION_EXPOSE_TYPE_ENDING_POPUP("ending"),
		WM_CGPROMOTION_EXPOSE_TYPE_STATION("station");
		
		private final String key;
		
		private WmCGPromotionExposeType(final String key) {
			this.key = key;
		}
		
		/**
		 * Uses the same lookup as getLaunchType, but is private so only the constructor decodes
		 * exposeType; for example, ending gives WM_CGPROMOTION_EXPOSE_TYPE_ENDING_POPUP.
		 */
		private static WmCGPromotionExposeType getExposeType(final String key) {
			for (final WmCGPromotionExposeType type : WmCGPromotionExposeType.values()) {
				if (type.key.equalsIgnoreCase(key)) {
					return type;
				}
			}
		
			return null;
		}
	};
	
	public static enum WmCGPromotionBannerPosition {
		WM_CGPROMOTION_BANNER_POSITION_TOP("top"),
		WM_CGPROMOTION_BANNER_POSITION_BOTTOM("bottom");
		
		private final String key;
		
		private WmCGPromotionBannerPosition(final String key) {
			this.key = key;
		}
		
		/**
		 * This private lookup is used only for banner exposures; an unknown or null exposePos
		 * gives null.
		 */
		private static WmCGPromotionBannerPosition getBannerPosition(final String key) {
			for (final WmCGPromotionBannerPosition position : WmCGPromotionBannerPosition.values()) {
				if (position.key.equalsIgnoreCase(key)) {
					return position;
				}
			}
		
			return null;
		}
	}
	
	private static final String TAG = "WmCGPromotionExpose";
	
	private final long cgpromotionId;
	private final String exposeGameId;
	private final String actionCode;

	private final String marketUrl;
	private final String urlScheme;
	private final String linkUrl;
	private final String portraitImageUrl;
	private final String landscapeImageUrl;
	
	private final WmCGPromotionExposeType exposeType;
	private final WmCGPromotionRunType runType;
	
	/** 배너형 광고에서만 사용 */
	private final WmCGPromotionBannerPosition bannerPosition;
	
	private String iconUrl;
	private String exposeMessage;
	private String rewardMessage;
	private String gameName;
	
	/**
	 * promoId must be present as a Long because it is unboxed into a primitive; every other entry
	 * may be absent and then stays null. Image urls come from vertical for portrait and horizontal
	 * for landscape, and the link comes from link.
	 */
	WmCGPromotionExpose(final Map exposeData) {
		super(exposeData);
		WmLog.d(TAG, "WmCGPromotionExpose: " + exposeData);
		
		cgpromotionId = (Long)exposeData.get("promoId");
		exposeGameId = (String)exposeData.get("exposeGameId");
		actionCode = (String)exposeData.get("actionCode");
		marketUrl = (String)exposeData.get("marketUrl");
		urlScheme = (String)exposeData.get("urlScheme");
		linkUrl = (String)exposeData.get("link");
		portraitImageUrl = (String)exposeData.get("vertical");
		landscapeImageUrl = (String)exposeData.get("horizontal");
		
		// exposeType is decoded before bannerPosition because the position is read only when the
		// type is banner; for example, exposeType band with exposePos TOP gives
		// WM_CGPROMOTION_BANNER_POSITION_TOP.
		exposeType = WmCGPromotionExposeType.getExposeType((String)exposeData.get("exposeType"));
		
		runType = WmCGPromotionRunType.getLaunchType((String)exposeData.get("runTypeOnClick"));
		
		if (exposeType == WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_BANNER) {
			bannerPosition = WmCGPromotionBannerPosition.getBannerPosition((String)exposeData.get("exposePos"));
		} else {
			bannerPosition = null;
		}
		
		iconUrl = (String)exposeData.get("icon");
		exposeMessage = (String)exposeData.get("exposeMessage");
		rewardMessage = (String)exposeData.get("rewardMessage");
		gameName = (String)exposeData.get("gameName");
	}
	
	public long getCGPromotionId() {
		return cgpromotionId;
	}

	public String getExposeGameId() {
		return exposeGameId;
	}

	public String getActionCode() {
		return actionCode;
	}

	public String getMarketUrl() {
		return marketUrl;
	}
	
	public String getUrlScheme() {
		return urlScheme;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}
	
	/**
	 * Null when the server's exposeType string matches no enum key.
	 */
	public WmCGPromotionExposeType getExposeType() {
		return exposeType;
	}
	
	public WmCGPromotionRunType getRunType() {
		return runType;
	}
	
	public String getImageUrl(final WmCGPromotionDisplayOrientation displayOrientation) {
		// Portrait gives portraitImageUrl, landscape gives landscapeImageUrl, and a null
		// orientation gives null.
		return (displayOrientation == WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT) ? portraitImageUrl : (displayOrientation == WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_LANDSCAPE) ? landscapeImageUrl : null;
	}

	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getExposeMessage() {
		return exposeMessage;
	}
	
	public String getRewardMessage() {
		return rewardMessage;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public WmCGPromotionBannerPosition getBannerPosition() {
		return bannerPosition;
	}
	
	// 광고 노출 클릭 로그 요청
	public void sendOnClickedBI(final WmCGPromotionBICallback callback) {
		// The click request is sent on a pool thread even when the callback is null; only the
		// UI-thread notification depends on it.
		ThreadPoolManager.run(new Runnable() {
			public void run() {
				final ResponseData responseData = CGPromotionService.click(cgpromotionId);
				if (null != callback) {
					UiThreadManager.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSendBI(responseData.getResult());
						}
					});
				}
			}
		});
	}

	@Override
	public String toString() {
		return "WmCGPromotionExpose [cgpromotionId=" + cgpromotionId
				+ ", exposeGameId=" + exposeGameId + ", actionCode="
				+ actionCode + ", marketUrl=" + marketUrl + ", urlScheme="
				+ urlScheme + ", linkUrl=" + linkUrl + ", landscapeImageUrl="
				+ landscapeImageUrl + ", portraitImageUrl=" + portraitImageUrl
				+ ", exposeType=" + exposeType + ", bannerPosition="
				+ bannerPosition + ", runType=" + runType + "]";
	}	
}
