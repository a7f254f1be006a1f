/*
 * Stand-in for the Kakao SDK (outside code), only its start-up: init binds it to the app's
 * context and says whether it is ready. Sign-in and the other Kakao services are not used.
 */
package sdk.kakao;

import android.content.Context;

public class KakaoSdk {
	private static Context sContext;

	public static synchronized boolean init(Context context) {
		if (context == null) {
			return false;
		}
		sContext = context.getApplicationContext();
		return true;
	}
}
