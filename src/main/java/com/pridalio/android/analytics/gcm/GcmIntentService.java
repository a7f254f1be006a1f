/*
 * Handles a Google Cloud Messaging intent handed over by a wakeful broadcast receiver and, for
 * ordinary data messages, turns the push fields into a system notification. onHandleIntent reads
 * the message type, pulls the "cid", "content", "pexe" and "psq" extras and passes them to
 * sendNotification, which builds the launch intent, wraps it in a PendingIntent and posts the
 * notification. The wake lock taken by the receiver is released at the end of every handled
 * intent, whatever its type.
 */
package com.pridalio.android.analytics.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.utils.ManifestUtil;

public class GcmIntentService extends IntentService {

    static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular GCM
             * messages are shown, send errors and deleted messages are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // The four extras are passed on unchanged, null when absent, and copied into the
                // launch intent under the same keys so the opened activity can read them.
                String cid = intent.getStringExtra("cid");
                String content = intent.getStringExtra("content");
                String pExe = intent.getStringExtra("pexe");
                String pSeq = intent.getStringExtra("psq");

                sendNotification(cid, content, pExe, pSeq);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String cid, String content, String pExe, String pSeq) {
        // Casting the millisecond clock to int keeps only its low 32 bits; the value is both the
        // notification id and the PendingIntent request code, so pushes arriving at different
        // times get separate notifications and separate PendingIntents instead of
        // FLAG_UPDATE_CURRENT overwriting the extras of one shared intent.
        int notificationId = (int) System.currentTimeMillis();

        //앱의 인텐트를 가져옴
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        //게임앱에서 알림게임이 직접 넣어줬다면 게임에서 넣어준 인텐트로 교체
        if (GameAnalytics.getPushIntent() != null) {
            launchIntent = GameAnalytics.getPushIntent();
        }

        //푸쉬 정보를 인텐트에 넣어준다.
        launchIntent.putExtra("cid", cid);
        launchIntent.putExtra("content", content);
        launchIntent.putExtra("pexe", pExe);
        launchIntent.putExtra("psq", pSeq);

        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = null;

        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(ManifestUtil.GetApplicationIconId(getApplicationContext()))
                .setContentTitle(ManifestUtil.getDefaultAppName(getApplicationContext()))
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pIntent);

        // The vibration pattern waits 0 ms and then vibrates for 500 ms; setAutoCancel above
        // removes the notification once it is tapped.
        notification = builder.setVibrate(new long[] {0, 500}).build();

        mNM.notify(notificationId, notification);
    }
}
