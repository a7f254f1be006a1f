/*
 * Acts as the bridge between the native game library loaded here and the Java services behind it:
 * in-app billing, push registration, cross-promotion, analytics and device info. Each public
 * method starts a step and reports back through a NativeInterface callNative* call, either at once
 * or from a listener when the service completes. onCreate must run before anything else, because
 * it publishes the instance that getInstance and getAppVersion read and it initializes
 * DzBuildConfigManager, which most requests consult. The three mIsInit flags are written by the
 * matching init methods and read by getCompletedExternalSDKInfo and ToastAnalyticsShowCampaign.
 */
package com.sybenor.fk.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.GameAnalytics;
import com.sybenor.fk.jni.NativeInterface;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPromotion;
import com.valdaria.weme.cgpromotion.WmCGPromotionCompleted;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose.WmCGPromotionDisplayOrientation;
import com.valdaria.weme.cgpromotion.ui.WmCGPromotionUI;
import com.valdaria.weme.util.ResourceUtil;
import com.valdaria.weme.web.v2.WmWebViewDialog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;

import sdk.kakao.KakaoSdk;
import sdk.tnk.TnkSdk;
import store.google.GoogleStore;
import store.naver.NaverStore;

/**
 * The game's activity. Cocos2dxHandler turns each request of the game into a call on this
 * instance, on the main thread; each answer goes back through NativeInterface.
 */
public class MainActivity extends Cocos2dxActivity {
	/**
	 * Log tag for every WmLog call in this class.
	 */
	private static final String TAG = "MainActivity";

	/**
	 * Stays null until onCreate runs, so getInstance returns null and getAppVersion fails if
	 * either is called earlier.
	 */
	private static MainActivity mInstance = null;

	/**
	 * initIAB calls startSetup on this object or on mNaverStore, depending on the store zone; the
	 * Google_IAB_* methods then use this one.
	 */
	private final GoogleStore mGoogleStore = new GoogleStore();
	private final NaverStore mNaverStore = new NaverStore();
	/**
	 * False until initKakao stores the SDK's init result; reported as 1 or 0 by
	 * getCompletedExternalSDKInfo.
	 */
	private boolean mIsInitKakao = false;
	private boolean mIsInitTNK = false;
	/**
	 * Also gates ToastAnalyticsShowCampaign, which skips the campaign entirely while this is
	 * false.
	 */
	private boolean mIsInitToast = false;

	static {
		// Runs when the class loads, so the native library is present before any instance is
		// created or any native call is made.
		System.loadLibrary("cocos2dcpp");
	}

	public static MainActivity getInstance() {
		return mInstance;
	}

