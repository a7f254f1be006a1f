/*
 * Holds the result of a weme operation as a domain, an int code, an optional message and optional
 * data. Results are built only through the static factories, and code 0 alone means success.
 */
package com.valdaria.weme;

public class WmError {

	private final String domain;
	private final int code;
	private final String message;
	private final Object data;

	private WmError(String domain, int code, String message, Object data) {
		this.domain = domain;
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public static WmError getSuccessResult(String domain) {
		// Success is built with code 0 and no message or data.
		return new WmError(domain, 0, null, null);
	}

	public static WmError getResult(String domain, int code) {
		return new WmError(domain, code, null, null);
	}

	public static WmError getResult(String domain, int code, String message) {
		return new WmError(domain, code, message, null);
	}

	public static WmError getResult(String domain, int code, String message, Object data) {
		return new WmError(domain, code, message, data);
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		// The data part is left out when data is null, e.g. "WmError{domain=X, code=0,
		// message=null}".
		return "WmError{domain=" + domain + ", code=" + code + ", message=" + message
				+ (data != null ? ", data=" + data : "") + "}";
	}
}
