package com.valdaria.weme.cgpromotion;

import android.content.Context;
import android.text.TextUtils;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.server.TonicResponseData;
import com.valdaria.weme.server.websocket.WebSocketManager;
import com.valdaria.weme.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;

class TonicService {
    private static final String TAG = "TonicService";
    private static final String DOMAIN = "TonicConnector";
    /**
     * Used for the connect step of every request, and as the send timeout when callers pass none.
     */
    public static final long DEFAULT_TIMEOUT = 10 * 1000;

    private static Context context;
    private static WebSocketManager manager;

    static void initialize(Context context, WmCommonTypes.WmServerZone serverZone) {
        WmLog.i(TAG, "initialize");

        TonicService.context = context;
        String tonicServerUrl = WmCGPServerInfo.getCGPServerInfoWithServerZone(context, serverZone).getTonicUrl();
        if (TextUtils.isEmpty(tonicServerUrl) == true) {
            WmLog.e(TAG, "initialize: tonicServerUrl is empty");
            throw new IllegalStateException("Tonic Initialization has been failed: failed to load tonic url");
        }
        WmLog.i(TAG, "initialize: " + tonicServerUrl);
        manager = new WebSocketManager(tonicServerUrl);
    }

    
    static TonicResponseData request(String scheme, String version, String action, Map<String, Object> header, Map<String, Object> body) {
        return request(scheme, version, action, header, body, DEFAULT_TIMEOUT);
    }

    static TonicResponseData request(String scheme, String version, String action, Map<String, Object> header, Map<String, Object> body, long timeout) {
        String requestUri;
        if (manager == null) {
            WmLog.e(TAG, "[request] manager is not init");
            // Both checks run before any URI is built, so no connection is attempted when the
            // service is not initialized or the device is offline.
            return new TonicResponseData(WmError.getResult(DOMAIN, 268435470));
        } else if (NetworkUtil.isNetworkConnected(context) == false) {
            WmLog.e(TAG, "[request] network is not connected");
            return new TonicResponseData(WmError.getResult(DOMAIN, 268435460));
        } else {
            requestUri = getRequestUri(scheme, version, action);
        }
        return requestInternal(requestUri, header, body, timeout);
    }

    private static TonicResponseData requestInternal(String requestUri, Map<String, Object> header, Map<String, Object> body, long timeout) {
        WmLog.i(TAG, "requestInternal: " + requestUri + " : " + header + " : " + body);

        if (requestUri == null) {
            WmLog.e(TAG, "[requestInternal] Invalid RequestUri: " + requestUri);
            return new TonicResponseData(WmError.getResult(DOMAIN, 268435458));
        }

        String requestBody = getRequestMessage(requestUri, header, body);
        if (requestBody == null) {
            WmLog.e(TAG, "[requestInternal] Invalid Request: " + requestUri);
            return new TonicResponseData(WmError.getResult(DOMAIN, 268435458));
        }

        // Connecting always uses DEFAULT_TIMEOUT; a caller's own timeout applies only to send.
        manager.connect(DEFAULT_TIMEOUT);

        TonicResponseData response = manager.send(requestUri, requestBody, timeout);
        WmLog.i(TAG, "request: " + requestBody + ", response: " + response);

        // Each request opens and closes its own connection, and the disconnect comes before the
        // null check so it runs whether or not a reply arrived.
        manager.disconnect();

        if (response == null) {
            return new TonicResponseData(WmError.getResult(DOMAIN, 268435461));
        }

        return response;
    }

    @SuppressWarnings("unchecked")
    private static String getRequestMessage(String requestUri, Map<String, Object> requestHeader, Map<String, Object> requestBody) {
        String requestBodyString = null;

        try {
            JSONArray json = new JSONArray();
            json.add(requestUri);

            // Copying into LinkedHashMaps keeps the callers' insertion order in the JSON output
            // and leaves the maps passed in unaltered.
            Map<String, Object> header = new LinkedHashMap<String, Object>();
            if (requestHeader != null) header.putAll(requestHeader);
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            if (requestBody != null) body.putAll(requestBody);

            json.add(header);
            json.add(body);
            requestBodyString = json.toJSONString();

            WmLog.i(TAG, "request message: " + requestBodyString);
        } catch (Exception e) {
            WmLog.e(TAG, e.toString(), e);
            requestBodyString = null;
        }

        return requestBodyString;
    }
    private static String getRequestUri(String scheme, String version, String action) {
        return scheme + "://" + version + "/" + action;
    }

}
