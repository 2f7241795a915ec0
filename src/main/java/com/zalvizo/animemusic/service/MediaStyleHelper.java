/*
 * Builds the base media notification for playback. Each overload first registers a low-importance,
 * silent channel on Android O and newer. It then creates a NotificationCompat.Builder on that
 * channel with a title, a content intent that opens the session's activity, and a delete intent.
 * The delete intent sends a stop media-button action. The two overloads differ only in where the
 * title comes from: the session's metadata or a Song. Callers add the icon, actions and style
 * themselves.
 */
package com.zalvizo.animemusic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.Constant;

public class MediaStyleHelper {
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        NotificationManager
                mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later post a notification only through a registered channel; re-creating
        // an existing id does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel =
                    new NotificationChannel(Constant.CHANNEL_ID, Constant.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mNotificationChannel.setDescription(Constant.CHANNEL_DESCRIPTION);
            mNotificationChannel.enableLights(false);
            mNotificationChannel.enableVibration(false);
            mNotificationChannel.setShowBadge(false);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // getSystemService may return null, in which case the channel is not created.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
        MediaControllerCompat controller = mediaSession.getController();
        // The metadata is null until the session has been given some; then no title is set.
        MediaMetadataCompat mediaMetadata = controller.getMetadata();

        // Create a new Notification Manager Builder

        // Get the channel id from the constant we created
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constant.CHANNEL_ID);

        // Set the title from the metadata
        if (mediaMetadata != null) {
            builder.setContentTitle(mediaMetadata.getDescription().getTitle());
        }

        // Swiping the notification away sends ACTION_STOP to the media session through
        // MediaButtonReceiver; setShowWhen(false) hides the timestamp.
        return
                // Set where the button redirects to
                builder.setContentIntent(controller.getSessionActivity())
                        .setShowWhen(false)
                        .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /**
     * Takes its title from the given song instead of the session metadata, which lets a title show
     * before any metadata is set on the session.
     */
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession, Song song) {
        NotificationManager
                mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel =
                    new NotificationChannel(Constant.CHANNEL_ID, Constant.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mNotificationChannel.setDescription(Constant.CHANNEL_DESCRIPTION);
            mNotificationChannel.enableLights(false);
            mNotificationChannel.enableVibration(false);
            mNotificationChannel.setShowBadge(false);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
        MediaControllerCompat controller = mediaSession.getController();

        // Create a new Notification Manager Builder

        // Get the channel id from the constant we created
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constant.CHANNEL_ID);

        // Set the title from the song
        if (song != null) {
            builder.setContentTitle(song.getTitle());
        }

        return
                // Set where the button redirects to
                builder.setContentIntent(controller.getSessionActivity())
                        .setShowWhen(false)
                        .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
