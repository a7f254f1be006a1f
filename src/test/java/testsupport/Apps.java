/*
 * Registers in Robolectric's package manager a made-up activity that answers ACTION_VIEW for one
 * URL scheme, so code resolving such intents finds a handler.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs another app that answers ACTION_VIEW of a URL scheme, so the app finds it installed. */
public final class Apps {
    private Apps() {}

    public static void installAppFor(Context context, String scheme) {
        ComponentName game = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent to startActivity carry CATEGORY_DEFAULT, so a filter lacking it
        // would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(game, filter);
    }
}
