/*
 * Stand-in for the TNK ad SDK (outside code), only its start-up: init binds it to the app's
 * context and says whether it is ready. No ads are shown.
 */
package sdk.tnk;

import android.content.Context;

public class TnkSdk {
	private static Context sContext;

	public static synchronized boolean init(Context context) {
		if (context == null) {
			return false;
		}
		sContext = context.getApplicationContext();
		return true;
	}
}
