/*
 * Performs blocking HTTP GETs with HttpURLConnection and wraps every outcome in an HttpResponse,
 * which callers convert with toResponseData into a ResponseData holding a WmError. Success is code
 * 0 with the decoded bitmap as the body; each failure uses ERROR_RESPONSE and a message.
 */
package com.valdaria.weme.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.BitmapUtil;
import com.valdaria.weme.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpManager {
	private static final String TAG = "HttpManager";
	private static final int ERROR_RESPONSE = 268435461;
	/**
	 * Used for both the connect and the read timeout, so one request can block for about 20
	 * seconds in total.
	 */
	private static final int TIMEOUT_MILLIS = 10 * 1000;

	public enum HttpResponseType {
		BITMAP
	}

	private HttpManager() {
	}

	/**
	 * GET of the URL (params appended as a query string when given); the body is read as the
	 * response type. Failures (IO error, status other than 200, undecodable body) become an error.
	 */
	public static HttpResponse requestGET(Context context, String url, Map<String, String> params, HttpResponseType responseType) {
		String requestUrl = url;
		if (params != null) {
			requestUrl += (url.indexOf('?') < 0 ? "?" : "&") + StringUtil.makeRequestParamString(params);
		}
		WmLog.d(TAG, "requestGET: " + requestUrl);

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("GET");
			int status = connection.getResponseCode();
			// Any status other than 200, redirects included, is reported as an error carrying the
			// status and the URL.
			if (status != HttpURLConnection.HTTP_OK) {
				return new HttpResponse(ERROR_RESPONSE, "HTTP status " + status + ": " + requestUrl, null);
			}
			InputStream in = connection.getInputStream();
			try {
				// The body is always decoded with BitmapUtil.convertStreamToBitmap; null means the
				// body is not an image.
				Bitmap bitmap = BitmapUtil.convertStreamToBitmap(in);
				if (bitmap == null) {
					return new HttpResponse(ERROR_RESPONSE, "not an image: " + requestUrl, null);
				}
				return new HttpResponse(0, null, bitmap);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			WmLog.e(TAG, "requestGET: " + e.toString(), e);
			return new HttpResponse(ERROR_RESPONSE, e.toString(), null);
		} finally {
			// Runs on every return path, so each connection opened is disconnected.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static final class HttpResponse {
		private final int code;
		private final String message;
		private final Object body;

		private HttpResponse(int code, String message, Object body) {
			this.code = code;
			this.message = message;
			this.body = body;
		}

		public ResponseData toResponseData(String domain) {
			if (code == 0) {
				return new ResponseData(WmError.getSuccessResult(domain), body);
			}
			// A failure carries no body; the ResponseData's response stays null.
			return new ResponseData(WmError.getResult(domain, code, message));
		}
	}
}
