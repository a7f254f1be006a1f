/*
 * Public entry point for the promotion module. initCGP checks the caller's identity fields, stores
 * them in the WmCGPClient singleton and initializes the Tonic and promotion services. It then
 * loads promotion data and reports the result through the init callback. The getters, put and get
 * all read or write that client, so they return null or do nothing until initCGP has created it.
 * refreshPromotion discards the cached promotion and reloads it, while the display and logging
 * methods forward straight to WmCGPromotionUI and WmCGPromotion; init and refresh results are
 * posted to the UI thread.
 */
package com.valdaria.weme.cgpromotion;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.valdaria.weme.WmCommonTypes.WmServerZone;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose.WmCGPromotionDisplayOrientation;
import com.valdaria.weme.cgpromotion.ui.WmCGPromotionUI;
import com.valdaria.weme.common.UiThreadManager;

import java.util.List;

public class WmCGP {

	/**
	 * Error domain passed to every WmError this class builds.
	 */
	private static final String DOMAIN = "WmCGP";

	private static final String TAG = "WmCGP";

	/**
	 * Serializes the bodies of initCGP, refreshPromotion and getCGPromotion against each other.
	 */
	private static final Object lock = new Object();

	private WmCGP() {}

	public interface WmCGPRefreshCallback {
		public void onComplete(WmError result, WmCGPromotion cgpromotion);
	}
	
	public interface WmCGPInitCallback {
		public void onComplete(WmError result);
	}
	
	/**
	 * Identity-provider names a caller can pass as idp to initCGP; initCGP only checks idp for
	 * null, never against these values.
	 */
	public static final String IDP_WEME = "weme";

	public static final String IDP_FACEBOOK = "facebook";

	public static final String IDP_TWITTER = "twitter";

	public static final String IDP_YAHOOJP = "yahoojp";

	public static final String IDP_DEVICE = "device";

	public static final String IDP_BAND = "band";

	public static final String IDP_KAKAO = "kakao";

	public static final String IDP_GOOGLE = "google";

	public static final String IDP_NAVER = "naver";

