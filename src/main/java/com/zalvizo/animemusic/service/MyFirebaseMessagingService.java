/*
 * Shows a system notification for each incoming Firebase message that carries a notification
 * payload. Tapping it opens MainActivity with the message's track value as an extra. It uses its
 * own default-importance channel with lights, vibration and a badge. That channel is kept apart
 * from the silent playback channel.
 */
package com.zalvizo.animemusic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        showNotification(remoteMessage);
    }

    private void showNotification(RemoteMessage remoteMessage) {
        NotificationManager
                mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // This channel uses CHANNEL_02_ID, separate from the playback channel, so its sound and
        // vibration settings do not affect playback notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel =
                    new NotificationChannel(Constant.CHANNEL_02_ID, Constant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            mNotificationChannel.setDescription(Constant.CHANNEL_DESCRIPTION);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setShowBadge(true);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so nothing is shown for them.
        if (notification == null)
            return;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, Constant.CHANNEL_02_ID);

        Intent intent = new Intent(this, MainActivity.class);
        // Copies the track value from the data payload; if the key is absent the extra is null.
        intent.putExtra(Constant.KEY_INTENT_TRACK, remoteMessage.getData().get(Constant.KEY_INTENT_TRACK));
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and overwrites its
        // extras, so only the latest message's track is delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setContentTitle(notification.getTitle());
        mBuilder.setContentText(notification.getBody());
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setAutoCancel(true);

        NotificationManagerCompat
                mNotificationManagerCompat = NotificationManagerCompat.from(this);
        // A fixed id means each new message replaces the previous notification instead of
        // stacking.
        mNotificationManagerCompat.notify(Constant.NOTIFICATION_NEW_SONG_ID, mBuilder.build());
    }
}
