/*
 * Ties a dialog to the shared reward video from AdManager. Loading starts as soon as the dialog is
 * built, and two flags let the Watch click and the end of loading happen in either order.
 * Whichever of the two comes second shows the video.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.ads.format.RewardVideo;
import com.zalvizo.animemusic.utils.fabric.EventLog;

import java.util.List;

/**
 * Offers a reward video for a locked playlist. Only the video's reward callback unlocks it: the
 * playlist id joins the rewarded ones and onRewarded is called. Watch shows the video once it has
 * loaded; Close, or Back, calls onClose.
 */
public class RewardVideoDialog extends AlertDialog {

    public interface DialogListener {
        void onRewarded();

        void onClose();

        void onWatch();
    }

    private DialogListener listener;
    private final RewardVideo rewardVideo;
    /**
     * isVideoLoaded is set by the load callback and isWatchAsked by the Watch button; each side
     * checks the other's flag before showing the video.
     */
    private boolean isVideoLoaded = false;
    private boolean isWatchAsked = false;

    public RewardVideoDialog(Context context, int playlistId) {
        super(context);
        AdManager adManager = AdManager.getInstance(context);
        // Preloading runs before the callbacks are set, so the load result is only caught if it
        // arrives after setOnLoaded below.
        adManager.preLoadRewardVideo();
        rewardVideo = adManager.getRewardVideo();
        rewardVideo.setOnLoaded(() -> {
            isVideoLoaded = true;
            if (isWatchAsked) adManager.showRewardVideo();
            return null;
        });
        rewardVideo.setOnRewarded(() -> {
            SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(context);
            List<Integer> rewarded = prefs.getRewardedPlaylistIds();
            // The rewarded ids are read, extended and saved back as a whole list.
            rewarded.add(playlistId);
            prefs.saveRewardedPlaylistIds(rewarded);
            if (listener != null) listener.onRewarded();
            return null;
        });

        setTitle(R.string.dialog_reward_title);
        setMessage(context.getString(R.string.dialog_reward_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_reward_watch_button), (dialog, which) -> {
            // The flag is set before the load check, so a video that finishes loading after this
            // click is still shown by the load callback.
            isWatchAsked = true;
            if (listener != null) listener.onWatch();
            if (isVideoLoaded) adManager.showRewardVideo();
        });
        // Close goes through cancel() so the cancel listener handles both Close and Back, logging
        // the close event and calling onClose once.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_close_button), (dialog, which) -> cancel());
        setOnCancelListener(dialog -> {
            EventLog.rewardVideoClose(context);
            if (listener != null) listener.onClose();
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