	/**
	 * 
	 * @param context Android Context object.
	 * @param serverZone Server Zone, Real or Test environment
	 * @param gameCode Game code
	 * @param marketCode Market code
	 * @param idp Identity provider field
	 * @param player Player id
	 * @param callback Callback for notifying the result of WmCGP initialization
	 * 
	 */
	public static void initCGP(final Context context, 
			WmServerZone serverZone, String gameCode, final String marketCode,
			final String idp, final String player, final WmCGPInitCallback callback) {

		WmLog.i(TAG, "initCGP: [serverZone=" + serverZone + ", gameCode="
				+ gameCode + ", marketCode=" + marketCode + ", idp=" + idp
				+ ", player=" + player);

		// Arguments are checked in declaration order and only the first null one is reported;
		// every such failure uses the same error code with a message naming the field, and no
		// client is created.
		synchronized (lock) {
			if (serverZone == null) {
				WmLog.e(TAG, "initCGP: serverZone is null");
				performCallback(callback,
						WmError.getResult(DOMAIN, 268435458, "serverZone is null"));
				return;
			}

			if (gameCode == null) {
				WmLog.e(TAG, "initCGP: gameCode is null");
				performCallback(callback,
						WmError.getResult(DOMAIN, 268435458, "gameCode is null"));
				return;
			}

			if (marketCode == null) {
				WmLog.e(TAG, "initCGP: marketCode is null");
				performCallback(callback,
						WmError.getResult(DOMAIN, 268435458, "marketCode is null"));
				return;
			}

			if (idp == null) {
				WmLog.e(TAG, "initCGP: idp is null");
				performCallback(callback,
						WmError.getResult(DOMAIN, 268435458, "idp is null"));
				return;
			}

			if (player == null) {
				WmLog.e(TAG, "initCGP: player is null");
				performCallback(callback,
						WmError.getResult(DOMAIN, 268435458, "player is null"));
				return;
			}

			// Zones whose name lacks the case-sensitive text "real" get a short toast with the
			// configuration; the final copies exist so the anonymous Runnable can capture them.
			final WmServerZone finalServerZone;
			final String finalGameCode;

			// 테스트 환경인 경우 설정 정보를 Toast 로 출력한다.
			if (!serverZone.getName().contains("real")) {
				finalServerZone = serverZone;
				finalGameCode = gameCode;

				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String configInfo = "ServerZone: " + finalServerZone + "\n";
						configInfo += "GameCode: " + finalGameCode + "\n";
						configInfo += "MarketCode: " + marketCode + "\n";
						configInfo += "idp: " + idp + "\n";
						configInfo += "player: " + player;

						Toast toast = Toast.makeText(context, configInfo, Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
			
			// Replaces any client from an earlier initCGP, so the getters below see the new values
			// at once, even if module setup or the load fails afterwards.
			WmCGPClient client  = WmCGPClient.initClient(serverZone, gameCode, marketCode, idp, player);
			WmLog.d(TAG, "initCGP: create client: " + client);

			WmError initResult = initModules(context, client);
			WmLog.d(TAG, "initCGP: initResult: " + initResult);
			// A module failure is reported with a fixed message instead of the exception text that
			// initModules put into its result.
			if (!initResult.isSuccess()) {
				performCallback(callback,
						WmError.getResult(DOMAIN, 268435458, "failed to initModuels"));
				return;
			}
			
			//CGPromotion 데이타를 가져오고, Image Caching 을 수행한다.
			//이 작업이 끝나면, 결과와 함께 callback 을 호출한다.
			WmCGPromotion.initCGPromotion(
				new WmCGPromotion.WmCGPromotionCallback() {
					@Override
					public void onResult(WmError result, WmCGPromotion cgpromotion) {
						WmLog.d(TAG, "initCGPromotion: result: " + result);
						// A failed load passes the loader's own error to the init callback
						// unchanged.
						if (!result.isSuccess()) {
							WmLog.e(TAG, "initCGPromotion: failed to load cgpromotion data");
							performCallback(callback, result);
							return;
						}
						
						//EndingPopup 데이타를 가져온다.
						WmCGPromotionEndingPopup.getEndingPopupCGPromotion(
							new WmCGPromotionEndingPopup.WmEndingPopupCGPromotionCallback() {
								@Override
								public void onResult(WmError result, WmCGPromotionEndingPopup endingPopup) {
									WmLog.d(TAG, "loadEndingPopup: " + result);
									if (!result.isSuccess()) {
										WmLog.e(TAG, "loadEndingPopup: failed to load endingPopup data");
									}
								}
						});

						performCallback(callback, WmError.getResult(DOMAIN, 0));
						return;
					}
				}
			);
		}
	}

	/**
	 * Returns null until initCGP has passed its checks and created the client; the other getters
	 * below behave the same way.
	 */
	public static WmServerZone getServerZone() {
		return WmCGPClient.getClient() == null ? null
				: WmCGPClient.getClient().getServerZone();
	}

	public static String getGameCode() {
		return WmCGPClient.getClient() == null ? null : WmCGPClient.getClient()
				.getGameCode();
	}

	public static String getPlayer() {
		return WmCGPClient.getClient() == null ? null : WmCGPClient.getClient()
				.getPlayer();
	}

	public static String getMarketCode() {
		return WmCGPClient.getClient() == null ? null : WmCGPClient.getClient()
				.getMarketCode();
	}

	public static String getIdp() {
		return WmCGPClient.getClient() == null ? null : WmCGPClient.getClient()
				.getIdp();
	}

	/**
	 * Ignored when there is no client yet; values live in that client, so a later initCGP, which
	 * creates a new client, drops them.
	 */
	public static void put(String key, Object value) {
		if (WmCGPClient.getClient() != null) {
			WmCGPClient.getClient().putConfiguration(key, value);
		}
	}

	public static Object get(String key) {
		return WmCGPClient.getClient() == null ? null : WmCGPClient.getClient()
				.getConfiguration(key);
	}
	
	/**
	 * Get singleton instance of CGPromotion.
	 */
	public static WmCGPromotion getCGPromotion() {
		synchronized (lock) {
			return WmCGPromotion.getCGPromotion();
		}
	}
	
	/**
	 * Unlike initCGP, this needs an existing client; without one the callback gets an error and a
	 * null promotion.
	 */
	public static void refreshPromotion(final WmCGPRefreshCallback callback) {
		WmLog.i(TAG, "refeshPromotion");
		
		final WmCGPClient client = WmCGPClient.getClient();
		if (client == null) {
			WmLog.e(TAG, "refeshPromotion: WmCGPClient has not been initialized!");
			if (callback != null) {
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onComplete(WmError.getResult(DOMAIN, 268435470), null);
					}
				});
			}
			return;
		}
		
