/*
 * Stand-in for an app store's in-app purchase service as the app uses it (outside code): the part
 * that GoogleStore and NaverStore share. Set up, list owned items not yet consumed, buy, consume.
 * No payment is ever made here: a purchase fails unless a test has called the store's
 * setPaid(true). A bought item stays owned, and is listed as unconsumed, until it is consumed;
 * ownership is kept for the process, as the store keeps it beyond one activity. Results come to
 * the listener as (code, string): the string is the purchase record as JSON, a JSON array of them,
 * or a message for a failure. Each store has its own codes and record keys.
 */
package store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Store {
	public static final int RESULT_OK = 0;

	public interface OnResultListener {
		void onResult(int resultCode, String resultString);
	}

	/** What one store keeps for the process: whether a test has paid, and the owned items. */
	protected static final class Account {
		public volatile boolean paid = false;
		final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

		public Account() {
		}
	}

	private final Account mAccount;
	private final int mNotSetUpCode;
	private final String mNotSetUpMessage;
	private final int mPaymentFailedCode;
	private final int mAlreadyOwnedCode;
	private final int mNotOwnedCode;
	private final String mProductKey;
	private final String mOrderKey;
	private boolean mSetUp = false;

	protected Store(Account account, int notSetUpCode, String notSetUpMessage, int paymentFailedCode,
			int alreadyOwnedCode, int notOwnedCode, String productKey, String orderKey) {
		mAccount = account;
		mNotSetUpCode = notSetUpCode;
		mNotSetUpMessage = notSetUpMessage;
		mPaymentFailedCode = paymentFailedCode;
		mAlreadyOwnedCode = alreadyOwnedCode;
		mNotOwnedCode = notOwnedCode;
		mProductKey = productKey;
		mOrderKey = orderKey;
	}

	public void startSetup(OnResultListener listener) {
		mSetUp = true;
		listener.onResult(RESULT_OK, "Setup successful.");
	}

	public void queryUnconsumed(OnResultListener listener) {
		if (!mSetUp) {
			listener.onResult(mNotSetUpCode, mNotSetUpMessage);
			return;
		}
		JSONArray owned = new JSONArray();
		synchronized (mAccount) {
			for (JSONObject purchase : mAccount.owned.values()) {
				owned.put(purchase);
			}
		}
		listener.onResult(RESULT_OK, owned.toString());
	}

	public void purchase(String productId, String orderId, String developerPayload, OnResultListener listener) {
		if (!mSetUp) {
			listener.onResult(mNotSetUpCode, mNotSetUpMessage);
			return;
		}
		synchronized (mAccount) {
			if (mAccount.owned.containsKey(productId)) {
				listener.onResult(mAlreadyOwnedCode, "Item already owned: " + productId);
				return;
			}
			if (!mAccount.paid) {
				listener.onResult(mPaymentFailedCode, "Payment not completed: " + productId);
				return;
			}
			JSONObject purchase = new JSONObject();
			try {
				purchase.put(mProductKey, productId);
				purchase.put(mOrderKey, orderId);
				purchase.put("developerPayload", developerPayload);
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseToken", UUID.randomUUID().toString());
			} catch (JSONException e) {
				listener.onResult(mPaymentFailedCode, e.toString());
				return;
			}
			mAccount.owned.put(productId, purchase);
			listener.onResult(RESULT_OK, purchase.toString());
		}
	}

	public void consume(String productId, OnResultListener listener) {
		if (!mSetUp) {
			listener.onResult(mNotSetUpCode, mNotSetUpMessage);
			return;
		}
		JSONObject purchase;
		synchronized (mAccount) {
			purchase = mAccount.owned.remove(productId);
		}
		if (purchase == null) {
			listener.onResult(mNotOwnedCode, "Item not owned: " + productId);
		} else {
			listener.onResult(RESULT_OK, purchase.toString());
		}
	}
}
