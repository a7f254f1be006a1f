/*
 * Host of the start command: stands in for the device that runs the app. It starts the promotion
 * server replacement, launches MainActivity under Robolectric and replays a file of game calls
 * (-Dreplay=FILE, default stubs/replay/all-jobs.txt), one a line:
 *   {json}                  given to NativeInterface.callJavaMethod, as the game does
 *   BACK                    the Back key
 *   PUSH k=v&k=v            a GCM message with those extras, delivered to the app's receiver
 *   DIALOG title|message    the engine's showDialog
 *   EDITBOX title|content   the engine's showEditTextDialog
 * After each line it lets the main looper and pool threads finish (bounded), then prints what the
 * app showed or started and what reached the analytics stand-in; what it sent to the game is
 * printed by the native stand-in ("GAME ...").
 * Screens are saved as PNGs in target/screens.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.gcm.GcmIntentService;
import com.sybenor.fk.jni.NativeInterface;
import com.sybenor.fk.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import promoserver.PromotionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final long QUIET_MILLIS = 1500;
    private static final long MAX_MILLIS = 10000;

    private final File screens = new File("target/screens");
    private volatile long lastOutput = System.currentTimeMillis();
    private int toastsSeen;
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    private int analyticsSeen;

    @Test
    public void replay() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                lastOutput = System.currentTimeMillis();
                console.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                lastOutput = System.currentTimeMillis();
                console.write(b, off, len);
            }
        }, true));
        screens.mkdirs();
        File replay = new File(System.getProperty("replay", "stubs/replay/all-jobs.txt"));
        PromotionServer server = PromotionServer.start();
        try {
            System.out.println("== start MainActivity");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            report(activity, 0);
            int step = 0;
            for (String line : Files.readAllLines(replay.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                step++;
                System.out.println("== " + step + ": " + line);
                run(activity, line);
                settle();
                report(activity, step);
            }
            System.out.println("== end of " + replay + ": " + step + " lines");
        } finally {
            server.stop();
            System.setOut(console);
        }
    }

    private void run(MainActivity activity, String line) {
        if (line.startsWith("{")) {
            NativeInterface.callJavaMethod(line);
        } else if (line.equals("BACK")) {
            // Calls onBackPressed on the activity directly, unlike the Back key on a device, which
            // goes as a key event to the focused window first, so a showing dialog would take it
            // before the activity.
            activity.onBackPressed();
        } else if (line.startsWith("PUSH")) {
            push(activity, line.substring(4).trim());
        } else if (line.startsWith("DIALOG ")) {
            String[] parts = line.substring(7).split("\\|", 2);
            activity.showDialog(parts[0], parts.length > 1 ? parts[1] : "");
        } else if (line.startsWith("EDITBOX ")) {
            String[] parts = line.substring(8).split("\\|", 2);
            activity.showEditTextDialog(parts[0], parts.length > 1 ? parts[1] : "", 0, 0, 0, 20);
        } else {
            System.out.println("?? unknown line");
        }
    }

    /** Delivers a GCM message to the app's receiver, then starts the service it asked for. */
    private void push(Context context, String query) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.setPackage(context.getPackageName());
        Uri extras = Uri.parse("push://message?" + query);
        for (String key : extras.getQueryParameterNames()) {
            message.putExtra(key, extras.getQueryParameter(key));
        }
        context.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Application application = RuntimeEnvironment.getApplication();
        Intent service;
        // Every service start the receiver queued is drained here, but only GcmIntentService is
        // created and given its intent; the others are dropped, unlike a device, which would start
        // each requested service.
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            if (GcmIntentService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** Idles the main looper until nothing has been printed for a while (bounded). */
    private void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        lastOutput = start;
        while (System.currentTimeMillis() - start < MAX_MILLIS) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() - lastOutput > QUIET_MILLIS) break;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(MainActivity activity, int step) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("TOAST " + String.valueOf(text).replace('\n', ' '));
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!notificationsSeen.add(notification)) continue;
            Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("NOTIFICATION " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> " + describe(launch));
        }
        List<String> analytics = GameAnalytics.getTracedEvents();
        for (; analyticsSeen < analytics.size(); analyticsSeen++) {
            System.out.println("ANALYTICS " + analytics.get(analyticsSeen));
        }
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            System.out.println("INTENT " + describe(started));
        }
        if (activity.isFinishing()) System.out.println("ACTIVITY finishing");
        save(activity.getWindow().getDecorView(), step + "-activity");
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) save(dialog.getWindow().getDecorView(), step + "-dialog-" + (++shown));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) sb.append(' ').append(intent.getData());
        if (intent.getComponent() != null) sb.append(' ').append(intent.getComponent().getShortClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) value = describe((Intent) value);
                sb.append(' ').append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(screens, "step-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.writeTo(out);
        }
        System.out.println("SCREEN " + file);
    }
}
