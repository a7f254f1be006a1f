/*
 * Stand-in for the TNK ad SDK (outside code), only its start-up: init says whether it is ready,
 * which it is once it has the app's context. No ads are shown.
 */
package sdk.tnk;

import android.content.Context;

public class TnkSdk {
	public static boolean init(Context context) {
		return context != null && context.getApplicationContext() != null;
	}
}
