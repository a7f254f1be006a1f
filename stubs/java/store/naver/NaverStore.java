/*
 * Stand-in for the Naver app store in-app purchase service as the app uses it (outside code): the
 * shared store stand-in (store.Store) with Naver's result codes and purchase record keys. It
 * answers unpaid.
 */
package store.naver;

import store.Store;

public class NaverStore extends Store {
	public static final int RESULT_NOT_INITIALIZED = 1001;
	public static final int RESULT_PAYMENT_FAILED = 1002;
	public static final int RESULT_ALREADY_PURCHASED = 1003;
	public static final int RESULT_NOT_PURCHASED = 1004;

	private static final Account sAccount = new Account();

	public NaverStore() {
		super(sAccount, RESULT_NOT_INITIALIZED, "IAP is not initialized.", RESULT_PAYMENT_FAILED,
				RESULT_ALREADY_PURCHASED, RESULT_NOT_PURCHASED, "productCode", "paymentSeq");
	}
}
