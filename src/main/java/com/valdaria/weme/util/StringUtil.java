/*
 * Builds URL query strings by form-encoding keys and values as UTF-8.
 */
package com.valdaria.weme.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class StringUtil {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private StringUtil() {
	}

	/**
	 * URL-encodes the string as UTF-8.
	 */
	public static String getDefaultEncodingString(String string) {
		try {
			return URLEncoder.encode(string, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this is not expected; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "k1=v1&k2=v2..." in the map's order, keys and values URL-encoded.
	 */
	public static String makeRequestParamString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Puts '&' only between pairs, never before the first one.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(getDefaultEncodingString(param.getKey()));
			sb.append('=');
			// A null value still writes the key and '='. For example, {a: "x y", b: null} gives
			// "a=x+y&b=", because the encoder turns spaces into '+'.
			sb.append(param.getValue() != null ? getDefaultEncodingString(param.getValue()) : "");
		}
		return sb.toString();
	}
}
