/*
 * Stand-in for the Kakao SDK (outside code), only its start-up: init says whether it is ready,
 * which it is once it has the app's context. Sign-in and the other Kakao services are not used.
 */
package sdk.kakao;

import android.content.Context;

public class KakaoSdk {
	public static boolean init(Context context) {
		return context != null && context.getApplicationContext() != null;
	}
}
