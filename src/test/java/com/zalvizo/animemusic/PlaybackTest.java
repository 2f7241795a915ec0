/*
 * Plays songs from the "Anime Openings" playlist or the ranking tab and checks how each stream is
 * resolved, how the two player views and the playback service react, and how repeat, shuffle,
 * audio focus, errors, the sleep timer and sharing behave. Private state is read by reflection
 * through Host.field: the btn_play state, the service's mMediaPlayer for isPlaying and
 * getCurrentPosition, and mMediaSessionCompat for the session's playback state. playerEvents
 * records each PlayerAction in order. Tests take a count with played() before an action and
 * compare it afterwards. Scheduled work is advanced with the main Looper's idleFor, while the
 * sleep timer's wall-clock start is shifted by reflection.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.models.event.PlayerEvent.PlayerAction;
import com.zalvizo.animemusic.service.ExoPlayer;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.player.ExtraPlayerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** J11 play a song, J12 player controls, J13 sleep timer, J14 share; stream routes and repeat modes. */
public class PlaybackTest extends AppTest {

    /**
     * Settings saved here before launch act as the player's starting settings.
     */
    private SharedPreferenceHelper prefs() {
        return SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and opens the playlist, whose list shows the song. */
    private MainActivity open(String playlist, String song) throws Exception {
        MainActivity main = launchMain();
        assertTrue(waitFor(() -> shows(main, playlist)));
        clickRow(list(main.findViewById(R.id.container_main)), playlist);
        assertTrue(waitFor(() -> shows(main, song)));
        return main;
    }

    /**
     * Fails the assertion if the tapped song never reaches ON_PREPARED.
     */
    private MainActivity play(String playlist, String song) throws Exception {
        MainActivity main = open(playlist, song);
        clickRow(list(main.findViewById(R.id.container_main)), song);
        assertTrue(waitFor(() -> playerEvents.contains(PlayerAction.ON_PREPARED)));
        return main;
    }

    /**
     * Reads the play button's private state field, which tells playing from stopped.
     */
    private static PlayerState buttonState(View player) throws Exception {
        return (PlayerState) Host.field(player.findViewById(R.id.btn_play), "state");
    }

    private static String playerTitle(MainActivity main, int player) {
        return text(main.findViewById(player), R.id.tv_title);
    }

    /**
     * Wraps reflection failures in an unchecked exception so that it can be used inside waitFor
     * lambdas.
     */
    private boolean exoPlaying() {
        try {
            Object player = Host.field(service, "mMediaPlayer");
            return (boolean) player.getClass().getMethod("isPlaying").invoke(player);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts every occurrence of the action recorded so far.
     */
    private int played(PlayerAction action) {
        return Collections.frequency(playerEvents, action);
    }

    /**
     * Returns a PlaybackStateCompat state constant from the service's media session.
     */
    private int sessionState() throws Exception {
        return ((MediaSessionCompat) Host.field(service, "mMediaSessionCompat")).getController().getPlaybackState().getState();
    }

    /**
     * Only the most recently created wake lock is checked.
     */
    private static boolean wakeLockHeld() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    @Test
    public void tappedSongIsResolvedAndPlayedAndBothPlayersShowIt() throws Exception {
        // Repeat one keeps Blue Bird as the current track while the checks below wait.
        prefs().saveRepeatState(RepeatState.REPEAT_ONE);
        MainActivity main = play("Anime Openings", "Blue Bird");
        // The current playlist saved for playback is the 20-song first page, and the tapped song
        // sits at index 0.
        assertEquals(20, prefs().getCurrentPlaylist().size());
        assertEquals(0, prefs().getCurrentSongIndex());
        // stream_url_v2 goes straight to its stream URL.
        assertTrue(backend.requests.contains("GET /media/soundcloud:tracks:91017101/progressive?client_id=sc-client-id"));
        // The audio file is fetched from the address that the media route returned.
        assertTrue(backend.requests.contains("GET /audio/91017101.wav"));
        // Playing also reports a play count to the backend for that song's ranking id.
        assertTrue(waitFor(() -> backend.requests.contains("PUT /api/v2xyz/ranking/101/increase-play-count?client_id=backend-token")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.extra_player).getVisibility());
        assertTrue(waitFor(() -> exoPlaying() && "Blue Bird".equals(playerTitle(main, R.id.normal_player))));
        assertEquals("Blue Bird", playerTitle(main, R.id.extra_player));
        assertEquals(PlayerState.PLAYER_PLAYING, buttonState(main.findViewById(R.id.normal_player)));
        assertEquals(PlayerState.PLAYER_PLAYING, buttonState(main.findViewById(R.id.extra_player)));

        // Posted once the artwork has loaded.
        assertTrue(waitFor(() -> shadowOf(service).getLastForegroundNotification() != null
                && shadowOf(service).getLastForegroundNotification().actions.length == 3));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Pause", notification.actions[1].title.toString());
        assertEquals("Next", notification.actions[2].title.toString());
        // A thirty-second track shows its duration as 0:30.
        assertTrue(waitFor(() -> text(main.findViewById(R.id.extra_player), R.id.tv_duration_time).equals("0:30")));
    }

    @Test
    public void songWithoutV2UrlIsResolvedThroughItsTrackId() throws Exception {
        play("Anime Openings", "Silhouette");
        // indexOf order proves the track is looked up by id before its media route is requested.
        int resolve = backend.requests.indexOf("GET /tracks/soundcloud:tracks:91017102?client_id=sc-client-id");
        assertTrue(resolve >= 0);
        assertTrue(backend.requests.indexOf("GET /media/soundcloud:tracks:91017102/progressive?client_id=sc-client-id") > resolve);
    }

    @Test
    public void s3SongsPlayFromAPresignedUrl() throws Exception {
        // With this config set, the song is fetched from a signed object address and the media
        // route is never used.
        backend.configs().addProperty("is_s3", 1);
        play("Anime Openings", "Blue Bird");
        String object = backend.requests.stream().filter(r -> r.startsWith("GET /instrumental-music/101?")).findFirst().orElse("");
        assertTrue(object, object.contains("Signature"));
        assertFalse(backend.requests.toString().contains("/media/"));
    }

    @Test
    public void controlsSkipPauseSeekAndFollowAudioFocusAndHeadphones() throws Exception {
        // Repeat one keeps the track in place.
        prefs().saveRepeatState(RepeatState.REPEAT_ONE);
        MainActivity main = play("Anime Openings", "Blue Bird");
        View extraPlay = main.findViewById(R.id.extra_player).findViewById(R.id.btn_play);
        // Next moves to index 1, and Previous returns to index 0.
        click(main, R.id.btn_next);
        assertTrue(waitFor(() -> "Silhouette".equals(playerTitle(main, R.id.extra_player)) && exoPlaying()));
        assertEquals(1, prefs().getCurrentSongIndex());
        click(main, R.id.btn_prev);
        assertTrue(waitFor(() -> "Blue Bird".equals(playerTitle(main, R.id.normal_player)) && isShownPlaying(main)));
        assertEquals(0, prefs().getCurrentSongIndex());

        // Each control is checked at once, well before the track can end.
        int pauses = played(PlayerAction.ON_PAUSE);
        extraPlay.performClick();
        assertFalse(exoPlaying());
        assertEquals(pauses + 1, played(PlayerAction.ON_PAUSE));
        // PLAYER_STOPPED is the button state shown while paused.
        assertEquals(PlayerState.PLAYER_STOPPED, buttonState(main.findViewById(R.id.extra_player)));
        // The seek bar counts seconds.
        SeekBar seekBar = main.findViewById(R.id.seek_bar);
        // Progress 20 means 20 seconds, shown as 0:20. Releasing the bar seeks the player to 20 ×
        // 1000 = 20000 ms.
        seekBar.setProgress(20);
        assertEquals("0:20", text(main.findViewById(R.id.extra_player), R.id.tv_position_time));
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(20_000, currentPosition(Host.field(service, "mMediaPlayer")));
        extraPlay.performClick();
        assertTrue(exoPlaying());
        // The tap, Next and Previous added no ON_PLAY, so this resume is the first one.
        assertEquals(1, played(PlayerAction.ON_PLAY));
        assertTrue(wakeLockHeld());

        // Losing audio focus pauses playback and releases the wake lock.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(exoPlaying());
        assertEquals(pauses + 2, played(PlayerAction.ON_PAUSE));
        assertFalse(wakeLockHeld());
        extraPlay.performClick();
        assertTrue(exoPlaying());
        // Headphones unplugged: a whole pause, as from the controls.
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Delivers the noisy intent to every receiver registered for it, with the service as the
        // context.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(noisy)) {
            receiver.onReceive(service, noisy);
        }
        assertFalse(exoPlaying());
        assertEquals(pauses + 3, played(PlayerAction.ON_PAUSE));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertEquals(PlayerState.PLAYER_STOPPED, buttonState(main.findViewById(R.id.extra_player)));
        assertFalse(wakeLockHeld());

        // Shuffle turns on, and repeat goes from REPEAT_ONE to REPEAT_ALL with its label updated.
        click(main, R.id.btn_shuffle);
        assertEquals(ShuffleState.SHUFFLE_ON, prefs().getShuffleState());
        click(main, R.id.btn_repeat);
        assertEquals(RepeatState.REPEAT_ALL, prefs().getRepeatState());
        assertEquals("Repeat all", text(main, R.id.btn_repeat));

        // Destroyed while playing, the service lets its wake locks go.
        extraPlay.performClick();
        assertTrue(wakeLockHeld());
        service.onDestroy();
        // Cleared so the test no longer refers to the destroyed service.
        service = null;
        assertFalse(wakeLockHeld());
    }

    private static boolean isShownPlaying(MainActivity main) {
        try {
            return buttonState(main.findViewById(R.id.extra_player)) == PlayerState.PLAYER_PLAYING;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int currentPosition(Object player) {
        try {
            return (int) player.getClass().getMethod("getCurrentPosition").invoke(player);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void endOfTrackFollowsTheRepeatMode() throws Exception {
        // Three-second audio makes tracks end within the test. With repeat one, the last ranking
        // song ends and is prepared again, so a second ON_PREPARED shows that it stayed at index
        // 44.
        backend.audioSeconds = 3;
        prefs().saveRepeatState(RepeatState.REPEAT_ONE);
        MainActivity main = launchMain();
        click(main, R.id.tab_ranking);
        assertTrue(waitFor(() -> list(main.findViewById(R.id.container_main)).getAdapter().getItemCount() == 45));
        // Row 44 is the last of the 45 ranking rows, scrolled into view so it can be tapped.
        list(main.findViewById(R.id.container_main)).scrollToPosition(44);
        assertTrue(waitFor(() -> shows(main, "Rising Hope")));
        clickRow(list(main.findViewById(R.id.container_main)), "Rising Hope");
        assertTrue(waitFor(() -> played(PlayerAction.ON_PREPARED) >= 2));
        assertEquals(44, prefs().getCurrentSongIndex());

        // With repeat off, the end of the last song pauses playback instead of moving on. The
        // index stays 44 and the service leaves the foreground.
        prefs().saveRepeatState(RepeatState.REPEAT_OFF);
        int pauses = played(PlayerAction.ON_PAUSE);
        assertTrue(waitFor(() -> played(PlayerAction.ON_PAUSE) > pauses));
        assertEquals(44, prefs().getCurrentSongIndex());
        assertEquals(PlayerState.PLAYER_STOPPED, buttonState(main.findViewById(R.id.normal_player)));
        // The session and the notification show the last song paused.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertTrue(waitFor(() -> "Play".equals(shadowOf(service).getLastForegroundNotification().actions[1].title.toString())));
        assertTrue(shadowOf(service).isForegroundStopped());

        // With repeat all, pressing play after the end wraps around to index 0.
        prefs().saveRepeatState(RepeatState.REPEAT_ALL);
        main.findViewById(R.id.normal_player).findViewById(R.id.btn_play).performClick();
        assertTrue(waitFor(() -> prefs().getCurrentSongIndex() == 0 && "Blue Bird".equals(playerTitle(main, R.id.normal_player))));
    }

    @Test
    public void songPreparedWithoutAudioFocusStaysPaused() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The next focus request is refused, so the prepared song does not start. No ON_PREPARED
        // is recorded.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        MainActivity main = open("Anime Openings", "Blue Bird");
        clickRow(list(main.findViewById(R.id.container_main)), "Blue Bird");
        assertTrue(waitFor(() -> backend.requests.contains("GET /audio/91017101.wav") && !exoPlaying()));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertFalse(playerEvents.contains(PlayerAction.ON_PREPARED));
    }

    @Test
    public void failedStreamIsResolvedAgainOnceThenSkipped() throws Exception {
        prefs().saveRepeatState(RepeatState.REPEAT_ONE);
        MainActivity main = play("Anime Openings", "Blue Bird");
        String stream = "GET /media/soundcloud:tracks:91017101/progressive?client_id=sc-client-id";
        // What the player reports when its source fails, as an expired stream address does.
        ExoPlayer.OnErrorListener failed = (ExoPlayer.OnErrorListener) Host.field(Host.field(service, "mMediaPlayer"), "mErrorListener");
        failed.onError();
        // The first failure resolves the stream again, which makes two media requests and two
        // ON_START events, and keeps index 0.
        assertTrue(waitFor(() -> Collections.frequency(backend.requests, stream) == 2 && played(PlayerAction.ON_START) == 2));
        assertEquals(0, prefs().getCurrentSongIndex());
        // A second failure skips to the next song without another media request.
        failed.onError();
        assertTrue(waitFor(() -> prefs().getCurrentSongIndex() == 1 && "Silhouette".equals(playerTitle(main, R.id.normal_player))));
        assertEquals(2, Collections.frequency(backend.requests, stream));
    }

    @Test
    public void songTappedJustBeforeLeavingItsListStillPlays() throws Exception {
        MainActivity main = open("Anime Openings", "Blue Bird");
        // The list closes at once, before the tapped song's stream address comes.
        clickRow(list(main.findViewById(R.id.container_main)), "Blue Bird");
        // Leaving the list must not drop the pending request for the tapped song's stream.
        main.findViewById(R.id.btn_return).performClick();
        assertTrue(waitFor(() -> playerEvents.contains(PlayerAction.ON_PREPARED)));
        assertEquals("Blue Bird", playerTitle(main, R.id.normal_player));
        assertFalse(shows(main, "Silhouette"));
    }

    @Test
    public void sleepTimerPausesWhenDueShowsMinutesLeftAndCancels() throws Exception {
        prefs().saveRepeatState(RepeatState.REPEAT_ONE);
        MainActivity main = play("Anime Openings", "Blue Bird");
        // Paused first, so that the hour of clock time below passes without playback work.
        assertTrue(waitFor(() -> isShownPlaying(main)));
        int playing = played(PlayerAction.ON_PAUSE);
        main.findViewById(R.id.extra_player).findViewById(R.id.btn_play).performClick();
        assertTrue(waitFor(() -> played(PlayerAction.ON_PAUSE) == playing + 1));
        click(main, R.id.btn_alarm);
        AlertDialog timer = (AlertDialog) Host.shownDialog();
        // The timer seek bar counts minutes, so 30 sets a thirty-minute timer.
        Host.findView(timer.getWindow().getDecorView(), SeekBar.class).setProgress(30);
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Ten minutes pass: the timer counts them on the wall clock, which the host cannot move.
        View extra = main.findViewById(R.id.extra_player);
        // The remaining time is worked out from timeStartAlarm on the wall clock, which idleFor
        // does not move. The start is therefore pulled back 10 × 60 × 1000 = 600000 ms.
        Field started = ExtraPlayerView.class.getDeclaredField("timeStartAlarm");
        started.setAccessible(true);
        started.setLong(extra, started.getLong(extra) - 10 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        click(main, R.id.btn_alarm);
        AlertDialog reopened = (AlertDialog) Host.shownDialog();
        // 30 minutes set minus 10 passed leaves 20, which the reopened dialog shows.
        assertEquals(20, Host.findView(reopened.getWindow().getDecorView(), SeekBar.class).getProgress());
        // Confirming restarts a 20-minute timer. Nothing happens after 19 minutes, and the pause
        // comes at minute 20.
        reopened.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        int pauses = played(PlayerAction.ON_PAUSE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertEquals(pauses, played(PlayerAction.ON_PAUSE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(pauses + 1, played(PlayerAction.ON_PAUSE));

        // A fresh timer is started and then cancelled with the negative button. No pause follows
        // within 40 minutes, which shows the cancel took effect.
        click(main, R.id.btn_alarm);
        AlertDialog third = (AlertDialog) Host.shownDialog();
        third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        click(main, R.id.btn_alarm);
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        assertEquals(pauses + 1, played(PlayerAction.ON_PAUSE));
    }

    @Test
    public void shareSendsTitleAndLinkAndLogsAReturnedShare() throws Exception {
        MainActivity main = play("Anime Openings", "Blue Bird");
        click(main, R.id.btn_share);
        // Share starts an ACTION_SEND activity. Its text is the song title, a blank line, and then
        // a download link.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Blue Bird\n\nDownload app at: https://"));
        // A successful result from the share activity is logged under the "Answers" tag.
        shadowOf(main).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.startsWith("[V2] Share track success")));
    }
}
