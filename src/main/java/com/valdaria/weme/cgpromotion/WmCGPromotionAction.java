/*
 * Wraps one server action entry and exposes its actionCode string, which WmCGPromotion uses to
 * pick out login and first-login actions to send.
 */
package com.valdaria.weme.cgpromotion;

import com.valdaria.weme.WmLog;

import java.util.Map;

public class WmCGPromotionAction extends CGPromotionObject {

	private static final String TAG = "WmCGPromotionAction";

	private final String actionCode;

	WmCGPromotionAction(Map actionData) {
		super(actionData);
		WmLog.d(TAG, "WmCGPromotionAction: " + actionData);
		this.actionCode = (String) actionData.get("actionCode");
	}

	public String getActionCode() {
		return this.actionCode;
	}

	@Override
	public String toString() {
		return "WmCGPromotionAction [actionCode=" + actionCode + "]";
	}
}
