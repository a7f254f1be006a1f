/*
 * Stand-in for the Google Play in-app billing service as the app uses it (outside code): the
 * shared store stand-in (store.Store) with Google Play's result codes and purchase record keys.
 * It answers unpaid unless a test has called setPaid(true).
 */
package store.google;

import store.Store;

public class GoogleStore extends Store {
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Account sAccount = new Account();

	public GoogleStore() {
		super(sAccount, RESULT_BILLING_UNAVAILABLE, "Billing is not set up.", RESULT_ERROR,
				RESULT_ITEM_ALREADY_OWNED, RESULT_ITEM_NOT_OWNED, "productId", "orderId");
	}

	public static void setPaid(boolean paid) {
		sAccount.paid = paid;
	}
}
