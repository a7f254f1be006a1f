/*
 * Shows four kinds of promotion UI on an Android activity: stacked popup dialogs, one randomly
 * chosen banner, a station list dialog and an ending popup view, built from promotion data held by
 * WmCGP or passed in. Each public entry point validates its arguments on the calling thread, loads
 * images through CGPromotionImageCacheManager on a ThreadPoolManager thread, then builds views on
 * the UI thread and reports the result through a callback. Open popup and station dialogs are
 * tracked in static lists. An application-wide lifecycle listener, registered once by
 * checkActivityLifeCycleCallback, uses those lists to pause and refresh the dialogs. A timestamp
 * per game, player and promotion is kept in shared preferences, and a popup whose saved timestamp
 * falls on the current day is hidden.
 */
package com.valdaria.weme.cgpromotion.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.cgpromotion.CGPromotionImageCacheManager;
import com.valdaria.weme.cgpromotion.CGPromotionService;
import com.valdaria.weme.cgpromotion.WmCGP;
import com.valdaria.weme.cgpromotion.WmCGPromotion;
import com.valdaria.weme.cgpromotion.WmCGPromotionEndingPopup;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose;
import com.valdaria.weme.cgpromotion.WmCGPromotionExpose.WmCGPromotionDisplayOrientation;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.util.AndroidManifestUtil;
import com.valdaria.weme.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * CG Promotion UI Class
 * <pre>
 * handles promotion popup, banner, station, ending popup view.
 * </pre>
 */
public class WmCGPromotionUI {

  private static final String TAG = "WmCGPromotionUI";
  /**
   * Domain passed to every WmError.getResult and getSuccessResult call made in this class.
   */
  private static final String DOMAIN = "CGPROMOTION UI";
  /**
   * Popup dialogs currently shown. Each is added on the UI thread right after creation and removed
   * by its dismiss listener, and the lifecycle listener pauses and resumes every entry.
   */
  private static ArrayList<PopupDialog> popupDialogs = new ArrayList<>();
  /**
   * Station list dialogs currently shown, tracked the same way as popupDialogs; the lifecycle
   * listener resumes them but never pauses them.
   */
  private static ArrayList<StationListDialog> stationListDialogs = new ArrayList<>();
  /**
   * Set once the lifecycle listener is registered, so repeated show calls register at most one
   * listener for the whole process.
   */
  private static boolean isRegisterActivityLiftCycleCallbacks = false;
  /**
   * Shared-preferences file that maps each key from buildKey to a millisecond timestamp stored as
   * a decimal string; a stored time within today hides that popup promotion.
   */
  private static final String PREFERENCE_NAME = "cgp_today_show";

  /**
   * Only static entry points are offered; no instances are created.
   */
  private WmCGPromotionUI(){

  }