		synchronized (lock) {
			// Clearing the cache first means getCGPromotion returns null until this reload
			// succeeds, and it stays null if the reload fails.
			WmCGPromotion.expireCGPromotionData();
			//CGPromotion 데이타를 가져오고, Image Caching 을 수행한다.
			WmCGPromotion.initCGPromotion(
					new WmCGPromotion.WmCGPromotionCallback() {
						@Override
						public void onResult(final WmError result, final WmCGPromotion cgpromotion) {
							WmLog.d(TAG, "refeshPromotion: " + result);
							// The loader's result is posted to the UI thread once more here; a
							// failed reload arrives with a null promotion.
							if (callback != null) {
								UiThreadManager.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.onComplete(result, cgpromotion);
									}
								});
							}
						}
					}
				);
		}
	}
	
	/**
	 * Sends one expose request for the given entries; see WmCGPromotion.logExposes.
	 */
	public static void logExposes(List<WmCGPromotionExpose> cgpromotions, final WmCGPromotion.WmCGPromotionLogCallback callback) {
		WmLog.i(TAG, "logExposes: cgpromotions= " + cgpromotions);
		WmCGPromotion.logExposes(cgpromotions, callback);
	}

	public static void showBannerCGPromotion(
			Activity activity,
			List<WmCGPromotionExpose> bannerCGPromotionList,
			WmCGPromotionDisplayOrientation displayOrientation,
			WmCGPromotionUI.WmCGPromotionUICallback callback) {
		WmCGPromotionUI.showBannerCGPromotion(
				activity, bannerCGPromotionList, displayOrientation, callback);
	}
	
	public static void showBannerCGPromotion(
			Activity activity,
			WmCGPromotionDisplayOrientation displayOrientation,
			WmCGPromotionUI.WmCGPromotionUICallback callback) {
		WmCGPromotionUI.showBannerCGPromotion(
				activity, displayOrientation, callback);
	}
	
	public static void showPopupCGPromotion(
			Activity activity,
			List<WmCGPromotionExpose> popupCGPromotionList,
			WmCGPromotionDisplayOrientation displayOrientation,
			WmCGPromotionUI.WmCGPromotionUICallback callback) {
		WmCGPromotionUI.showPopupCGPromotion(
				activity, popupCGPromotionList, displayOrientation, callback);
	}
	
	public static void showPopupCGPromotion(
			Activity activity,
			WmCGPromotionDisplayOrientation displayOrientation,
			WmCGPromotionUI.WmCGPromotionUICallback callback) {
		WmCGPromotionUI.showPopupCGPromotion(
				activity, displayOrientation, callback);
	}
	
	/**
	 * Initializes Tonic with the client's server zone, then the promotion service with its idp and
	 * player; any exception from either becomes an error result carrying the exception message, so
	 * initCGP does not see a throw from here.
	 */
	private static WmError initModules(Context context, WmCGPClient client) {
		WmError result;
		try {
			//Tonic 서비스를 초기화 한다.
			TonicService.initialize(context, client.getServerZone());
			//CGP 서비스를 초기화 한다.
			CGPromotionService.intialize(context, client.getIdp(), client.getPlayer());
			result = WmError.getSuccessResult(DOMAIN);
		} catch (Exception e) {
			WmLog.e(TAG, "initModules", e);
			result = WmError.getResult(DOMAIN, 268435470, e.getMessage());
		}
		return result;
	}
	
	/**
	 * A null callback is skipped; otherwise the result is handed to UiThreadManager to run on the
	 * UI thread.
	 */
	private static final void performCallback(final WmCGPInitCallback callback, final WmError error) {
		if (callback != null) {
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onComplete(error);
				}
			});
		}
	}
}