	public static String getAppVersion() {
		try {
			// Reads the versionName of this package; on NameNotFoundException the caller gets ""
			// rather than an exception.
			return mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so every static helper from here on sees this activity.
		mInstance = this;
		DzBuildConfigManager.getInstance().init();
	}

	public Cocos2dxHandler getHandler() {
		return mHandler;
	}

	@Override
	public void onBackPressed() {
		// The default super behaviour is skipped; the back key only posts HANDLER_BACKPRESS to
		// mHandler, so leaving the game depends on whatever the handler does with that message.
		mHandler.sendEmptyMessage(Cocos2dxHandler.HANDLER_BACKPRESS);
	}

	public void backPress() {
		// Resolves the integer resource named quit_dialog_id at runtime and asks native code to
		// open the popup with that id.
		NativeInterface.getInstance().callNativeShowPopupDialog(getResources().getInteger(ResourceUtil.getResourceId(this, "quit_dialog_id", "integer")));
	}

	private String getSetting(String name) {
		// Resolves a string resource by its name at runtime, so a missing name fails here rather
		// than at build time.
		return getString(ResourceUtil.getResourceId(this, name, "string"));
	}

	private WmCGPromotionDisplayOrientation getDisplayOrientation() {
		// Only portrait maps to the portrait value; landscape and undefined orientations both map
		// to landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_PORTRAIT;
		return WmCGPromotionDisplayOrientation.WM_CGPROMOTION_DISPLAY_ORIENTATION_LANDSCAPE;
	}

	// 기본정보
	public void getGeneralInfo() {
		DzBuildConfigManager config = DzBuildConfigManager.getInstance();
		// Sends the device model, the first non-loopback IPv4 address (or ""), the store name and
		// the demo flag together in one response.
		NativeInterface.getInstance().callNativeResponseGeneralInfo(Build.MODEL, getLocalIpAddress(), config.getAppStoreName(), config.isDemoVersion());
	}

	/**
	 * The first IPv4 address of the device that is not a loopback address, or "" when there is
	 * none.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				for (Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					// IPv6 and loopback addresses are skipped; the first IPv4 address found on any
					// interface ends both loops.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reached when no interface has such an address or when enumerating the interfaces throws.
		return "";
	}

	public void getGateInfo() {
		DzBuildConfigManager config = DzBuildConfigManager.getInstance();
		NativeInterface.getInstance().callNativeResponseGateInfo(config.getGameServerVersion(), config.getGateServerIP(), config.getURIEncodeType());
	}

	public void getCompletedExternalSDKInfo() {
		// Each boolean is sent as an int, so a device where only the TNK init succeeded reports 0,
		// 1, 0.
		NativeInterface.getInstance().callNativeResponseGetCompletedExternalSDKInfo(mIsInitKakao ? 1 : 0, mIsInitTNK ? 1 : 0, mIsInitToast ? 1 : 0);
	}

	public void copyAuthorKeyToClipboard() {
		NativeInterface.getInstance().callNativeResponseCopyAuthorKeyToClipboard();
	}

	public void showAppStore() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DzBuildConfigManager.getInstance().getAppStoreURL())));
	}

	public void sendCustomerServiceMail(String strSubject, String strText) {
		// The recipient comes from the support_mail_address string resource; the subject and body
		// are passed as standard extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSetting("support_mail_address")));
		intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
		intent.putExtra(Intent.EXTRA_TEXT, strText);
		startActivity(intent);
	}

	public void ShowFiction() {
		new WmWebViewDialog(this, getSetting("story_page_url")).show();
	}

	// 인앱결제
	public void initIAB() {
		// Only the Google and Naver zones start an asynchronous setup; any other zone reports
		// failure immediately.
		switch (DzBuildConfigManager.DzAppStoreZone.getType()) {
		case DZ_APP_STOTRE_GOOGLE:
			mGoogleStore.startSetup(new GoogleStore.OnResultListener() {
				@Override
				public void onResult(int resultCode, String resultString) {
					// Reduces the store's result to a boolean: true only when resultCode equals
					// GoogleStore.RESULT_OK.
					NativeInterface.getInstance().callNativeResponseInitIAB(resultCode == GoogleStore.RESULT_OK);
				}
			});
			break;
		case DZ_APP_STOTRE_NAVER:
			mNaverStore.startSetup(new NaverStore.OnResultListener() {
				@Override
				public void onResult(int resultCode, String resultString) {
					NativeInterface.getInstance().callNativeResponseInitIAB(resultCode == NaverStore.RESULT_OK);
				}
			});
			break;
		default:
			NativeInterface.getInstance().callNativeResponseInitIAB(false);
			break;
		}
	}

	public void Google_IAB_CheckUnConsumeItem() {
		mGoogleStore.queryUnconsumed(new GoogleStore.OnResultListener() {
			@Override
			public void onResult(int resultCode, String resultString) {
				// The store's code and string are passed to native code unchanged; the same
				// pattern holds for every Google_ and Naver_ billing call below.
				NativeInterface.getInstance().callNativeResponse_GoogleIAB_CheckUnConsumeItem(resultCode, resultString);
			}
		});
	}

	public void Google_IAB_PurchaseItem(String productID, String orderNum, String authKey) {
		mGoogleStore.purchase(productID, orderNum, authKey, new GoogleStore.OnResultListener() {
			@Override
			public void onResult(int resultCode, String resultString) {
				NativeInterface.getInstance().callNativeResponse_GoogleIAB_PurchaseItem(resultCode, resultString);
			}
		});
	}

	public void Google_IAB_ConsumeItem(String productID) {
		mGoogleStore.consume(productID, new GoogleStore.OnResultListener() {
			@Override
			public void onResult(int resultCode, String resultString) {
				NativeInterface.getInstance().callNativeResponse_GoogleIAB_ConsumeItem(resultCode, resultString);
			}
		});
	}

	public void Naver_IAB_CheckUnConsumeItem() {
		mNaverStore.queryUnconsumed(new NaverStore.OnResultListener() {
			@Override
			public void onResult(int resultCode, String resultString) {
				NativeInterface.getInstance().callNativeResponse_NaverIAB_CheckUnConsumeItem(resultCode, resultString);
			}
		});
	}

	public void Naver_IAB_PurchaseItem(String productID, String orderNum, String authKey) {
		mNaverStore.purchase(productID, orderNum, authKey, new NaverStore.OnResultListener() {
			@Override
			public void onResult(int resultCode, String resultString) {
				NativeInterface.getInstance().callNativeResponse_NaverIAB_PurchaseItem(resultCode, resultString);
			}
		});
	}

	public void Naver_IAB_ConsumeItem(String productID) {
		mNaverStore.consume(productID, new NaverStore.OnResultListener() {
			@Override
			public void onResult(int resultCode, String resultString) {
				NativeInterface.getInstance().callNativeResponse_NaverIAB_ConsumeItem(resultCode, resultString);
			}
		});
	}

	// 외부 SDK
	public void initKakao() {
		mIsInitKakao = KakaoSdk.init(this);
	}

	public void initTNK() {
		mIsInitTNK = TnkSdk.init(this);
	}

	public void initToast() {
		// Counts as initialized only when initializeSdk returns S_SUCCESS; the app key comes from
		// the build config and the version from getAppVersion.
		mIsInitToast = GameAnalytics.initializeSdk(getApplicationContext(), DzBuildConfigManager.getInstance().getToastAnalyticsAppKey(), getAppVersion()) == GameAnalytics.S_SUCCESS;
	}

	// 푸쉬 (등록은 네트워크를 쓰므로 UI 스레드 밖에서 한다)
	public void initGCM() {
		// Read on the calling thread before the worker starts, so the worker never touches
		// resources.
		final String senderId = getSetting("push_sender_id");
		// A new thread per call; register blocks on the network and may throw IOException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(MainActivity.this).register(senderId);
					// Runs on the worker thread, not the main thread, so native code receives this
					// response off the UI thread.
					NativeInterface.getInstance().callNativeResponseInitPush(true, regId);
				} catch (IOException e) {
					e.printStackTrace();
					// On failure native code gets false with a null registration id.
					NativeInterface.getInstance().callNativeResponseInitPush(false, null);
				}
			}
		}).start();
	}

	// 크로스 프로모션
	public void initOpenCGP() {
		// Stays null for any zone other than Google or Naver and is passed on as null.
		String marketCode = null;
		switch (DzBuildConfigManager.DzAppStoreZone.getType()) {
		case DZ_APP_STOTRE_GOOGLE:
			marketCode = "google";
			break;
		case DZ_APP_STOTRE_NAVER:
			marketCode = "naver";
			break;
		default:
			break;
		}
		// The device key comes from WmSystem.getDeviceKey, which stays the same for each install,
		// and is sent with the IDP_DEVICE type.
		WmCGP.initCGP(this, DzBuildConfigManager.getInstance().getWmServerZone(), getSetting("cgp_game_code"), marketCode,
				WmCGP.IDP_DEVICE, WmSystem.getDeviceKey(this), new WmCGP.WmCGPInitCallback() {
					@Override
					public void onComplete(WmError result) {
						WmLog.d(TAG, "initOpenCGP: " + result);
						// The init result is reported first; only afterwards are the completed
						// promotions registered.
						NativeInterface.getInstance().callNativeResponseInitOpenCGP(result.isSuccess());
						WmCGPromotion promotion = WmCGP.getCGPromotion();
						// With a failed init or no loaded promotion, nothing is registered;
						// otherwise each completed promotion's numeric id is sent as a string.
						if (result.isSuccess() && promotion != null) {
							for (WmCGPromotionCompleted completed : promotion.getCompletedList()) {
								NativeInterface.getInstance().callNativeRegisterPromotionActionCode(String.valueOf(completed.getCGPromotionId()));
							}
						}
					}
				});
	}

	public void showPromotion() {
		// The icon is hidden in onShow regardless of the outcome, so it stays up until the
		// promotion UI reports back.
		NativeInterface.getInstance().callNativeShowLoadingIcon();
		WmCGP.showPopupCGPromotion(this, getDisplayOrientation(), new WmCGPromotionUI.WmCGPromotionUICallback() {
			@Override
			public void onShow(WmError error) {
				WmLog.d(TAG, "showPromotion: " + error);
				NativeInterface.getInstance().callNativeHideLoadingIcon();
				NativeInterface.getInstance().callNativeResponseShowPromotion(error.isSuccess());
			}
		});
	}

	public void completedPromotion(String completeActionCode) {
		WmCGPromotion promotion = WmCGP.getCGPromotion();
		// With nothing loaded, native code gets no response; the call only logs an error.
		if (promotion == null) {
			WmLog.e(TAG, "completedPromotion: no promotion loaded");
			return;
		}
		for (WmCGPromotionCompleted completed : promotion.getCompletedList()) {
			// Matches by the string form of the numeric id, the same form initOpenCGP registered,
			// and closes each matching entry; the close result is only logged.
			if (String.valueOf(completed.getCGPromotionId()).equals(completeActionCode)) {
				completed.closeCGPromotion(new WmCGPromotionCompleted.WmCGPromotionCompletedCallback() {
					@Override
					public void onClose(WmError result) {
						WmLog.d(TAG, "completedPromotion: " + result);
					}
				});
			}
		}
	}

	// 종료
	public void onCloseApplication() {
		// The app closes when the popup fails to show or when the user picks exit; the close,
		// banner and other-games clicks do nothing.
		WmCGPromotionUI.showEndingPopupCGPromotion(this, getDisplayOrientation(), new WmCGPromotionUI.WmEndingPopupCGPromotionUICallback() {
			@Override
			public void onShow(WmError error) {
				if (!error.isSuccess()) {
					WmLog.e(TAG, "onCloseApplication: " + error);
					closeApplication();
				}
			}

			@Override
			public void onClickClose() {
			}

			@Override
			public void onClickBanner() {
			}

			@Override
			public void onClickOtherGames() {
			}

			@Override
			public void onClickExit() {
				closeApplication();
			}
		});
	}

	private void closeApplication() {
		// Native code is told with code 0 before finish ends the activity.
		NativeInterface.getInstance().callNativeCloseApplication(0);
		finish();
	}

	// 토스트 분석
	public void ToastAnalyticsIAB(String strName, float cost, float realCost, String strCurrency, int adventureStageID) {
		// Every ToastAnalytics* method below passes its arguments straight to the matching
		// GameAnalytics call, with no check of mIsInitToast, except ToastAnalyticsShowCampaign.
		GameAnalytics.tracePurchase(strName, cost, realCost, strCurrency, adventureStageID);
	}

	public void ToastAnalyticsResourceAcquisition(String strName, String strResourceType, double value, int adventureStageID) {
		GameAnalytics.traceMoneyAcquisition(strName, strResourceType, value, adventureStageID);
	}

	public void ToastAnalyticsResourceConsumption(String strName, String strResourceType, double value, int adventureStageID) {
		GameAnalytics.traceMoneyConsumption(strName, strResourceType, value, adventureStageID);
	}

	public void ToastAnalyticsCurrentAdventureModeStageID(int adventureStageID) {
		GameAnalytics.setLevel(adventureStageID);
	}

	public void ToastAnalyticsFriendCount(int friendCount) {
		GameAnalytics.setFriendCount(friendCount);
	}

	public void ToastAnalyticsCustomEvent(String strType, String strCode, String strParam1, String strParam2, double value, int adventureStageID) {
		GameAnalytics.traceEvent(strType, strCode, strParam1, strParam2, value, adventureStageID);
	}

	public void ToastAnalyticsPromotion() {
		GameAnalytics.launchPromotionPage(this);
	}

	public void ToastAnalyticsSetUserID(String strUserID) {
		GameAnalytics.setUserId(strUserID);
	}

	public void ToastAnalyticsShowCampaign(String strAdspaceName) {
		// Short-circuit evaluation: when the SDK is not initialized, showCampaign is never called;
		// in that case, or when showCampaign returns anything other than S_SUCCESS, native code is
		// asked for the next announcement instead.
		if (!mIsInitToast || GameAnalytics.showCampaign(this, strAdspaceName, new GameAnalytics.CampaignListener() {
			@Override
			public void onCampaignVisibilityChanged(String adspaceName, boolean show) {
				// The listener forwards the visibility change and the mission list to native code
				// as they arrive.
				NativeInterface.getInstance().callNativeRegisterOnCampaignVisibilityChanged(adspaceName, show);
			}

			@Override
			public void onMissionComplete(List<String> missionList) {
				NativeInterface.getInstance().callNativeRegisterToastMissionComplete(missionList);
			}
		}) != GameAnalytics.S_SUCCESS) {
			NativeInterface.getInstance().callNativeRegisterNextAnnounce();
		}
	}
}
