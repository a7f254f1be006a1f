/*
 * Wraps one completed-promotion record received as a map, copying its promotion id, completion
 * time and message at construction. closeCGPromotion sends a close request for that id on a pool
 * thread and, when given a callback, hands the result to it on the UI thread.
 */
package com.valdaria.weme.cgpromotion;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

import java.util.Map;

public class WmCGPromotionCompleted extends CGPromotionObject {
	public static interface WmCGPromotionCompletedCallback {
		void onClose(WmError result);
	}
	
	private static final String TAG = "WmCGPromotionCompleted";
	
	private final long cgpromotionId;
	private final long completeTime;
	private final String message;
	
	/**
	 * The map must hold Long values under promoId and completeTime, because they are unboxed into
	 * primitive fields and a missing or non-Long entry throws here; message may be absent and
	 * stays null.
	 */
	WmCGPromotionCompleted(final Map completedData) {
		super(completedData);
		WmLog.d(TAG, "WmCGPromotionCompleted: " + completedData);
		
		cgpromotionId = (Long)completedData.get("promoId");
		completeTime = (Long)completedData.get("completeTime");
		message = (String)completedData.get("message");		
	}
	
	public long getCGPromotionId() {
		return cgpromotionId;
	}
	
	public long getCompleteTime() {
		return completeTime;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void closeCGPromotion(final WmCGPromotionCompletedCallback callback) {
		ThreadPoolManager.run(new Runnable() {
			public void run() {
				final ResponseData responseData = CGPromotionService.close(cgpromotionId);
				
				// The close request is sent even when the callback is null; only the notification
				// is skipped.
				if (null != callback) {
					UiThreadManager.runOnUiThread(new Runnable() {
						public void run() {
							callback.onClose(responseData.getResult());
						}
					});
				}
			}
		});
	}
	
	@Override
	public String toString() {
		return "WmCGPromotionCompleted [cgpromotionId=" + cgpromotionId
				+ ", completeTime=" + completeTime + ", message=" + message
				+ "]";
	}	
}
