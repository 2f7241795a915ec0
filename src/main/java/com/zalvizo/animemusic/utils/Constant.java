/*
 * Shared limits, notification channel ids, notification ids and an intent key for the service and
 * UI code.
 */
package com.zalvizo.animemusic.utils;

public class Constant {
    public static final int RANKING_LIMIT = 100;

    public static final int DATA_CONFIGS = 11;
    public static final int API_LIMIT_ITEM_PER_PAGE = 20;
    public static final int MAX_ALARM_TIMER = 120;

    /**
     * Changing a channel id makes Android create a new channel, and the old channel stays in the
     * system settings.
     */
    public static String CHANNEL_ID  = "anime_music_chanel_01";
    public static String CHANNEL_02_ID  = "anime_music_chanel_02";
    public static String CHANNEL_NAME = "anime_music_chanel";
    public static String CHANNEL_DESCRIPTION = "Anime Music";
    /**
     * The two ids differ so a push notification never replaces the playback notification.
     */
    public static int NOTIFICATION_ID = 51019;
    public static int NOTIFICATION_NEW_SONG_ID = 51020;
    /**
     * Used both as the key in the Firebase data payload and as the extra name in the intent that
     * opens MainActivity.
     */
    public static final String KEY_INTENT_TRACK = "track";
}
