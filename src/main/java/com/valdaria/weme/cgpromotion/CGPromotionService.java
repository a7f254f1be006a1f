package com.valdaria.weme.cgpromotion;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.server.TonicResponseData;
import com.valdaria.weme.util.PreferenceUtil;
import com.valdaria.weme.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONObject;

public class CGPromotionService {
    private static final String TAG = "CGPromotionService";
    private static final String DOMAIN = "CGPromotionService";
    private static final String SCHEME = "promotion";
    private static final String VERSION = "whitewine/2.0";
    private static final String PREFERENCE_NAME = "FirstLogin";

    /**
     * Static state shared by all calls and replaced on each intialize; until then the context and
     * both keys are null.
     */
    private static Context context;
    private static Random requestIdGenerator;
    private static String deviceKey;
    private static String playerKey;

    private CGPromotionService() {
    }

    public static void intialize(Context context, String idp, String player) {
        CGPromotionService.context = context;
        // Seeded with the current time; each info call draws a new long for its "qid" parameter.
        CGPromotionService.requestIdGenerator = new Random(System.currentTimeMillis());

        // The player key is resolved first and may need a server round trip; a failed lookup
        // leaves it null and aborts with IllegalStateException, as does an empty device key, while
        // fields already assigned stay in place.
        playerKey = requestPlayerKey(idp, player);
        if (TextUtils.isEmpty(playerKey) == true) {
            WmLog.e(TAG, "initialize: playerKey is empty");
            throw new IllegalStateException("CGPromotionService Initialazation has been failed: playerKey is empty");
        }

        deviceKey = WmSystem.getDeviceKey(getContext());
        if (TextUtils.isEmpty(deviceKey) == true) {
            WmLog.e(TAG, "initialize: deviceKey is empty");
            throw new IllegalStateException("CGPromotionService Initialazation has been failed: deviceKey is empty");
        }
    }

    static Context getContext() {
        return context;
    }

    public static String getPlayerKey() {
        return playerKey;
    }

    static ResponseData info() {
        WmLog.d(TAG, "info");
        
        final String gameCode = WmCGP.getGameCode();
        final String marketCode = WmCGP.getMarketCode();
        if (TextUtils.isEmpty(gameCode) == true || TextUtils.isEmpty(marketCode) == true) {
            WmLog.e(TAG, "info: gameCode or marketCode is empty");
            return new ResponseData(WmError.getResult(DOMAIN, 268435458, "gameCode or marketCode is empty"));
        }
        
        // Make Request Parameters
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("domain", "weme");
        params.put("os", "android");
        params.put("market", marketCode);
        params.put("displaytype", "android_hdpi");
        params.put("mac", deviceKey);
        params.put("src", playerKey);
        params.put("qid", Long.toString(requestIdGenerator.nextLong()));
        String paramString = StringUtil.makeRequestParamString(params);

        String action = String.format("%s/games/%s/playerkeys/%s?%s", "info", gameCode, playerKey, paramString);
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("method", "GET");
        // A GET carries its data in the query string, so the body is null and TonicService sends
        // it as an empty JSON object.
        Map<String, Object> body = null;
        ResponseData response = TonicService.request(SCHEME, VERSION, action, header, body);
        WmLog.d(TAG, "info: " + response);
        return response;
    }

    static ResponseData action(String actionCode) {
        WmLog.d(TAG, "action: " + actionCode);
        final String gameCode = WmCGP.getGameCode();
        if (TextUtils.isEmpty(gameCode) == true) {
            WmLog.e(TAG, "info: gameCode is empty");
            return new ResponseData(WmError.getResult(DOMAIN, 268435458, "gameCode is empty"));
        }

        // Unlike info, the action, click, expose and close calls put their data in the JSON body
        // rather than in a query string.
        String action = String.format("%s/games/%s/playerkeys/%s", "action", gameCode, playerKey);
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("method", "POST");
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("actionCode", actionCode);
        body.put("mac", deviceKey);
        ResponseData response = TonicService.request(SCHEME, VERSION, action, header, body);
        WmLog.d(TAG, "action: " + response);
        return response;
    }