  /**
   * Show Popup Promotion UI using list expose data on WmCGPromotion.
   * <pre>
   * Uses the promotion currently held by WmCGP.
   * </pre>
   * @param activity
   *     activity
   * @param displayOrientation
   *     {@link WmCGPromotionExpose.WmCGPromotionDisplayOrientation
   *     display orientation}
   * @param callback
   *     {@link WmCGPromotionUICallback
   *     callback}
   */
  public static void showPopupCGPromotion(final Activity activity, final WmCGPromotionDisplayOrientation displayOrientation, final WmCGPromotionUICallback callback) {
    WmLog.i(TAG, "showPopupCGPromotion: " + displayOrientation);

    // Reads whatever promotion WmCGP currently holds without fetching; null is reported with code
    // 268435470 instead of the argument-error code the list overload uses.
    WmCGPromotion promotion = WmCGP.getCGPromotion();
    if(promotion == null) {
      WmLog.e(TAG, "showPopupCGPromotion: cgpromotion is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435470, "cgpromotion is null"));
      return;
    }

    // Delegates with the popup expose list, so the today-filter below removes entries from the
    // list that getPopupExposeList returned.
    showPopupCGPromotion(activity, promotion.getPopupExposeList(), displayOrientation, callback);
  }

  /**
   * Show Popup Promotion UI using given popup promotion list.
   * <pre>
   * At most 10 promotions are accepted.
   * Promotions marked as not to be shown today are removed from the given list.
   * </pre>
   * @param activity
   *     activity
   * @param popupCGPromotionList
   *     this list used to display popup promotion. this list must contain only popup type promotion
   * @param displayOrientation
   *     {@link WmCGPromotionExpose.WmCGPromotionDisplayOrientation
   *     display orientation}
   * @param callback
   *     {@link WmCGPromotionUICallback
   *     callback}
   */
  public static void showPopupCGPromotion(final Activity activity, final List<WmCGPromotionExpose> popupCGPromotionList, final WmCGPromotionDisplayOrientation displayOrientation, final WmCGPromotionUICallback callback) {
    WmLog.i(TAG, "showPopupCGPromotion: " + popupCGPromotionList + " : " + displayOrientation);

    // Checks run in a fixed order and stop at the first failure, each reporting code 268435458
    // through the callback; nothing is shown and no background work starts until all of them pass.
    if(activity == null) {
      WmLog.e(TAG, "showPopupCGPromotion: activity is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "activity is null"));
      return;
    }

    if(displayOrientation == null) {
      WmLog.e(TAG, "showPopupCGPromotion: displayOrientation is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "displayOrientation is null"));
      return;
    }

    if(popupCGPromotionList == null) {
      WmLog.e(TAG, "showPopupCGPromotion: popupCGPromotionList is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "popupCGPromotionList is null"));
      return;
    }

    if(popupCGPromotionList.size() == 0) {
      WmLog.e(TAG, "showPopupCGPromotion: popupCGPromotionList is empty");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "popupCGPromotionList is empty"));
      return;
    }

    // More than 10 entries are rejected outright rather than truncated; for example, 11 popups
    // give an error and none are shown.
    if(popupCGPromotionList.size() > 10) {
      WmLog.e(TAG, "showPopupCGPromotion: popupCGPromotionList size is over 10: " + popupCGPromotionList.size());
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "popupCGPromotionList size is over 10:" + popupCGPromotionList.size()));
      return;
    }

    // Every entry must be a popup type before any image URL is examined, so a mixed list reports
    // its first non-popup entry even if an earlier entry lacks a URL.
    for(WmCGPromotionExpose popupCGPromotion : popupCGPromotionList) {
      if (popupCGPromotion.getExposeType() != WmCGPromotionExpose.WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_POPUP) {
        WmLog.e(TAG, "showPopupCGPromotion: popupCGPromotionList contains other type cgpromotion: " + popupCGPromotion.getExposeType());
        performCallback(callback, WmError.getResult(DOMAIN, 268435458, "popupCGPromotionList contains other type cgpromotion", popupCGPromotion));
        return;
      }
    }


    // The URL is taken for the requested orientation, so an entry that only has an image for the
    // other orientation fails here.
    for(WmCGPromotionExpose popupCGPromotion : popupCGPromotionList) {
      if(TextUtils.isEmpty(popupCGPromotion.getImageUrl(displayOrientation))) {
        WmLog.e(TAG, "showPopupCGPromotion: image url is null");
        performCallback(callback, WmError.getResult(DOMAIN, 268435458, "image url is null", popupCGPromotion));
        return ;
      }
    }

    // Entries to hide today are collected first rather than removed during iteration, because
    // removing inside the for-each loop would throw ConcurrentModificationException.
    ArrayList<WmCGPromotionExpose> deletePromotions = new ArrayList<>();

    String gameCode = WmCGP.getGameCode();
    final String playerKey = CGPromotionService.getPlayerKey();
    for(WmCGPromotionExpose popupPromotion : popupCGPromotionList) {
      long cgpromotionId = popupPromotion.getCGPromotionId();
      // loadCurrentMills returns -1 when nothing is stored, and the > 0 check below treats that as
      // not hidden.
      long oldMills = loadCurrentMills(activity, gameCode, playerKey, cgpromotionId);

      if(oldMills > 0) {
        // DateUtils.isToday compares against the current calendar day in the device time zone, so
        // a timestamp from 23:59 yesterday no longer hides the promotion after midnight.
        if(DateUtils.isToday(oldMills)) {
          WmLog.e(TAG, "showPopupPromotion: This promotion is not allowed to show today: " + cgpromotionId);
          deletePromotions.add(popupPromotion);
        }
      }
    }

    // Equal sizes mean every entry was filtered. For example, 3 popups all saved today return code
    // 536870914 and show nothing, while 1 of 3 saved today leaves 2 to show.
    if(deletePromotions.size() == popupCGPromotionList.size()) {
      WmLog.e(TAG, "All of promotions is not allowed to show today");
      performCallback(callback, WmError.getResult(DOMAIN, 536870914, "All of promotions is not allowed to show today"));
      return;
    }

    if(deletePromotions.size() > 0) {
      WmLog.d(TAG, "Some promotions are removed due to not being allowed to show today");
      // Removes entries from the caller's own list in place, so that list must allow removal, and
      // the later exposure log covers only the remaining entries.
      popupCGPromotionList.removeAll(deletePromotions);
    }

    // Registered before any dialog exists, so pause and resume events reach the dialogs added
    // below.
    checkActivityLifeCycleCallback(activity);

    // Image loading runs off the calling thread; the dialogs are posted back to the UI thread once
    // all bitmaps are ready.
    ThreadPoolManager.run(new Runnable() {
      @Override
      public void run() {

        final List<CGPromotionData> cgpromotionDataList = new ArrayList<>();
        // Loads every bitmap before showing anything. The first failure reports its result and
        // returns, so either all popups appear or none do.
        for(WmCGPromotionExpose popupCGPromotion: popupCGPromotionList) {
          ResponseData imageBitmapResponse = CGPromotionImageCacheManager.getImageBitmap(activity, popupCGPromotion.getCGPromotionId(), popupCGPromotion.getImageUrl(displayOrientation));
          if(!imageBitmapResponse.getResult().isSuccess()) {
            WmLog.e(TAG, "showPopupCGPromotion: " + imageBitmapResponse.getResult());
            performCallback(callback, imageBitmapResponse.getResult());
            return;
          }

          cgpromotionDataList.add(new CGPromotionData(popupCGPromotion, (Bitmap) imageBitmapResponse.getResponse()));
        }

        WmLog.d(TAG, "showPopupCGPromotion: WM_CGPROMOTION_POPUP_EXPOSE_STYLE_MULTIPLE_POPUP");
        // Walks backwards, so the dialog for the first list entry is posted last; a dialog shown
        // later normally sits above earlier ones, which leaves the first promotion on top.
        for(int i = cgpromotionDataList.size() - 1; i >= 0; i--){
          // Each dialog gets a one-element list, so every promotion appears in its own dialog.
          final List<CGPromotionData> cgpromotionDataSingleList = new ArrayList<>();
          cgpromotionDataSingleList.add(cgpromotionDataList.get(i));

          UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {

              final PopupDialog popupDialog = new PopupDialog(activity, displayOrientation, cgpromotionDataSingleList);
              // Tracked right after creation so the lifecycle listener can reach the dialog, and
              // the dismiss listener removes it again; these list updates and the lifecycle
              // callbacks that iterate the list all run on the UI thread.
              popupDialogs.add(popupDialog);
              popupDialog.show();

              popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  popupDialogs.remove(dialog);
                }
              });

            }
          });
        }

        // expose promotions
        WmCGP.logExposes(popupCGPromotionList, new WmCGPromotion.WmCGPromotionLogCallback() {
          @Override
          public void onLog(WmError error) {
            WmLog.d(TAG, "show popup logExpose: " + error);
          }
        });

        // Exposure logging and this success callback are issued right after the dialogs are
        // posted, without waiting for them to appear; success here means every image loaded.
        performCallback(callback, WmError.getSuccessResult(DOMAIN));
      }
    });
  }

  /**
   * Show Banner Promotion UI using list expose data on WmCGPromotion.
   * One of banner promotions are selected by Random.
   * <pre>
   * Uses the promotion currently held by WmCGP.
   * </pre>
   * @param activity
   *     activity
   * @param displayOrientation
   *     {@link WmCGPromotionExpose.WmCGPromotionDisplayOrientation
   *     display orientation}
   * @param callback
   *     {@link WmCGPromotionUICallback
   *     callback}
   */
  public static void showBannerCGPromotion(final Activity activity, final WmCGPromotionDisplayOrientation displayOrientation, final WmCGPromotionUICallback callback) {
    WmLog.i(TAG, "showBannerCGPromotion: " + displayOrientation);

    // Same lookup as the popup variant, using the banner expose list.
    WmCGPromotion promotion = WmCGP.getCGPromotion();
    if(promotion == null) {
      WmLog.e(TAG, "showBannerCGPromotion: cgpromotion is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435470, "cgpromotion is null"));
      return;
    }

    showBannerCGPromotion(activity, promotion.getBannerExposeList(), displayOrientation, callback);
  }

  /**
   * Show Banner Promotion UI using given banner promotion list.
   * One of banner promotions are selected by Random.
   * @param activity
   *     activity
   * @param bannerCGPromotionList
   *     this list used to display banner promotion. this list must contain only banner type promotion
   * @param displayOrientation
   *     {@link WmCGPromotionExpose.WmCGPromotionDisplayOrientation
   *     display orientation}
   * @param callback
   *     {@link WmCGPromotionUICallback
   *     callback}
   */
  public static void showBannerCGPromotion(final Activity activity, final List<WmCGPromotionExpose> bannerCGPromotionList, final WmCGPromotionDisplayOrientation displayOrientation, final WmCGPromotionUICallback callback) {
    WmLog.i(TAG, "showBannerCGPromotion: " + bannerCGPromotionList + " : " + displayOrientation);

    if(activity == null) {
      WmLog.e(TAG, "showBannerCGPromotion: activity is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "activity is null"));
      return;
    }

    if(displayOrientation == null) {
      WmLog.e(TAG, "showBannerCGPromotion: displayOrientation is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "displayOrientation is null"));
      return;
    }

    if(bannerCGPromotionList == null) {
      WmLog.e(TAG, "showBannerCGPromotion: bannerCGPromotionList is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "bannerCGPromotionList is null"));
      return;
    }

    // An empty list must be rejected here, because Random.nextInt(0) below would throw.
    if(bannerCGPromotionList.size() == 0) {
      WmLog.e(TAG, "showBannerCGPromotion: bannerCGPromotionList is empty");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "bannerCGPromotionList is empty"));
      return;
    }

    // Unlike popups, banners have no size limit and no today filter; the type and URL checks
    // mirror the popup path.
    for(WmCGPromotionExpose bannerCGPromotion : bannerCGPromotionList) {
      if (bannerCGPromotion.getExposeType() != WmCGPromotionExpose.WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_BANNER) {
        WmLog.e(TAG, "showBannerCGPromotion: bannerCGPromotionList contains other type cgpromotion");
        performCallback(callback, WmError.getResult(DOMAIN, 268435458, "bannerCGPromotionList contains other type cgpromotion", bannerCGPromotion));
        return;
      }
    }

    for(WmCGPromotionExpose bannerCGPromotion : bannerCGPromotionList) {
      if(TextUtils.isEmpty(bannerCGPromotion.getImageUrl(displayOrientation))) {
        WmLog.e(TAG, "showBannerCGPromotion: image url is null");
        performCallback(callback, WmError.getResult(DOMAIN, 268435458, "image url is null"));
        return ;
      }
    }

    ThreadPoolManager.run(new Runnable() {
      @Override
      public void run() {
        final int bannerMax = bannerCGPromotionList.size();
        // Seeded from the clock. nextInt(bannerMax) picks an index from 0 to bannerMax-1 with
        // equal chance; for example, 3 banners give 0, 1 or 2.
        final Random random = new Random(System.currentTimeMillis());
        final int randomIndex = random.nextInt(bannerMax);
        WmLog.d(TAG, "select index: " + randomIndex + " in " + bannerMax);
        final WmCGPromotionExpose bannerCGPromotion = bannerCGPromotionList.get(randomIndex);
        WmLog.d(TAG, "select banner: " + bannerCGPromotion);

        // Only the chosen banner's image is loaded; if loading fails, the result is reported and
        // nothing is shown.
        final ResponseData imageBitmapResponse = CGPromotionImageCacheManager.getImageBitmap(activity, bannerCGPromotion.getCGPromotionId(), bannerCGPromotion.getImageUrl(displayOrientation));
        if(!imageBitmapResponse.getResult().isSuccess()) {
            WmLog.e(TAG, "showPopupCGPromotion: " + imageBitmapResponse.getResult());
            performCallback(callback, imageBitmapResponse.getResult());
            return;
        }

        // No lifecycle listener is registered for banners, and the banner view is not tracked in
        // the static lists.
        UiThreadManager.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            BannerView.showBannerView(activity, displayOrientation, new CGPromotionData(bannerCGPromotion, (Bitmap) imageBitmapResponse.getResponse()));
            if (callback != null) {
              // Called directly because this code already runs on the UI thread; success is
              // reported before the exposure log is sent.
              callback.onShow(WmError.getSuccessResult(DOMAIN));
            }
            // logExposes takes a list, so the chosen banner is wrapped alone to log only what was
            // shown.
            ArrayList<WmCGPromotionExpose> expose = new ArrayList<>();
            expose.add(bannerCGPromotion);

            // expose promotion
            WmCGP.logExposes(expose, new WmCGPromotion.WmCGPromotionLogCallback() {
              @Override
              public void onLog(WmError error) {
                WmLog.d(TAG, "show banner logExpose: " + error);
              }
            });
          }
        });

      }
    });



  }

  /**
   * Show Station Promotion UI
   * <pre>
   * This method is calling initCGPromotion() at first.
   * </pre>
   * @param activity
   *     activity used to display station promotion list
   * @param callback
   *     {@link WmCGPromotionUICallback
   *     callback}
   */
  public static void showStationPromotion(final Activity activity, final WmCGPromotionUICallback callback) {
    WmLog.i(TAG, "showStationPromotion: " + activity + " : " + callback);

    // Always initializes the promotion first and takes the station list from the returned
    // promotion rather than from WmCGP; an init error is passed to the callback unchanged.
    WmCGPromotion.initCGPromotion(new WmCGPromotion.WmCGPromotionCallback() {
      @Override
      public void onResult(WmError error, WmCGPromotion promotion) {
        if(error.isSuccess()) {
          // Reached only when init succeeded; the private overload then validates the station
          // list.
          showStationPromotion(activity, promotion.getStationExposeList(), callback);
        }
        else {
          WmLog.e(TAG, "showStationPromotion: " + error);
          performCallback(callback, error);
        }
      }
    });
  }

  /**
   * Validates the station list, reports exposure in the background and shows one
   * StationListDialog; unlike the popup and banner paths, no images are loaded here.
   */
  private static final void showStationPromotion(final Activity activity, final List<WmCGPromotionExpose> stationPromotionList, final WmCGPromotionUICallback callback) {
    WmLog.i(TAG, "showStationPromotion: " + activity + " : " + stationPromotionList + " : " + callback);

    if(activity == null) {
      WmLog.e(TAG, "showStationPromotion: activity is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "activity is null"));
      return;
    }

    ArrayList<String> permissions = new ArrayList<>();
    // READ_EXTERNAL_STORAGE exists from API 16, so it is checked only there; write permission is
    // checked on every version, and any missing permission fails with code 268435458.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if(!AndroidManifestUtil.checkPermissions(activity, permissions) ) {
      WmLog.e(TAG, "showStationPromotion: Permission denied");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "Permission denied"));
      return;
    }

    // A null list is an error, but an empty non-null list passes every check and still creates and
    // shows a dialog.
    if(stationPromotionList != null) {
      for(WmCGPromotionExpose stationPromotion: stationPromotionList) {
        if (stationPromotion.getExposeType() != WmCGPromotionExpose.WmCGPromotionExposeType.WM_CGPROMOTION_EXPOSE_TYPE_STATION) {
          WmLog.e(TAG, "showStationPromotion: stationPromotionList contains other type promotion");
          performCallback(callback, WmError.getResult(DOMAIN, 268435458, "showStationPromotion contains other type promotion", stationPromotion));
          return;
        }
      }
    }
    else {
      WmLog.e(TAG, "showStationPromotion: bannerPromotionList is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "bannerPromotionList is null"));
      return;
    }

    // Fields are checked in the order icon URL, reward message, expose message, game name. Only
    // the first missing field of an entry is reported, and the loop stops at the first failing
    // entry.
    for(WmCGPromotionExpose stationPromotion : stationPromotionList) {
      WmError error = null;
      if(TextUtils.isEmpty(stationPromotion.getIconUrl())) {
        WmLog.e(TAG, "showStationPromotion: icon url is null");
        error =  WmError.getResult(DOMAIN, 268435458, "showStationPromotion: icon url is null");
      }
      else if(TextUtils.isEmpty(stationPromotion.getRewardMessage())) {
        WmLog.e(TAG, "showStationPromotion: reward message is null");
        error = WmError.getResult(DOMAIN, 268435458, "showStationPromotion: reward message is null");
      }
      else if(TextUtils.isEmpty(stationPromotion.getExposeMessage())) {
        WmLog.e(TAG, "showStationPromotion: expose message is null");
        error = WmError.getResult(DOMAIN, 268435458, "showStationPromotion: expose message is null");
      }
      else if(TextUtils.isEmpty(stationPromotion.getGameName())) {
        WmLog.e(TAG, "showStationPromotion: game name is null");
        error = WmError.getResult(DOMAIN, 268435458, "showStationPromotion: game name is null");
      }

      if(error != null) {
        performCallback(callback, error);
        return;
      }
    }

    // Registered here too, so resume events refresh the station dialog opened below.
    checkActivityLifeCycleCallback(activity);

    // report exposure of the station promotions
    ThreadPoolManager.run(new Runnable() {
      @Override
      public void run() {
        // Exposure is sent as a list of promotion IDs on a pool thread and is not awaited; the
        // dialog below is shown whatever its outcome.
        ArrayList<Long> cgpromotionIdList = new ArrayList<>();
        for(WmCGPromotionExpose stationPromotion: stationPromotionList) {
          cgpromotionIdList.add(stationPromotion.getCGPromotionId());
        }

        CGPromotionService.expose(cgpromotionIdList);
      }
    });

    UiThreadManager.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final StationListDialog stationListDialog = new StationListDialog(activity, stationPromotionList);
        stationListDialogs.add(stationListDialog);
        stationListDialog.show();
        stationListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            stationListDialogs.remove(dialog);
          }
        });

        // Success is reported after show on the UI thread, so the dialog already exists when the
        // callback runs.
        performCallback(callback, WmError.getSuccessResult(DOMAIN));
      }
    });
  }

  /**
   * Show Ending Popup Promotion UI
   * <pre>
   * The ending popup promotion data is fetched first.
   * </pre>
   * @param activity
   *     activity used to display ending popup promotion
   * @param displayOrientation
   *     {@link WmCGPromotionExpose.WmCGPromotionDisplayOrientation
   *     display orientation}
   * @param callback
   *     {@link WmEndingPopupCGPromotionUICallback
   *     callback}
   */
  public static void showEndingPopupCGPromotion(final Activity activity, final WmCGPromotionDisplayOrientation displayOrientation, final WmEndingPopupCGPromotionUICallback callback) {
    WmLog.i(TAG, "showEndingPopupCGPromotion: " + displayOrientation);

    // Fetches the ending popup data first, then delegates; a fetch error is passed to the callback
    // unchanged.
    WmCGPromotionEndingPopup.getEndingPopupCGPromotion(new WmCGPromotionEndingPopup.WmEndingPopupCGPromotionCallback() {
      @Override
      public void onResult(WmError error, WmCGPromotionEndingPopup endingPopupCGPromotion) {
        if(error.isSuccess()) {
          showEndingPopupCGPromotion(activity, endingPopupCGPromotion, displayOrientation, callback);
        }
        else {
          WmLog.e(TAG, "showEndingPopupCGPromotion: " + error);
          performCallback(callback, error);
        }
      }
    });
  }

  /**
   * Show Ending Popup Promotion UI using given data.
   * @param activity
   *     activity used to display ending popup promotion
   * @param endingPopupCGPromotion
   *     data of ending popup promotion.
   * @param displayOrientation
   *     {@link WmCGPromotionExpose.WmCGPromotionDisplayOrientation
   *     display orientation}
   * @param callback
   *     {@link WmEndingPopupCGPromotionUICallback
   *     callback}
   */
  public static void showEndingPopupCGPromotion(final Activity activity, final WmCGPromotionEndingPopup endingPopupCGPromotion, final WmCGPromotionDisplayOrientation displayOrientation, final WmEndingPopupCGPromotionUICallback callback) {
    WmLog.i(TAG, "showEndingPopupCGPromotion: " + endingPopupCGPromotion + " : " + displayOrientation);

    if(activity == null) {
      WmLog.e(TAG, "showEndingPopupCGPromotion: activity is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "activity is null"));
      return;
    }

    if(displayOrientation == null) {
      WmLog.e(TAG, "showEndingPopupCGPromotion: displayOrientation is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "displayOrientation is null"));
      return;
    }

    if(endingPopupCGPromotion == null) {
      WmLog.e(TAG, "showEndingPopupCGPromotion: endingPopupCGPromotion is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "endingPopupCGPromotion is null"));
      return;
    }

    // Banner info is required, while the image loaded below is optional.
    if(endingPopupCGPromotion.getEndingBannerInfo() == null) {
      WmLog.e(TAG, "showEndingPopupCGPromotion: endingPopupCGPromotion.getEndingBannerInfo() is null");
      performCallback(callback, WmError.getResult(DOMAIN, 268435458, "endingPopupCGPromotion.getEndingBannerInfo() is null"));
      return;
    }

    //background thread
    ThreadPoolManager.run(new Runnable() {
      @Override
      public void run() {
        Bitmap endingPopupImageBitmap = null;
        // An image is loaded only when the promotion ID is positive and a URL exists for this
        // orientation; otherwise, or if loading fails, the view is shown with a null bitmap and no
        // error is reported.
        if(endingPopupCGPromotion.getCGPromotionId() > 0 && !TextUtils.isEmpty(endingPopupCGPromotion.getImageUrl(displayOrientation))) {
          ResponseData endingPopupImageBitmapResponse = CGPromotionImageCacheManager.getImageBitmap(activity, endingPopupCGPromotion.getCGPromotionId(), endingPopupCGPromotion.getImageUrl(displayOrientation));
          WmLog.d(TAG, "showEndingPopupCGPromotion: " + endingPopupImageBitmapResponse);
          if (endingPopupImageBitmapResponse.getResult().isSuccess()) {
            endingPopupImageBitmap = (Bitmap) endingPopupImageBitmapResponse.getResponse();
          }
          else {
            WmLog.e(TAG, "showEndingPopupCGPromotion: failed to load endingPopupCGPromotion image");
          }
        }
        else {
          WmLog.e(TAG, "showEndingPopupCGPromotion: endingPopupCGPromotion image url cannnot fonund");
        }

        final Bitmap finalEndingPopupImageBitmap = endingPopupImageBitmap;
        // UI Thread
        UiThreadManager.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The check runs on the UI thread just before adding the view; if an ending view is
            // already in the content layout, code 536870913 is reported and nothing is added.
            if (!isVisibleEndingPopupView(activity)) {
              // The callback is handed to the view as well as receiving the success result on the
              // next line.
              EndingPopupView.showEndingPopupView(activity, displayOrientation, endingPopupCGPromotion, finalEndingPopupImageBitmap, callback);
              performCallback(callback, WmError.getSuccessResult(DOMAIN));
            }
            else {
              WmLog.e(TAG, "showEndingPopupCGPromotion: already show ending popup view");
              performCallback(callback, WmError.getResult(DOMAIN, 536870913, "showEndingPopupCGPromotion: already show ending popup view"));
              return;
            }
          }
        });
      }
    });
  }

  /**
   * Returns the saved timestamp for this game, player and promotion, or -1 when none is stored.
   * The value is parsed with Long.parseLong, so a non-numeric stored string throws
   * NumberFormatException.
   */
  static long loadCurrentMills(Context context, String gameCode, String playerKey, long cgpromotionId) {
    String key = buildKey(gameCode, playerKey, Long.toString(cgpromotionId));
    WmLog.d(TAG, "saveCurrentMills: context:" + context + " gameCode:" + gameCode + " playerKey:" + playerKey + " cgpromotionId:" + cgpromotionId);

    String value = PreferenceUtil.getString(context, PREFERENCE_NAME, key);
    if(!TextUtils.isEmpty(value)) {
      return Long.parseLong(value);
    }
    return -1;
  }

  /**
   * Stores currentMills as a decimal string under the same key that loadCurrentMills reads,
   * overwriting any earlier value; a value dated today then hides that popup in
   * showPopupCGPromotion.
   */
  static void saveCurrentMills(Context context, String gameCode, String playerKey, long cgpromotionId, long currentMills) {
    String key = buildKey(gameCode, playerKey, Long.toString(cgpromotionId));
    WmLog.d(TAG, "saveCurrentMills: context:" + context + " gameCode:" + gameCode + " playerKey:" + playerKey + " cgpromotionId:" + cgpromotionId + " currentMills: " + currentMills);

    PreferenceUtil.setString(context, PREFERENCE_NAME, key, Long.toString(currentMills));
  }

  /**
   * Scans only the direct children of the android.R.id.content view for a String tag that equals
   * the ending popup container tag, ignoring case; views nested deeper are not found.
   */
  private static final boolean isVisibleEndingPopupView(Activity activity) {
    ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);

    boolean result = false;
    for(int i = 0; i < decorView.getChildCount(); i++) {
      View childView = decorView.getChildAt(i);
      Object tagObject = childView.getTag();
      if (tagObject != null && (tagObject instanceof String)) {
        String tag = (String) tagObject;
        if (tag.equalsIgnoreCase("weme_cgpromotion_ui_ending_popup_container")) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Joins the parts with slashes; for example, game g1, player p9 and promotion 42 give g1/p9/42.
   * A null part is appended by StringBuilder as the text null.
   */
  private static String buildKey(String gameCode, String playerKey, String cgpromotiondId) {
    StringBuilder sb = new StringBuilder();
    sb.append(gameCode).append("/").append(playerKey).append("/").append(cgpromotiondId);
    return sb.toString();
  }

  /**
   * Posts the result to the UI thread even when the caller is already on it; a null callback skips
   * the post, so the result is dropped.
   */
  private static final void performCallback(final WmCGPromotionUICallback callback, final WmError error){
    if(callback != null) {
      UiThreadManager.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onShow(error);
        }
      });
    }
  }

  /**
   * Same as the other overload, for the ending popup callback; only its onShow is called here.
   */
  private static final void performCallback(final WmEndingPopupCGPromotionUICallback callback, final WmError error){
    if(callback != null) {
      UiThreadManager.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onShow(error);
        }
      });
    }
  }

  /**
   * Registers one listener on the Application, so it fires for every activity of the app, not only
   * the one passed in. The registration API exists from API 14, so older devices get no pause and
   * resume handling.
   */
  private static final void checkActivityLifeCycleCallback(Activity activity) {
    WmLog.d(TAG, "checkActivityLifeCycleCallback: " + activity + " " + Build.VERSION.SDK_INT + " " +isRegisterActivityLiftCycleCallbacks);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !isRegisterActivityLiftCycleCallbacks) {
      activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
          WmLog.d(TAG, "onActivityResumed");

          // Skipped while no dialog is tracked, so resuming an activity does not fetch promotions
          // when nothing is open.
          if(popupDialogs.size() == 0 && stationListDialogs.size() == 0) {
            return;
          }

          WmLog.d(TAG, "refresh promotion for displayed dialog");
          // Each resume with open dialogs re-initializes the promotion and resumes every tracked
          // dialog only on success; on failure the dialogs are left as they are.
          WmCGPromotion.initCGPromotion(new WmCGPromotion.WmCGPromotionCallback() {
            @Override
            public void onResult(WmError error, WmCGPromotion promotion) {
              if (error.isSuccess()) {
                for (PopupDialog popupDialog : popupDialogs) {
                  popupDialog.onResume();
                }

                for (StationListDialog stationListDialog : stationListDialogs) {
                  stationListDialog.onResume();
                }
              }

            }
          });
        }

        @Override
        public void onActivityPaused(Activity activity) {
          WmLog.d(TAG, "onActivityPaused");
          // Only popup dialogs are paused; station dialogs receive onResume but no onPause.
          for (PopupDialog popupDialog : popupDialogs) {
            popupDialog.onPause();
          }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
      });
      // Set after registering, so later calls skip registration.
      isRegisterActivityLiftCycleCallbacks = true;
    }
  }

  /**
   * Promotion UI Callback class
   */
  public interface WmCGPromotionUICallback {

    /**
     * Event handler of show promotion UI callback
     * @param error
     *    {@link WmError
     *    error}
     */
    void onShow(WmError error);
  }

  /**
   * Ending popup Promotion UI Callback class
   */
  public interface WmEndingPopupCGPromotionUICallback {
    /**
     * Event handler of show ending popup promotion UI callback
     * @param error
     *    {@link WmError
     *    error}
     */
    void onShow(WmError error);

    /**
     * Event handler of close ending popup promotion UI callback
     */
    void onClickClose();

    /**
     * Event handler of click ending promotion banner callback
     */
    void onClickBanner();

    /**
     * Event handler of click other games button callback
     */
    void onClickOtherGames();

    /**
     * Event handler of click exit button callback
     */
    void onClickExit();
  }

}
