package com.valdaria.weme.server;

import com.valdaria.weme.WmError;
import com.valdaria.weme.common.ResponseData;

/**
 * A Tonic reply: the result from the reply header and the reply body as the response.
 */
public class TonicResponseData extends ResponseData {

	public TonicResponseData(WmError result) {
		super(result);
	}

	public TonicResponseData(WmError result, Object response) {
		super(result, response);
	}
}
