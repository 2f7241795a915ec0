/*
 * Sends one Answers custom event for each user or ad action, named by an ActionEventFabric
 * constant. Each method builds a CustomEvent, chains its attributes and passes it to
 * Answers.getInstance().logCustom in a single expression, and the class keeps no state. Every
 * event carries a Country attribute from Helper.getUserCountry(context), fetched anew on each
 * call, so callers must pass a usable Context. Track and playlist events also carry an id and a
 * name, and purchasedAdsFreeFailed carries a response code.
 */
package com.zalvizo.animemusic.utils.fabric;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zalvizo.animemusic.utils.Helper;

public class EventLog {

    /**
     * The int id goes through the Number overload of putCustomAttribute, so it is sent as a
     * numeric attribute, while the name is sent as text. For example, playlist 3 named Openings
     * gives Playlist ID 3 and Playlist name Openings, plus Country.
     */
    public static void choosePlaylist(int playlistId, String playlistName, Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.CHOOSE_PLAYLIST)
                .putCustomAttribute("Playlist ID", playlistId)
                .putCustomAttribute("Playlist name", playlistName)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Same layout as choosePlaylist, with the keys Track ID and Track name under the CHOOSE_TRACK
     * event.
     */
    public static void chooseTrack(int trackId, String trackName, Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.CHOOSE_TRACK)
                .putCustomAttribute("Track ID", trackId)
                .putCustomAttribute("Track name", trackName)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Differs from chooseTrack only in the event name, FAVORITE_TRACK.
     */
    public static void favoriteTrack(int trackId, String trackName, Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.FAVORITE_TRACK)
                .putCustomAttribute("Track ID", trackId)
                .putCustomAttribute("Track name", trackName)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }


    /**
     * Carries a track name but no id, unlike the other track events.
     */
    public static void searchTrack(String trackName, Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SEARCH_TRACK)
                .putCustomAttribute("Track name", trackName)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Logged when a share starts. shareTrackSuccess is a separate event with no track attributes,
     * so a success cannot be matched to a particular track from these events.
     */
    public static void shareTrack(int trackId, String trackName, Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SHARE_TRACK)
                .putCustomAttribute("Track ID", trackId)
                .putCustomAttribute("Track name", trackName)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void shareTrackSuccess(Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SHARE_TRACK_SUCCESS)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * From here on, every event except purchasedAdsFreeFailed carries Country alone.
     */
    public static void shareApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.SHARE_APP)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rateApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_APP)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void moreApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.MORE_APP)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void clickNotification(Context context) {
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.CLICK_NOTIFICATION)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * The interstitial methods all have the same shape and differ only in the constant. A new ad
     * moment needs both a constant in ActionEventFabric and a method here.
     */
    public static void intersOnPlay(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_PLAY)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnResume(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_RESUME)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnShare(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_SHARE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnChoosePlaylist(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_CHOOSE_PLAYLIST)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnPause(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_PAUSE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnAddFavorite(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_ADD_FAVORITE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void intersOnSetTimers(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.INTERSTITIAL_ON_SET_TIMERS)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Counterpart of purchasedAdsFreeFailed, which also carries a response code.
     */
    public static void purchasedAdsFreeSuccess(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.PURCHASED_ADS_FREE_SUCCESS)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * The code is logged as given, as a numeric attribute, next to Country.
     */
    public static void purchasedAdsFreeFailed(Context context, int responseCode){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.PURCHASED_ADS_FREE_FAILED)
                .putCustomAttribute("Response Code", responseCode)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * One method per rate-dialog choice, matching the RATE_DIALOG constants.
     */
    public static void rateDialogOk(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_DIALOG_OK)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rateDialogLater(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_DIALOG_LATER)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rateDialogNever(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.RATE_DIALOG_NEVER)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * The reward-video events follow the steps of that flow, but nothing here checks their order,
     * so each is logged whenever its method is called.
     */
    public static void rewardVideoDialogOpen(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.REWARD_VIDEO_DIALOG_OPEN)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rewardVideoPlay(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.REWARD_VIDEO_PLAY)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rewardVideoRewarded(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.REWARD_VIDEO_REWARDED)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rewardVideoCompleted(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.REWARD_VIDEO_COMPLETED)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Sends REWARD_VIDEO_DIALOG_CLOSE, although the method name leaves out the word dialog.
     */
    public static void rewardVideoClose(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.REWARD_VIDEO_DIALOG_CLOSE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    public static void rewardVideoFailed(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.REWARD_VIDEO_FAILED)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }

    /**
     * Logs NATIVE_CLICK_VIEW_MORE with Country as its only attribute.
     */
    public static void viewMoreNative(Context context){
        Answers.getInstance().logCustom(new CustomEvent(ActionEventFabric.NATIVE_CLICK_VIEW_MORE)
                .putCustomAttribute("Country", Helper.getUserCountry(context)));
    }
}
