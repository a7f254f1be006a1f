/*
 * Stand-in for the Google Play in-app billing service as the app uses it (outside code): set up,
 * list owned items not yet consumed, buy, consume. No payment is ever made here: a purchase fails
 * with RESULT_ERROR unless a test has called setPaid(true). A bought item stays owned, and is
 * listed as unconsumed, until it is consumed; ownership is kept for the process, as the store keeps
 * it beyond one activity. Results come to the listener as (code, string): the string is the
 * purchase record as JSON, a JSON array of them, or a message for a failure.
 */
package store.google;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleStore {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public interface OnResultListener {
		void onResult(int resultCode, String resultString);
	}

	private static boolean sPaid = false;
	private static final Map<String, JSONObject> sOwned = new LinkedHashMap<String, JSONObject>();

	private boolean mSetUp = false;

	public void startSetup(OnResultListener listener) {
		mSetUp = true;
		listener.onResult(RESULT_OK, "Setup successful.");
	}

	public void queryUnconsumed(OnResultListener listener) {
		if (!mSetUp) {
			listener.onResult(RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
			return;
		}
		JSONArray owned = new JSONArray();
		synchronized (sOwned) {
			for (JSONObject purchase : sOwned.values()) {
				owned.put(purchase);
			}
		}
		listener.onResult(RESULT_OK, owned.toString());
	}

	public void purchase(String productId, String orderId, String developerPayload, OnResultListener listener) {
		if (!mSetUp) {
			listener.onResult(RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
			return;
		}
		synchronized (sOwned) {
			if (sOwned.containsKey(productId)) {
				listener.onResult(RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + productId);
				return;
			}
			if (!sPaid) {
				listener.onResult(RESULT_ERROR, "Payment not completed: " + productId);
				return;
			}
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("productId", productId);
				purchase.put("orderId", orderId);
				purchase.put("developerPayload", developerPayload);
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseToken", UUID.randomUUID().toString());
			} catch (JSONException e) {
				listener.onResult(RESULT_ERROR, e.toString());
				return;
			}
			sOwned.put(productId, purchase);
			listener.onResult(RESULT_OK, purchase.toString());
		}
	}

	public void consume(String productId, OnResultListener listener) {
		if (!mSetUp) {
			listener.onResult(RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
			return;
		}
		JSONObject purchase;
		synchronized (sOwned) {
			purchase = sOwned.remove(productId);
		}
		if (purchase == null) {
			listener.onResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + productId);
		} else {
			listener.onResult(RESULT_OK, purchase.toString());
		}
	}

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}
}
