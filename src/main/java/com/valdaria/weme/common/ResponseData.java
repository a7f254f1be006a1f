/*
 * Pairs a WmError result with an optional response object; the one-argument constructor leaves the
 * response null, as used for failures.
 */
package com.valdaria.weme.common;

import com.valdaria.weme.WmError;

public class ResponseData {

	private final WmError result;
	private final Object response;

	public ResponseData(WmError result) {
		this(result, null);
	}

	public ResponseData(WmError result, Object response) {
		this.result = result;
		this.response = response;
	}

	public WmError getResult() {
		return result;
	}

	public Object getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "ResponseData{result=" + result + ", response=" + response + "}";
	}
}
