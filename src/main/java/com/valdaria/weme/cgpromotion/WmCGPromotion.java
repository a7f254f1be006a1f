/*
 * Builds the promotion model from a server response and keeps the last successful load as a shared
 * cache. initCGPromotion fetches the data on a background thread and parses it into actions,
 * completed entries and four expose lists. It then caches the result, starts image caching, sends
 * login actions and posts the outcome to the UI thread. logExposes reports shown entries in the
 * same way, and expireCGPromotionData clears the cache before a refresh.
 */
package com.valdaria.weme.cgpromotion;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose.WmCGPromotionExposeType;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WmCGPromotion extends CGPromotionObject {

	private static final String DOMAIN = "CGPromotion";

	private static final String TAG = "WmCGPromotion";

	/**
	 * Set only by a successful initCGPromotion and cleared by expireCGPromotionData; a failed load
	 * leaves whatever value was there.
	 */
	private static WmCGPromotion cachedCGPromotion = null;

	public interface WmCGPromotionCallback {
		public void onResult(WmError result, WmCGPromotion cgpromotion);
	}

	public interface WmCGPromotionLogCallback {
		public void onLog(WmError result);
	}

	private final List<WmCGPromotionAction> actionList;

	private final List<WmCGPromotionExpose> bannerExposeList;

	private final List<WmCGPromotionExpose> popupExposeList;

	private final List<WmCGPromotionExpose> stationExposeList;
	
	private final List<WmCGPromotionExpose> endingPopupExposeList;

	private final List<WmCGPromotionCompleted> completedList;

	
	private WmCGPromotion(Map responseBody) {
		super(responseBody);
		
		this.actionList = new ArrayList<WmCGPromotionAction>();
		this.bannerExposeList = new ArrayList<WmCGPromotionExpose>();
		this.popupExposeList = new ArrayList<WmCGPromotionExpose>();
		this.stationExposeList = new ArrayList<WmCGPromotionExpose>();
		this.endingPopupExposeList = new ArrayList<WmCGPromotionExpose>();
		this.completedList = new ArrayList<WmCGPromotionCompleted>();
		
		WmLog.d(TAG, "WmCGPromotion: " + responseBody);

		// A missing list key leaves a null here, and the loop below then throws; initCGPromotion
		// catches that and turns it into an error result.
		List<Map> actionResponseList = (List) responseBody.get("actionList");
		List<Map> completeResponseList = (List) responseBody.get("completeList");
		List<Map> exposeResponseList = (List) responseBody.get("exposeList");

		for (Map excuteResponse : actionResponseList) {
			this.actionList.add(new WmCGPromotionAction(excuteResponse));
		}

		for (Map completeResponse : completeResponseList) {
			this.completedList.add(new WmCGPromotionCompleted(
					completeResponse));
		}

		for (Map exposeResponse : exposeResponseList) {
			WmCGPromotionExpose cgpromotionExpose = new WmCGPromotionExpose(exposeResponse);
			
			// First-login entries are dropped when the app behind their URL scheme is already
			// installed, before the type check; station entries get the same test below. Example:
			// a banner, a popup and a station entry for an installed app give one banner, one
			// popup and no station entry.
			if (cgpromotionExpose.getActionCode().equalsIgnoreCase(LoginActionHandler.EXECUTE_FIRST_LOGIN)) {
				if (AppUtil.isInstalled(CGPromotionService.getContext(), 
						cgpromotionExpose.getUrlScheme())) {
					WmLog.d(TAG, "Skip First Login CGPromotion: " + cgpromotionExpose);
					continue;
				}
			}
			
			WmCGPromotionExposeType exposeType = cgpromotionExpose
					.getExposeType();

			if (exposeType == WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_BANNER) {
				this.bannerExposeList.add(cgpromotionExpose);
			} else if (exposeType == WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_POPUP) {
				this.popupExposeList.add(cgpromotionExpose);
			} else if (exposeType == WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_ENDING_POPUP) {
				this.endingPopupExposeList.add(cgpromotionExpose);
			} else if (exposeType == WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_STATION) {
				if (!AppUtil.isInstalled(CGPromotionService.getContext(), 
						cgpromotionExpose.getUrlScheme())) {
					this.stationExposeList.add(cgpromotionExpose);
				} else {
					WmLog.d(TAG, "This promotion is skipped because of already installed app: "
							+ cgpromotionExpose);
				}
			} else {
				// An unknown type aborts the whole parse, so one bad entry makes the load fail
				// instead of being skipped.
				throw new RuntimeException("Invaild Expose Type: " + exposeType);
			}
		}
	}

	/**
	 * Each getter returns a copy, so callers cannot change the cached lists, though the entries
	 * themselves are shared.
	 */
	public List<WmCGPromotionAction> getActionList() {
		return new ArrayList<WmCGPromotionAction>(
				this.actionList);
	}

	public List<WmCGPromotionExpose> getBannerExposeList() {
		return new ArrayList<WmCGPromotionExpose>(this.bannerExposeList);
	}

	public List<WmCGPromotionExpose> getPopupExposeList() {
		return new ArrayList<WmCGPromotionExpose>(this.popupExposeList);
	}

	public List<WmCGPromotionExpose> getEndingPopupExposeList() {
		return new ArrayList<WmCGPromotionExpose>(this.endingPopupExposeList);
	}
	
	public List<WmCGPromotionExpose> getStationExposeList() {
		return new ArrayList<WmCGPromotionExpose>(this.stationExposeList);
	}
	
	public List<WmCGPromotionCompleted> getCompletedList() {
		return new ArrayList<WmCGPromotionCompleted>(
				this.completedList);
	}

	/**
	 * Get singleton instance of CGPromotion.
	 */
	public static WmCGPromotion getCGPromotion() {
		// Null before the first successful load and after expireCGPromotionData.
		WmLog.d(TAG, "getCGPromotion: " + WmCGPromotion.cachedCGPromotion);
		return WmCGPromotion.cachedCGPromotion;
	}

	/**
	 * With a callback, every outcome is posted to the UI thread: success with the new instance, an
	 * exception during parsing or setup with a fixed error code and null, or the service's own
	 * error with null.
	 */
	public static void initCGPromotion(final WmCGPromotionCallback callback) {
		WmLog.d(TAG, "loadCGPromotion");
		ThreadPoolManager.run(new Runnable() {

			@Override
			public void run() {
				final ResponseData responseData = CGPromotionService.info();
				WmLog.d(TAG, "loadCGPromotion: " + responseData.getResult());
				if (responseData.getResult().isSuccess()) {
					try {
						final WmCGPromotion cgpromotion = new WmCGPromotion(
								(Map) responseData.getResponse());
						// Cached before image caching and login handling, so getCGPromotion
						// already returns it if those later steps throw, even though the callback
						// then reports failure.
						WmCGPromotion.cachedCGPromotion = cgpromotion;
						// Caching Image
						CGPromotionImageCacheManager.intialize(CGPromotionService.getContext(),
								cgpromotion);
						// Passes the live list, so login and first-login actions are removed from
						// this instance and getActionList no longer returns them.
						LoginActionHandler.handleLoginAction(
								cgpromotion.actionList);
						if (callback != null) {
							
							UiThreadManager.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The callback receives the promotion that this load built.
									callback.onResult(WmError.getSuccessResult(DOMAIN),
											cgpromotion);
								}
							});
							
						}
					} catch (Exception e) {
						WmLog.e(TAG, e.toString(), e);
						if (callback != null) {
							UiThreadManager.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									callback.onResult(WmError.getResult(DOMAIN, 268435463),
											null);
								}
							});
						}
					}
				} else {
					if (callback != null) {
						UiThreadManager.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onResult(responseData.getResult(), null);
							}
						});
					}
				}
			}
		});
	}

	@Override
	public String toString() {
		return "WmCGPromotion [actionList="
				+ actionList + ", bannerExposeList=" + bannerExposeList
				+ ", popupExposeList=" + popupExposeList
				+ ", endingPopupExposeList=" + endingPopupExposeList + 
				", completedList=" + completedList + "]";
	}

	public static void logExposes(final List<WmCGPromotionExpose> exposes,
			final WmCGPromotionLogCallback callback) {
		ThreadPoolManager.run(new Runnable() {

			@Override
			public void run() {
				// IDs are collected in list order and sent in a single request; an empty list
				// still calls the service.
				ArrayList<Long> promotiondIds = new ArrayList<Long>();
				for (WmCGPromotionExpose expose : exposes) {
					promotiondIds.add(expose.getCGPromotionId());
				}
				final ResponseData responseData = CGPromotionService
						.expose(promotiondIds);
				if (callback != null) {
					UiThreadManager.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onLog(responseData
									.getResult());
						}
					});
				}
			}
		});
	}

	/**
	 * Locks on the class rather than on WmCGP's lock.
	 */
	static void expireCGPromotionData() {
		synchronized (WmCGPromotion.class) {
			WmCGPromotion.cachedCGPromotion = null;
		}
	}
	
	private static class LoginActionHandler {
		
		private static final String EXECUTE_FIRST_LOGIN = "firstlogin";
		
		private static final String EXECUTE_LOGIN = "login";
		
		/**
		 * Sends at most one first-login and one login request per call, each on its own background
		 * task, even when the list holds duplicates; first login is sent only when the service
		 * reports a first login for the current game code. Every matching action is removed
		 * afterwards, sent or not. Example: [login, login, firstlogin, other] sends one login
		 * request, one first-login request if it applies, and leaves [other].
		 */
		private static void handleLoginAction(final List<WmCGPromotionAction> actions) {

			ArrayList<WmCGPromotionAction> handledActions = new ArrayList<WmCGPromotionAction>();
			
			boolean sendFirstLogin = false;
			boolean sendLogin = false;

			for (WmCGPromotionAction action : actions) {
				final String actionCode = action.getActionCode();
				
				// Codes are compared ignoring case, so "FirstLogin" matches as well.
				if (actionCode.equalsIgnoreCase(EXECUTE_FIRST_LOGIN)) {
					handledActions.add(action);
					if (CGPromotionService.isFirstLogin(WmCGP.getGameCode())
							&& !sendFirstLogin) {
						sendFirstLogin = true;
						ThreadPoolManager.run(new Runnable() {
							@Override
							public void run() {
								ResponseData responseData = CGPromotionService.action(actionCode);
								WmLog.d(TAG, "Send First Login Action: " + responseData);
							}
						});
					}
				} else if (actionCode.equalsIgnoreCase(EXECUTE_LOGIN)) {
					handledActions.add(action);
					if (!sendLogin) {
						sendLogin = true;
						ThreadPoolManager.run(new Runnable() {
							@Override
							public void run() {
								final ResponseData responseData = CGPromotionService
										.action(actionCode);
								WmLog.d(TAG,
										"Send Login Action: " + responseData);
							}
						});
					}
				}
			}
			if (!handledActions.isEmpty()) {
				actions.removeAll(handledActions);
				handledActions.clear();
			}
		}
	}
}