    public static ResponseData click(long cgpromotionId) {
        WmLog.d(TAG, "click: " + cgpromotionId);
        final String gameCode = WmCGP.getGameCode();
        if (TextUtils.isEmpty(gameCode) == true) {
            WmLog.e(TAG, "info: gameCode is empty");
            return new ResponseData(WmError.getResult(DOMAIN, 268435458, "gameCode is empty"));
        }

        String action = String.format("%s/games/%s/playerkeys/%s", "click", gameCode, playerKey);
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("method", "PUT");
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        // The id is stored as a Long and so is serialized as a JSON number; expose, below, sends a
        // list of ids and no device key.
        body.put("promoId", cgpromotionId);
        body.put("mac", deviceKey);
        ResponseData response = TonicService.request(SCHEME, VERSION, action, header, body);
        WmLog.d(TAG, "click: " + response);
        return response;
    }

    public static ResponseData expose(List<Long> promotionIds) {
        WmLog.d(TAG, "expose: " + promotionIds);
        final String gameCode = WmCGP.getGameCode();
        if (TextUtils.isEmpty(gameCode) == true) {
            WmLog.e(TAG, "info: gameCode is empty");
            return new ResponseData(WmError.getResult(DOMAIN, 268435458, "gameCode is empty"));
        }
        
        String action = String.format("%s/games/%s/playerkeys/%s", "expose", gameCode, playerKey);
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("method", "PUT");
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("promoIds", promotionIds);
        ResponseData response = TonicService.request(SCHEME, VERSION, action, header, body);
        WmLog.d(TAG, "expose: " + response);
        return response;
    }

    /**
     * close alone skips the game-code check and uses a path without a games segment:
     * "close/playerkeys/<playerKey>".
     */
    static ResponseData close(long cgpromotionId) {
        WmLog.d(TAG, "close: " + cgpromotionId);
        String action = String.format("%s/playerkeys/%s", "close", playerKey);
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("method", "POST");
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("promoId", cgpromotionId);
        ResponseData response = TonicService.request(SCHEME, VERSION, action, header, body);
        WmLog.d(TAG, "close: " + response);
        return response;
    }

    private static String requestPlayerKey(String idp, String player) {
        String playerKey = null;
        if (idp.equalsIgnoreCase("naver") == true || idp.equalsIgnoreCase("band") == true) {
            final String scheme = "auth";
            final String version = "1.0";
            final String action = "get/playerkey";
    
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("idp", idp);
            body.put("idpId", player);
            WmLog.d(TAG, "requestPlayerKey: " + scheme + " : " + action + " : " + body);
    
            TonicResponseData response = TonicService.request(scheme, version, action, null, body);
            WmLog.d(TAG, "requestPlayerKey: " + response);
            if (response.getResult().isSuccess() == true) {
                Map content = (Map) response.getResponse();
                // The success payload is expected to hold a "content" JSON object with a string
                // "playerKey"; a failed request returns null here.
                playerKey = (String) ((JSONObject) content.get("content")).get("playerKey");
            }
        } else {
            playerKey = player + "." + idp;
        }

        return playerKey;
    }

    private static void setFirstLogin(String gameCode) {
        WmLog.d(TAG, "setFirstLogin: " + gameCode + " : " + playerKey);
        PreferenceUtil.setBoolean(getContext(), PREFERENCE_NAME, gameCode + "_" + playerKey, false);
    }

    static boolean isFirstLogin(String gameCode) {
        // The preference key joins game code and player key, for example "G1_1234.guest", and
        // defaults to true when absent. The first call for a key returns true and writes false, so
        // every later call returns false; checking the flag consumes it.
        boolean value = PreferenceUtil.getBoolean(getContext(), PREFERENCE_NAME, gameCode + "_" + playerKey, true);
        if (value == true) setFirstLogin(gameCode);
        WmLog.d(TAG, "isFirstLogin: " + gameCode + " : " + playerKey + " : " + value);
        return value;
    }
}
