package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.wajahatkarim3.easyflipview.EasyFlipView;
import com.zalvizo.animemusic.service.MyFirebaseMessagingService;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.dialogs.RewardVideoDialog;
import com.zalvizo.animemusic.views.main.MainActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J15 reward-locked playlists, J17 ads without fill, J16 push notifications. */
public class AdsRewardPushTest extends AppTest {

    /**
     * Counts every entry under the "Answers" tag whose message starts with event, so opening the
     * dialog twice would make it 2.
     */
    private static long logged(String event) {
        return ShadowLog.getLogsForTag("Answers").stream().filter(log -> log.msg.startsWith(event)).count();
    }

    /**
     * AppTest.list returns the last shown RecyclerView under container_main, so after a tab switch
     * this follows the new tab's list.
     */
    private static RecyclerView shownList(MainActivity main) {
        return list(main.findViewById(R.id.container_main));
    }

    @Test
    public void lockedPlaylistOpensOnlyAfterTheVideosReward() throws Exception {
        MainActivity main = launchMain();
        assertTrue(waitFor(() -> shows(main, "Golden Collection")));
        clickRow(shownList(main), "Golden Collection");
        RewardVideoDialog dialog = (RewardVideoDialog) Host.shownDialog();
        // Tapping the locked row opens the reward dialog instead of the songs.
        assertEquals(1, logged("[V2][REWARD_VIDEO] dialog open"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued work of the button click before the close event is counted.
        Host.idle();
        assertEquals(1, logged("[V2][REWARD_VIDEO] dialog close"));

        clickRow(shownList(main), "Golden Collection");
        ((RewardVideoDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Accepting the dialog does not unlock anything by itself. For 2 s no songs appear, and
        // playlist 3, the one this row opens, is not yet marked rewarded.
        assertFalse(Host.runUntil(() -> shows(main, "Lemon"), 2000));
        assertFalse(SharedPreferenceHelper.getInstance(main).checkIsRewardedPlaylist(3));

        // The ad SDK reports the watched video's reward.
        MobileAds.getRewardedVideoAdInstance(main).getRewardedVideoAdListener().onRewarded(new RewardItem() {
            @Override public String getType() { return "unlock"; }
            @Override public int getAmount() { return 1; }
        });
        // Only the reward callback opens the songs and stores the playlist as rewarded.
        assertTrue(waitFor(() -> shows(main, "Lemon")));
        assertTrue(SharedPreferenceHelper.getInstance(main).checkIsRewardedPlaylist(3));
        // Bound anew, the row has lost its unlock prompt.
        click(main, R.id.tab_featured);
        assertTrue(waitFor(() -> shows(main, "Golden Collection") && !shows(main, "Watch a video to unlock")));
    }

    @Test
    public void listsAndPlayerWithAdsOnRunWithoutFill() throws Exception {
        // Set in the backend's configs before launch, so the app receives ads switched on at
        // start-up.
        backend.configs().addProperty("is_ads", 1);
        MainActivity main = launchMain();
        assertTrue(waitFor(() -> shows(main, "Anime Openings")));
        // View type 0 is not what leads the featured list: an ad row comes first.
        assertTrue(shownList(main).getAdapter().getItemViewType(0) != 0);

        // The first choice shows an interstitial, then every third.
        clickRow(shownList(main), "Anime Openings");
        assertEquals(1, logged("[V2][INTERS] On Choose Playlist"));
        // Right after the shown interstitial, the counter reads 0.
        assertEquals(0, SharedPreferenceHelper.getInstance(main).getChoosePlaylistCounter());

        // Ranking: ad rows before songs 0, 10, 20...; a tapped song keeps its place among songs.
        click(main, R.id.tab_ranking);
        // Ads sit before songs 0, 10, 20, 30 and 40, so 45 songs plus 5 ad rows give 50 items.
        assertTrue(waitFor(() -> shownList(main).getAdapter().getItemCount() == 50));
        RecyclerView ranking = shownList(main);
        assertTrue(waitFor(() -> shows(main, "Crossing Field")));
        clickRow(ranking, "Crossing Field");
        // The stored index and playlist count songs only: the playlist has 45 entries, with no ad
        // rows.
        assertEquals(5, SharedPreferenceHelper.getInstance(main).getCurrentSongIndex());
        assertEquals(45, SharedPreferenceHelper.getInstance(main).getCurrentPlaylist().size());
        ranking.scrollToPosition(30);
        assertTrue(waitFor(() -> shows(main, "Specialz")));
        clickRow(ranking, "Specialz");
        // Specialz is song 27, and it sits at adapter position 27 + 3 ads = 30, the position
        // scrolled to above.
        assertEquals(27, SharedPreferenceHelper.getInstance(main).getCurrentSongIndex());
        assertTrue(waitFor(() -> "Specialz".equals(text(main.findViewById(R.id.extra_player), R.id.tv_title))));

        // The player's ad side: a rect banner that never fills, so the track stays in front.
        EasyFlipView flip = main.findViewById(R.id.layout_flip_view);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.banner_rect)).getChildCount());
        assertEquals(EasyFlipView.FlipState.FRONT_SIDE, flip.getCurrentFlipState());
        // An ad placed before song n sits at adapter position n + n/10, so the ads fall at 0, 11,
        // 22, 33 and 44.
        for (int i = 0; i < ranking.getAdapter().getItemCount(); i += 11) {
            assertTrue(i + " is an ad", ranking.getAdapter().getItemViewType(i) == 1);
        }

        // Once the banner fills, the ad side comes round 2.5 s later, until the player is gone.
        ((AdView) ((ViewGroup) main.findViewById(R.id.banner_rect)).getChildAt(0)).getAdListener().onAdLoaded();
        // Three seconds of clock covers the 2.5 s delay before the ad side turns up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(EasyFlipView.FlipState.BACK_SIDE, flip.getCurrentFlipState());
        View player = main.findViewById(R.id.extra_player);
        ((ViewGroup) player.getParent()).removeView(player);
        // With the player detached, 26 more seconds pass and the flip view stays where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertEquals(EasyFlipView.FlipState.BACK_SIDE, flip.getCurrentFlipState());
    }

    @Test
    public void pushShowsANotificationThatOpensMainWithTheTrack() throws Exception {
        launchMain();
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        // The gcm.n keys make RemoteMessage carry a notification part with this title and body.
        // The track id travels as a data entry under KEY_INTENT_TRACK.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New song");
        data.putString("gcm.n.body", "Listen to Lemon now");
        data.putString(Constant.KEY_INTENT_TRACK, "134");
        // Called directly, as Firebase's SDK would call it on delivery.
        messaging.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Constant.NOTIFICATION_NEW_SONG_ID);
        assertEquals(Constant.CHANNEL_02_ID, notification.getChannelId());
        assertEquals("New song", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listen to Lemon now", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent shows where a tap leads: MainActivity, carrying track
        // 134.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("134", open.getStringExtra(Constant.KEY_INTENT_TRACK));

        // Starting MainActivity with that intent stands in for the tap, which must log the
        // notification click once.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(1, logged("[V2] Click notification"));
    }
}
