/*
 * Keeps the player's playlist and state, ad-frequency counters, language choice, rating-dialog
 * data and rewarded playlist ids in one private SharedPreferences file named by SETTINGS_NAME.
 * Each put overload opens an editor through doEdit, writes one value, then commits it
 * synchronously through doCommit, which also clears the editor. Lists and the Configs object are
 * stored as Gson JSON strings and read back element by element through JSONArray. Player, shuffle,
 * repeat and player-state enums are stored as ints from getValue and rebuilt with valueOf.
 * getInstance hands out one shared instance built on the application context, while the public
 * constructor builds further instances over the same file.
 */
package com.zalvizo.animemusic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvizo.animemusic.interfaces.MyLanguage;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SharedPreferenceHelper {

    /**
     * Preference keys under which values are persisted; renaming any string leaves data already
     * saved under the old key unreachable, so KEY_CURRENT_PLAYLIST and KEY_CURRENT_SONG keep their
     * differently styled names.
     */
    private final String KEY_PLAYER_TYPE = "key_player_type";
    private final String KEY_CURRENT_PLAYLIST = "audioArrayList";
    private final String KEY_CURRENT_SONG = "audioIndex";
    private final String KEY_CURRENT_STATION_LIST = "key_station_list";
    private final String KEY_CURRENT_STATION_INDEX = "key_station_index";
    private final String KEY_PLAYING_SONG = "key_playing_song";
    private final String KEY_APP_CONFIGS = "key_app_configs";
    private final String KEY_SHUFFLE_STATE = "key_shuffle_state";
    private final String KEY_REPEAT_STATE = "key_repeat_state";
    private final String KEY_PLAYER_STATE = "key_player_state";
    private final String KEY_ALARM_INTERVAL = "key_alarm_interval";
    private final String KEY_PLAY_COUNTER = "key_play_counter";
    private final String KEY_LAST_TIME_CLOSE_ADS = "key_last_time_close_ads";
    private final String KEY_CHOOSE_PLAYLIST_COUNTER = "key_choose_playlist_counter";
    private final String KEY_PAUSE_COUNTER = "key_pause_counter";
    private final String KEY_TIMER_COUNTER = "key_timer_counter";
    private final String KEY_ADD_FAVORITE_COUNTER = "key_add_favorite_counter";
    private final String KEY_SHARE_COUNTER = "key_share_counter";
    private final String KEY_IS_PURCHASED_ADS_FREE = "key_is_ads_free";
    private final String KEY_RATE_DIALOG_FAVORITE_COUNT = "key_rate_dialog_favorite_count";
    private final String KEY_RATE_DIALOG_SHOW_AT = "key_rate_dialog_show_at";
    private final String KEY_RATE_DIALOG_SHOW_COUNT = "key_rate_dialog_show_count";
    private final String KEY_NUMBER_OF_APP_OPEN = "key_number_of_app_open";
    private final String KEY_OPEN_APP_FROM_NOTIFICATION = "key_open_app_from_notification";
    private final String KEY_CURRENT_LANGUAGE_CODE = "key_current_language_code";
    private final String KEY_INIT_LANGUAGE_CODE = "key_init_language_code";
    private final String KEY_INIT_LANGUAGE_DISPLAY = "key_init_language_display";
    private final String KEY_IS_ABLE_TO_CHANGE_LANG = "key_is_able_to_change_lang";
    private final String KEY_PLAYLIST_REWARDED = "key_playlist_rewarded";

    /**
     * Shared instance, created lazily by getInstance and then reused for the life of the process.
     */
    private static SharedPreferenceHelper mSharedPrefs;
    private SharedPreferences mPref;
    /**
     * Editor for the write in progress: set by doEdit and reset to null by doCommit, so it is null
     * between writes.
     */
    private SharedPreferences.Editor mEditor;

    private static final String SETTINGS_NAME = "default_settings";

    private SharedPreferenceHelper() {}

    public SharedPreferenceHelper(Context context) {
        mPref = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and it is reduced to the application context so the
     * cached instance does not hold on to an Activity; later ctx arguments are ignored.
     */
    public static SharedPreferenceHelper getInstance(Context ctx) {
        if (mSharedPrefs == null) {
            mSharedPrefs = new SharedPreferenceHelper(ctx.getApplicationContext());
        }
        return mSharedPrefs;
    }

    public void put(String key, String val) {
        doEdit();
        mEditor.putString(key, val);
        doCommit();
    }

    public void put(String key, int val) {
        doEdit();
        mEditor.putInt(key, val);
        doCommit();
    }

    public void put(String key, long val) {
        doEdit();
        mEditor.putLong(key, val);
        doCommit();
    }

    public void put(String key, boolean val) {
        doEdit();
        mEditor.putBoolean(key, val);
        doCommit();
    }

    /**
     * Returns null for a missing key; getCurrentLanguageCode, getInitLanguageCode and the JSON
     * readers depend on that null.
     */
    public String getString(String key) {
        return mPref.getString(key, null);
    }

    /**
     * Reads with a default of 0; lowerAdsRate and getKeyRateDialogFavoriteCount use this form, so
     * a missing key reads as 0 there.
     */
    public int getInt(String key) {
        return mPref.getInt(key, 0);
    }

    public int getInt(String key, int defVal) {
        return mPref.getInt(key, defVal);
    }

    /**
     * The int default is widened to long, so 0 passed here becomes 0L.
     */
    public long getLong(String key, int defVal) {
        return mPref.getLong(key, defVal);
    }

    public float getFloat(String key) {
        return mPref.getFloat(key, 0);
    }

    public boolean getBool(String key, boolean defVal) {
        return mPref.getBoolean(key, defVal);
    }

    /**
     * Reuses an editor that is already open and creates one only when none is pending.
     */
    private void doEdit() {
        if (mEditor == null)
            mEditor = mPref.edit();

    }

    /**
     * commit is used instead of apply, so each put blocks until the value is written; nulling the
     * editor afterwards makes the next doEdit start a fresh one.
     */
    @SuppressLint("ApplySharedPref")
    private void doCommit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }

    public void saveCurrentPlaylist(List<Song> songList) {
        Gson gson = new Gson();
        String json = gson.toJson(songList);
        put(KEY_CURRENT_PLAYLIST, json);
    }

    /**
     * Reads the JSON array saved by saveCurrentPlaylist, turns each element back into text and
     * decodes it to a Song. Any exception is printed and swallowed, so the result holds the songs
     * decoded before the failure, possibly none.
     */
    public List<Song> getCurrentPlaylist() {
        String json = getString(KEY_CURRENT_PLAYLIST);
        List<Song> songList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                Song song = gson.fromJson(jsonArray.get(i).toString(), Song.class);
                songList.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songList;
    }

    public int getCurrentSongIndex() {
        // With no saved index, playback position reads as 0, the first song.
        return getInt(KEY_CURRENT_SONG, 0);
    }

    public void saveCurrentSongIndex(int currentSongIndex) {
        put(KEY_CURRENT_SONG, currentSongIndex);
    }

    /**
     * A null type is ignored, leaving the previously saved value in place.
     */
    public void savePlayerType(PlayerType playerType) {
        if (playerType == null)
            return;
        put(KEY_PLAYER_TYPE, playerType.getValue());
    }

    /**
     * The stored int is read with a default of 0, so before any save the result is whatever
     * PlayerType.valueOf(0) returns.
     */
    public PlayerType getPlayerType() {
        return PlayerType.valueOf(getInt(KEY_PLAYER_TYPE));
    }

    public void saveConfigs(Configs configs) {
        if (configs == null) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(configs);
        put(KEY_APP_CONFIGS, json);
    }

    /**
     * Gson returns null for a null string, so this yields null until saveConfigs has run;
     * getIsShowAds checks for that case.
     */
    public Configs getConfigs() {
        String json = getString(KEY_APP_CONFIGS);
        return new Gson().fromJson(json, Configs.class);
    }

    public void saveShuffleState(ShuffleState shuffleState) {
        if (shuffleState == null)
            return;
        put(KEY_SHUFFLE_STATE, shuffleState.getValue());
    }

    public ShuffleState getShuffleState() {
        return ShuffleState.valueOf(getInt(KEY_SHUFFLE_STATE));
    }

    public void saveRepeatState(RepeatState repeatState) {
        if (repeatState == null)
            return;
        put(KEY_REPEAT_STATE, repeatState.getValue());
    }

    public RepeatState getRepeatState() {
        return RepeatState.valueOf(getInt(KEY_REPEAT_STATE));
    }

    public void savePlayerState(PlayerState playerState) {
        if (playerState == null)
            return;
        put(KEY_PLAYER_STATE, playerState.getValue());
    }

    public PlayerState getPlayerState() {
        return PlayerState.valueOf(getInt(KEY_PLAYER_STATE));
    }

    /**
     * The play counter defaults to 0, while the counters below default to 99 when never saved.
     */
    public int getPlayCounter() {
        return getInt(KEY_PLAY_COUNTER, 0);
    }

    public void savePlayCounter(int index) {
        put(KEY_PLAY_COUNTER, index);
    }

    public long getLastTimeCloseAds() {
        return getLong(KEY_LAST_TIME_CLOSE_ADS, 0);
    }

    public void saveLastTimeCloseAds(long time) {
        put(KEY_LAST_TIME_CLOSE_ADS, time);
    }

    public int getChoosePlaylistCounter() {
        // A missing choose-playlist counter reads as 99.
        return getInt(KEY_CHOOSE_PLAYLIST_COUNTER, 99);
    }

    public void saveChoosePlaylistCounter(int index) {
        put(KEY_CHOOSE_PLAYLIST_COUNTER, index);
    }

    public int getPauseCounter() {
        return getInt(KEY_PAUSE_COUNTER, 99);
    }

    public void savePauseCounter(int index) {
        put(KEY_PAUSE_COUNTER, index);
    }

    public int getTimerCounter() {
        return getInt(KEY_TIMER_COUNTER, 99);
    }

    public void saveTimerCounter(int index) {
        put(KEY_TIMER_COUNTER, index);
    }

    public int getAddFavoriteCounter() {
        return getInt(KEY_ADD_FAVORITE_COUNTER, 99);
    }

    public void saveAddFavoriteCounter(int index) {
        put(KEY_ADD_FAVORITE_COUNTER, index);
    }

    public int getShareCounter() {
        return getInt(KEY_SHARE_COUNTER, 99);
    }

    public void saveShareCounter(int index) {
        put(KEY_SHARE_COUNTER, index);
    }

    public int getIsPurchasedAdsFree() {
        return getInt(KEY_IS_PURCHASED_ADS_FREE, 0);
    }

    public void saveIsPurchasedAdsFree(int isPurchased) {
        put(KEY_IS_PURCHASED_ADS_FREE, isPurchased);
    }

    /**
     * Halves each counter by integer division, for example 7 becomes 3 and 1 becomes 0. The reads
     * use getInt without a default, so a counter never saved becomes 0 here, not 99/2.
     */
    public void lowerAdsRate() {
        put(KEY_PLAY_COUNTER, getInt(KEY_PLAY_COUNTER)/2);
        put(KEY_CHOOSE_PLAYLIST_COUNTER, getInt(KEY_CHOOSE_PLAYLIST_COUNTER)/2);
        put(KEY_PAUSE_COUNTER, getInt(KEY_PAUSE_COUNTER)/2);
        put(KEY_TIMER_COUNTER, getInt(KEY_TIMER_COUNTER)/2);
        put(KEY_ADD_FAVORITE_COUNTER, getInt(KEY_ADD_FAVORITE_COUNTER)/2);
        put(KEY_SHARE_COUNTER, getInt(KEY_SHARE_COUNTER)/2);
    }

    public int getAlarmInterval() {
        return getInt(KEY_ALARM_INTERVAL, 0);
    }

    public void saveAlarmInterval(int interval) {
        put(KEY_ALARM_INTERVAL, interval);
    }

    public boolean getOpenAppFromNotification() {
        return getBool(KEY_OPEN_APP_FROM_NOTIFICATION, false);
    }

    public void saveOpenAppFromNotification(boolean isOpen) {
        put(KEY_OPEN_APP_FROM_NOTIFICATION, isOpen);
    }

    /**
     * The purchased flag must be 0 for this to return true. When Configs exist, their getIsAds()
     * must also equal 1. For example, flag 0 with no configs gives true, flag 0 with getIsAds() 0
     * gives false, and flag 1 always gives false.
     */
    public boolean getIsShowAds() {
        Configs configs = getConfigs();
        int isPurchased = getIsPurchasedAdsFree();
        boolean isAdsFree = isPurchased == 0;
        if (configs == null) {
            return isAdsFree;
        }
        return isAdsFree && configs.getIsAds() == 1 ;
    }

    /**
     * Stored as toString(); getCurrentLanguageCode parses it back with MyLanguage.languageOf, so
     * the two must stay in step.
     */
    public void saveCurrentLanguageCode(MyLanguage myLanguage) {
        put(KEY_CURRENT_LANGUAGE_CODE, myLanguage.toString());
    }

    /**
     * A language that was never saved comes back as UNKNOWN instead of reaching languageOf with
     * null.
     */
    public MyLanguage getCurrentLanguageCode() {
        String lang = getString(KEY_CURRENT_LANGUAGE_CODE);
        if (lang == null)
            return MyLanguage.UNKNOWN;
        return MyLanguage.languageOf(lang);
    }

    public void saveInitLanguageCode(MyLanguage myLanguage) {
        put(KEY_INIT_LANGUAGE_CODE, myLanguage.toString());
    }

    /**
     * Same null-to-UNKNOWN handling as getCurrentLanguageCode, applied to the initial language
     * key.
     */
    public MyLanguage getInitLanguageCode() {
        String lang = getString(KEY_INIT_LANGUAGE_CODE);
        if (lang == null)
            return MyLanguage.UNKNOWN;
        return MyLanguage.languageOf(lang);
    }

    public void saveIsAbleToChangeLang(boolean isAble) {
        put(KEY_IS_ABLE_TO_CHANGE_LANG, isAble);
    }

    /**
     * Defaults to false until saveIsAbleToChangeLang stores a value.
     */
    public boolean getIsAbleToChangeLang() {
        return getBool(KEY_IS_ABLE_TO_CHANGE_LANG, false);
    }

    public void saveInitLanguageDisplay(String display) {
        put(KEY_INIT_LANGUAGE_DISPLAY, display);
    }

    /**
     * Returns null until saveInitLanguageDisplay has stored a value.
     */
    public String getInitLanguageDisplay() {
        return getString(KEY_INIT_LANGUAGE_DISPLAY);
    }

    public int getKeyRateDialogFavoriteCount() {
        return getInt(KEY_RATE_DIALOG_FAVORITE_COUNT);
    }

    public void saveKeyRateDialogFavoriteCount(int count) {
        put(KEY_RATE_DIALOG_FAVORITE_COUNT, count);
    }

    /**
     * Zero means no show time has been saved yet.
     */
    public long getKeyRateDialogShowAt() {
        return getLong(KEY_RATE_DIALOG_SHOW_AT, 0);
    }

    public void saveKeyRateDialogShowAt(long showAt) {
        put(KEY_RATE_DIALOG_SHOW_AT, showAt);
    }

    public int getKeyRateDialogShowCount() {
        return getInt(KEY_RATE_DIALOG_SHOW_COUNT, 0);
    }

    public void saveKeyRateDialogShowCount(int showCount) {
        put(KEY_RATE_DIALOG_SHOW_COUNT, showCount);
    }

    public int getNumberOfAppOpen() {
        return getInt(KEY_NUMBER_OF_APP_OPEN, 0);
    }

    public void saveNumberOfAppOpen(int number) {
        put(KEY_NUMBER_OF_APP_OPEN, number);
    }

    /**
     * Overwrites the whole stored list each time, so callers append to the result of
     * getRewardedPlaylistIds and save the full list back.
     */
    public void saveRewardedPlaylistIds(List<Integer> playlistIds) {
        Gson gson = new Gson();
        String json = gson.toJson(playlistIds);
        put(KEY_PLAYLIST_REWARDED, json);
    }

    /**
     * Uses the same parse-and-swallow approach as getCurrentPlaylist, decoding each array element
     * to an Integer and returning whatever was decoded before any failure.
     */
    public List<Integer> getRewardedPlaylistIds() {
        String json = getString(KEY_PLAYLIST_REWARDED);
        List<Integer> rewarded = new ArrayList<>();
        Gson gson = new Gson();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length(); i++) {
                Integer playlistId = gson.fromJson(jsonArray.get(i).toString(), Integer.class);
                rewarded.add(playlistId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rewarded;
    }

    /**
     * Linear scan over the saved ids. The == comparison unboxes each Integer against the int
     * argument, so ids are compared by value and not by object identity.
     */
    public boolean checkIsRewardedPlaylist(int playlistId) {
        List<Integer> playlistIds = getRewardedPlaylistIds();
        for (Integer id : playlistIds) {
            if (id == playlistId)
                return true;
        }
        return false;
    }

}
