/*
 * Runs background audio playback as a media browser service. A media session takes transport
 * controls and media buttons, picks the song from the playlist and index saved in shared
 * preferences, resolves a playable stream address and hands it to the player wrapper. Stream
 * addresses come from GeneratePresignedS3 when the config's isS3 flag is 1. Otherwise they come
 * from the song's second stream address, or from a track id parsed out of its first one, both
 * resolved through RequestService. Player callbacks drive the session playback state, the
 * foreground notification, EventBus PlayerEvent posts and a position update loop on a Handler that
 * ticks about once a second.
 */
package com.zalvizo.animemusic.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.asyncTask.GeneratePresignedS3;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.listeners.S3Listener;
import com.zalvizo.animemusic.models.PlayingListModel;
import com.zalvizo.animemusic.models.StreamModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.SCSong;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.PlayerEvent;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.Utils;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Implements AudioManager.OnAudioFocusChangeListener so the service itself can be passed to
 * requestAudioFocus and abandonAudioFocus as the focus listener. It also implements
 * MediaPlayer.OnCompletionListener through onCompletion(MediaPlayer).
 */
public class AudioPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Custom session command name. onCommand compares it ignoring case and only logs a match.
     */
    public final static String COMMAND_EXAMPLE = "command_example";

    /**
     * Created once in onCreate and released in onDestroy. Each new source is loaded into this same
     * instance through setMediaPlayUrl, the only place setDataSource is called.
     */
    private ExoPlayer mMediaPlayer;
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Switches between song and radio handling. Radio skips error recovery, pauses on completion,
     * plays its stream address without resolution and reports position as duration. onPlayFromUri
     * reloads it from preferences.
     */
    public PlayerType playerType = PlayerType.PLAY_SONG;
    /**
     * Song used for the notification, the session metadata and error recovery. It is set by
     * onPlayFromUri and the skip methods before its stream address is resolved, so it can name a
     * song whose source is not loaded yet.
     */
    private Song mPlayingSong;
    /** The song whose stream address was last resolved again after a playback error. */
    private Song mRefreshedSong;

    /**
     * Both locks are created on the first acquireWakeLock and reused after that. Each stays null
     * if its system service is unavailable.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    /**
     * The player is created before the session, because the session callbacks and the noisy
     * receiver call into mMediaPlayer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        initMediaSession();
        initNoisyReceiver();
    }

    /**
     * Pauses playback when audio output becomes noisy, with the session state, notification,
     * position updates and wake locks, as an audio focus loss does.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pauseMedia();
            }
        }
    };

    private void initNoisyReceiver() {
        //Handles headphones coming unplugged
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered once per service instance. The unregisterReceiver call in onDestroy must stay
        // paired with it.
        registerReceiver(mNoisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released, and the wake locks with it, before the session is
        // released. The receiver registered in onCreate has to be unregistered here.
        if (mMediaPlayer != null) {
            stopMedia();
            mMediaPlayer.release();
        }
        releaseWakeLock();
        // Passing this releases the focus requested in successfullyRetrievedAudioFocus, which uses
        // the same listener.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);

        unregisterReceiver(mNoisyReceiver);
        mMediaSessionCompat.release();
        // true also removes the notification posted by showPlayingNotification, not only the
        // foreground status.
        stopForeground(true);
        Timber.d("onDestroy");
        super.onDestroy();
    }

    /**
     * Keeps Wi-Fi in high-performance mode and the CPU awake while streaming. The isHeld checks
     * matter because these locks are reference counted by default: without them, repeated onPlay
     * calls would stack acquisitions that a single releaseWakeLock could not undo.
     */
    private void acquireWakeLock() {

        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null)
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "myWifiLock");
        }

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null)
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":myPowerLock");
        }

        if (wifiLock != null && (!wifiLock.isHeld()))
            wifiLock.acquire();
        if (wakeLock != null && (!wakeLock.isHeld()))
            wakeLock.acquire();
    }

    /**
     * Can be called repeatedly or before any acquire. The null and isHeld checks turn extra calls
     * into no-ops, and one call undoes one acquireWakeLock.
     */
    private void releaseWakeLock() {
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Wires three player callbacks. The prepared callback starts session playback, the error
     * callback re-resolves the stream address once per song and the completion callback applies
     * the repeat mode. Volume starts at 1.0, the same level a focus regain restores.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new ExoPlayer(getApplicationContext());
        mMediaPlayer.setOnPreparedListener(new ExoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(boolean opened) {
                // When opened is false, only the notification changes, to its stopped form.
                // Session state, events and the position loop are left as setMediaPlayUrl put
                // them.
                if (!opened) {
                    showPlayingNotification(PlayerState.PLAYER_STOPPED);
                    return;
                }
                Timber.d("Service mMediaPlayer = %s", "onPrepared");
                // If audio focus is refused, the player is paused where it is prepared, and the
                // session, notification and listeners are not told that playback started.
                if (!successfullyRetrievedAudioFocus()) {
                    mMediaPlayer.pause();
                    return;
                }
                // The session becomes active only once preparation succeeds with focus held. Until
                // then it keeps the paused state set by setMediaPlayUrl.
                mMediaSessionCompat.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                showPlayingNotification(PlayerState.PLAYER_PLAYING);
                PlayerEvent playerEvent = new PlayerEvent();
                playerEvent.setAction(PlayerEvent.PlayerAction.ON_PREPARED);
                EventBus.getDefault().post(playerEvent);
                // Removing any pending tick first keeps a single position loop running, because
                // startUpdatePosition reschedules itself.
                stopUpdatePosition();
                startUpdatePosition();

            }
        });

        mMediaPlayer.setOnErrorListener(new ExoPlayer.OnErrorListener() {
            @Override
            public void onError() {
                Timber.d("Service mMediaPlayer = %s", "setOnErrorListener");
                // Radio errors are only logged; no new address is resolved and nothing skips.
                if (playerType == PlayerType.PLAY_RADIO)
                    return;
                // With a connection available, a song that fails again after a fresh stream address
                // is treated as unplayable and playback moves on without looping at the end of the
                // list.
                if (Utils.isAvailableInternet(getBaseContext()) && mPlayingSong == mRefreshedSong) {
                    Toast.makeText(getBaseContext(), getString(R.string.error_cannot_play), Toast.LENGTH_SHORT).show();
                    skipToNext(false);
                    return;
                }
                // A first failure, such as an expired address, resolves a fresh stream address for
                // the same song instead of skipping it.
                if (mPlayingSong == null)
                    return;
                // Recording the song before the request means a second error on the same song,
                // while online, takes the skip branch above. Offline, that check is false, so each
                // error resolves the address again.
                mRefreshedSong = mPlayingSong;
                // isS3 equal to 1 selects a presigned address. Any other value uses the song's own
                // stream addresses.
                Configs config = SharedPreferenceHelper.getInstance(getApplicationContext()).getConfigs();
                if (config.getIsS3() == 1) {
                    new GeneratePresignedS3(Integer.toString(mPlayingSong.getId()), new S3Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd(URL url) {
                            // onEnd receives the presigned address and loads it. The empty onStart
                            // adds nothing.
                            setMediaPlayUrl(Uri.parse(url.toString()));
                        }
                    }).execute(getApplicationContext());
                } else {
                    // A non-empty second stream address is resolved straight into a playable
                    // address. A failure is only logged, and the player gets no new source.
                    if (mPlayingSong.getStreamUrlV2() != null && !mPlayingSong.getStreamUrlV2().equals("")) {
                        RequestService.getInstance(config.getSsl())
                                .getStreamUrlV2(mPlayingSong.getStreamUrlV2(), config.getScAccessToken(), new ApiCallback<StreamModel>() {
                                    @Override
                                    public void onSuccess(StreamModel streamModel) {
                                        Uri uri = Uri.parse(streamModel.getUrl());
                                        setMediaPlayUrl(uri);
                                    }

                                    @Override
                                    public void onError(NetworkError networkError) {
                                        Timber.i(networkError);
                                    }
                                });
                    } else {
                        // Pulls the numeric id out of a path such as /tracks/123/stream, giving
                        // 123. With no match the loop body never runs and no request is made. With
                        // several matches, each one starts its own resolution.
                        Pattern pattern = Pattern.compile("\\/tracks\\/(\\d+)\\/stream");
                        Matcher matcher = pattern.matcher(mPlayingSong.getStreamUrl());
                        while (matcher.find()) {
                            String trackId = matcher.group(1);
                            if (trackId != null && !trackId.equals("")) {
                                // The parsed id goes at the end of the track resolve endpoint, so
                                // id 123 ends the address with tracks:123.
                                String url = "https://api-v2.soundcloud.com/tracks/soundcloud:tracks:" + trackId;
                                RequestService.getInstance(config.getSsl())
                                        .resolveTrack(url, config.getScAccessToken(), new ApiCallback<SCSong>() {
                                            @Override
                                            public void onSuccess(SCSong scSong) {
                                                String streamUrl = "";
                                                try {
                                                    // Takes the transcoding at index 1. If media, the
                                                    // list or that index is missing, the exception is
                                                    // swallowed and getStreamUrlV2 is called with the
                                                    // empty string.
                                                    streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                                                } catch (Exception ignore) {
                                                }
                                                RequestService.getInstance(config.getSsl())
                                                        .getStreamUrlV2(streamUrl, config.getScAccessToken(), new ApiCallback<StreamModel>() {
                                                            @Override
                                                            public void onSuccess(StreamModel streamModel) {
                                                                Uri uri = Uri.parse(streamModel.getUrl());
                                                                setMediaPlayUrl(uri);
                                                            }

                                                            @Override
                                                            public void onError(NetworkError networkError) {
                                                                Timber.i(networkError);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onError(NetworkError networkError) {
                                                Timber.i(networkError);
                                            }
                                        });
                            }
                        }
                    }

                }
            }

        });

        mMediaPlayer.setOnCompletionListener(new ExoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Timber.d("Service mMediaPlayer = %s", "setOnCompletionListener");
                // A finished radio stream is reported as paused: listeners, session, notification
                // and the position loop are all updated, and no next entry is loaded.
                if (playerType == PlayerType.PLAY_RADIO) {
                    PlayerEvent playerEvent = new PlayerEvent();
                    playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
                    EventBus.getDefault().post(playerEvent);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    showPlayingNotification(PlayerState.PLAYER_STOPPED);
                    stopUpdatePosition();
                    return;
                }
                // The repeat state is read at each completion, so a change made during a song
                // applies when that song ends. REPEAT_OFF uses the non-looping pick and REPEAT_ALL
                // the looping one.
                switch (SharedPreferenceHelper.getInstance(getBaseContext()).getRepeatState()) {
                    case REPEAT_OFF:
                        skipToNext(false);
                        break;
                    case REPEAT_ALL:
                        skipToNext(true);
                        break;
                    case REPEAT_ONE:
                        // REPEAT_ONE rewinds and restarts the source already loaded. It does not
                        // resolve the address again or update session state, notification or
                        // events.
                        seekTo(0);
                        playMedia();
                        break;
                    default:
                        break;
                }
            }
        });

        mMediaPlayer.setVolume(1.0f);
    }

    /**
     * Starts the player only when it is not playing. It updates no session state, notification,
     * position loop or event.
     */
    private void playMedia() {
        if (mMediaPlayer == null)
            return;
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Unlike pauseMedia, this stops the player, ends the position loop and posts ON_PAUSE, but
     * leaves session state, notification and wake locks untouched. It acts only while playing.
     */
    private void stopMedia() {
        if (mMediaPlayer == null)
            return;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            stopUpdatePosition();
            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(playerEvent);
        }
    }

    /**
     * All of this runs only while playing, so a pause while paused does not resend the state or
     * the event. The wake locks are released with it.
     */
    private void pauseMedia() {
        if (mMediaPlayer == null)
            return;
        if (mMediaPlayer.isPlaying()) {
            releaseWakeLock();
            mMediaPlayer.pause();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showPlayingNotification(PlayerState.PLAYER_STOPPED);
            stopUpdatePosition();
            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(playerEvent);
        }
    }

    /**
     * Rebuilds the playlist position from preferences, picks a song, saves the resulting index and
     * resolves the chosen song's stream. With shuffle off, isRepeatAll selects getNextSongWithLoop
     * over getNextSong. With shuffle on, getRandomSong is used whatever isRepeatAll is.
     */
    private void skipToNext(boolean isRepeatAll) {
        ShuffleState state = SharedPreferenceHelper.getInstance(getApplicationContext()).getShuffleState();
        PlayingListModel playingListModel = new PlayingListModel();
        playingListModel.setPlayingSongs(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist());
        playingListModel.setCurrentPlaying(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());
        Song nextSong;
        if (state == ShuffleState.SHUFFLE_OFF) {
            if (!isRepeatAll)
                nextSong = playingListModel.getNextSong();
            else nextSong = playingListModel.getNextSongWithLoop();
        } else {
            nextSong = playingListModel.getRandomSong();
        }
        // Saved from the model after the pick, so the stored index follows getCurrentPlaying even
        // when nextSong is null.
        SharedPreferenceHelper.getInstance(getBaseContext()).saveCurrentSongIndex(playingListModel.getCurrentPlaying());
        // At the end of the list the current song stays, so the stopped player still shows it.
        if (nextSong != null) {
            mPlayingSong = nextSong;
            Configs config = SharedPreferenceHelper.getInstance(getApplicationContext()).getConfigs();
            // Song entries go through address resolution. Radio entries load their stream address
            // as it is, in the else branch below.
            if (playerType == PlayerType.PLAY_SONG) {
                // Uses the same three sources as the error handler: a presigned address, the
                // second stream address, or a track id parsed from the first address. Each source
                // ends in setMediaPlayUrl when its requests succeed.
                if (config.getIsS3() == 1) {
                    new GeneratePresignedS3(Integer.toString(mPlayingSong.getId()), new S3Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd(URL url) {
                            setMediaPlayUrl(Uri.parse(url.toString()));
                        }
                    }).execute(getApplicationContext());
                } else {
                    if (nextSong.getStreamUrlV2() != null && !nextSong.getStreamUrlV2().equals("")) {
                        RequestService.getInstance(config.getSsl())
                                .getStreamUrlV2(nextSong.getStreamUrlV2(), config.getScAccessToken(), new ApiCallback<StreamModel>() {
                                    @Override
                                    public void onSuccess(StreamModel streamModel) {
                                        Uri uri = Uri.parse(streamModel.getUrl());
                                        setMediaPlayUrl(uri);
                                    }

                                    @Override
                                    public void onError(NetworkError networkError) {
                                        Timber.i(networkError);
                                    }
                                });
                    } else {
                        Pattern pattern = Pattern.compile("\\/tracks\\/(\\d+)\\/stream");
                        Matcher matcher = pattern.matcher(nextSong.getStreamUrl());
                        while (matcher.find()) {
                            String trackId = matcher.group(1);
                            if (trackId != null && !trackId.equals("")) {
                                String url = "https://api-v2.soundcloud.com/tracks/soundcloud:tracks:" + trackId;
                                RequestService.getInstance(config.getSsl())
                                        .resolveTrack(url, config.getScAccessToken(), new ApiCallback<SCSong>() {
                                            @Override
                                            public void onSuccess(SCSong scSong) {
                                                String streamUrl = "";
                                                try {
                                                    streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                                                } catch (Exception ignore) {
                                                }
                                                RequestService.getInstance(config.getSsl())
                                                        .getStreamUrlV2(streamUrl, config.getScAccessToken(), new ApiCallback<StreamModel>() {
                                                            @Override
                                                            public void onSuccess(StreamModel streamModel) {
                                                                Uri uri = Uri.parse(streamModel.getUrl());
                                                                setMediaPlayUrl(uri);
                                                            }

                                                            @Override
                                                            public void onError(NetworkError networkError) {
                                                                Timber.i(networkError);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onError(NetworkError networkError) {
                                                Timber.i(networkError);
                                            }
                                        });
                            }
                        }
                    }
                }
            } else {
                setMediaPlayUrl(Uri.parse(nextSong.getStreamUrl()));
            }
        } else {
            // No next entry: rewind and pause, with the session, notification and wake locks.
            // pauseMedia only acts while playing, so a paused player just stays rewound.
            seekTo(0);
            pauseMedia();
        }
    }

    /**
     * Mirrors skipToNext, moving backwards, with getPreviousSong and getPreviousSongWithLoop. At
     * the list start it rewinds and calls stopMedia instead of pauseMedia, so session state,
     * notification and wake locks keep their values.
     */
    private void skipToPrevious(boolean isRepeatAll) {
        ShuffleState state = SharedPreferenceHelper.getInstance(getApplicationContext()).getShuffleState();
        PlayingListModel playingListModel = new PlayingListModel();
        playingListModel.setPlayingSongs(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist());
        playingListModel.setCurrentPlaying(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());
        Song previousSong;
        if (state == ShuffleState.SHUFFLE_OFF) {
            if (!isRepeatAll)
                previousSong = playingListModel.getPreviousSong();
            else previousSong = playingListModel.getPreviousSongWithLoop();
        } else {
            previousSong = playingListModel.getRandomSong();
        }
        SharedPreferenceHelper.getInstance(getBaseContext()).saveCurrentSongIndex(playingListModel.getCurrentPlaying());
        // Assigned before the null check, so when no previous song exists mPlayingSong becomes
        // null. Later notifications and metadata then return early.
        mPlayingSong = previousSong;
        if (previousSong != null) {
            Configs config = SharedPreferenceHelper.getInstance(getApplicationContext()).getConfigs();
            if (playerType == PlayerType.PLAY_SONG) {
                if (config.getIsS3() == 1) {
                    new GeneratePresignedS3(Integer.toString(mPlayingSong.getId()), new S3Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd(URL url) {
                            setMediaPlayUrl(Uri.parse(url.toString()));
                        }
                    }).execute(getApplicationContext());
                } else {
                    if (previousSong.getStreamUrlV2() != null && !previousSong.getStreamUrlV2().equals("")) {
                        RequestService.getInstance(config.getSsl())
                                .getStreamUrlV2(previousSong.getStreamUrlV2(), config.getScAccessToken(), new ApiCallback<StreamModel>() {
                                    @Override
                                    public void onSuccess(StreamModel streamModel) {
                                        Uri uri = Uri.parse(streamModel.getUrl());
                                        setMediaPlayUrl(uri);
                                    }

                                    @Override
                                    public void onError(NetworkError networkError) {
                                    }
                                });
                    } else {
                        Pattern pattern = Pattern.compile("\\/tracks\\/(\\d+)\\/stream");
                        Matcher matcher = pattern.matcher(previousSong.getStreamUrl());
                        while (matcher.find()) {
                            String trackId = matcher.group(1);
                            if (trackId != null && !trackId.equals("")) {
                                String url = "https://api-v2.soundcloud.com/tracks/soundcloud:tracks:" + trackId;
                                RequestService.getInstance(config.getSsl())
                                        .resolveTrack(url, config.getScAccessToken(), new ApiCallback<SCSong>() {
                                            @Override
                                            public void onSuccess(SCSong scSong) {
                                                String streamUrl = "";
                                                try {
                                                    streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                                                } catch (Exception ignore) {
                                                }
                                                RequestService.getInstance(config.getSsl())
                                                        .getStreamUrlV2(streamUrl, config.getScAccessToken(), new ApiCallback<StreamModel>() {
                                                            @Override
                                                            public void onSuccess(StreamModel streamModel) {
                                                                Uri uri = Uri.parse(streamModel.getUrl());
                                                                setMediaPlayUrl(uri);
                                                            }

                                                            @Override
                                                            public void onError(NetworkError networkError) {
                                                                Timber.i(networkError);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onError(NetworkError networkError) {
                                                Timber.i(networkError);
                                            }
                                        });
                            }
                        }
                    }
                }
            } else {
                setMediaPlayUrl(Uri.parse(previousSong.getStreamUrl()));
            }
        } else {
            // stopMedia posts ON_PAUSE only if the player was playing.
            seekTo(0);
            stopMedia();
        }
    }

    /**
     * Takes a millisecond position, e.g. 90000 for 1:30, and narrows the long to int for the
     * wrapper.
     */
    private void seekTo(long position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    /**
     * Builds a media notification with previous, play or pause, and next actions, then posts it
     * once the artwork load ends. PLAYER_PLAYING and PLAYER_PREPARING keep the service in the
     * foreground. PLAYER_STOPPED posts the notification and then leaves the foreground while
     * keeping it, so it is not ongoing and can be dismissed.
     */
    private void showPlayingNotification(PlayerState playerState) {
        final NotificationCompat.Builder builder = MediaStyleHelper.from(getApplicationContext(), mMediaSessionCompat, mPlayingSong);
        // When MediaStyleHelper gives no builder, nothing is posted and foreground status stays as
        // it was.
        if(builder == null)
            return;

        builder.addAction(
                new NotificationCompat.Action(
                        R.drawable.ic_skip_previous_red_24px,
                        "Previous",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

        // The middle button sends ACTION_PLAY_PAUSE in every state. The session then calls onPlay
        // or onPause according to the playback state set by setMediaPlaybackState.
        if (playerState == PlayerState.PLAYER_PLAYING) {
            builder.addAction(
                    new NotificationCompat.Action(
                            R.drawable.ic_pause_red_24px,
                            "Pause",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            builder.setOngoing(true);
        } else if (playerState == PlayerState.PLAYER_STOPPED) {
            builder.addAction(
                    new NotificationCompat.Action(
                            R.drawable.ic_play_arrow_red_24px,
                            "Play",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            builder.setOngoing(false);
        } else if (playerState == PlayerState.PLAYER_PREPARING) {
            builder.addAction(
                    new NotificationCompat.Action(
                            R.drawable.ic_pause_red_24px,
                            "Play",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            builder.setOngoing(false);
        }

        builder.addAction(
                new NotificationCompat.Action(
                        R.drawable.ic_skip_next_red_24px,
                        "Next",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

        // Indices 0, 1 and 2 are previous, play or pause, and next, in the order they were added,
        // so all three show in the compact view.
        builder.setStyle(
                new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession(mMediaSessionCompat.getSessionToken()));

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for bringing
        // MainActivity forward.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Without a song, the built notification is dropped and nothing is posted.
        if (mPlayingSong == null)
            return;
        // The notification is posted only from these two callbacks, so it appears after the
        // artwork loads or fails. This is why the builder is final and captured.
        Glide.with(getBaseContext())
                .load(mPlayingSong.getArtworkUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setLargeIcon(bitmap);
                        if (playerState == PlayerState.PLAYER_PLAYING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        } else if (playerState == PlayerState.PLAYER_STOPPED) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                            // startForeground then stopForeground(false) updates the shown
                            // notification and ends foreground status without removing it.
                            stopForeground(false);
                        } else if (playerState == PlayerState.PLAYER_PREPARING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        if (playerState == PlayerState.PLAYER_PLAYING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        } else if (playerState == PlayerState.PLAYER_STOPPED) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                            stopForeground(false);
                        } else if (playerState == PlayerState.PLAYER_PREPARING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        }
                    }
                });
    }

    /**
     * Creates the session with MediaButtonReceiver as its button target and routes its callbacks
     * to mMediaSessionCallback. The token is published through setSessionToken, which lets
     * MediaBrowserCompat clients that onGetRoot accepts connect to the session.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        mMediaSessionCompat.setMediaButtonReceiver(pendingIntent);
        setSessionToken(mMediaSessionCompat.getSessionToken());
    }

    /**
     * Turns transport controls, media buttons and notification actions into player actions,
     * session state updates and PlayerEvent posts.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            Timber.d("Service MediaSessionCompat = %s", "onPlay");
            if (!successfullyRetrievedAudioFocus()) {
                return;
            }
            acquireWakeLock();
            // Radio loads its stream again through setMediaPlayUrl instead of resuming. The
            // session is marked playing later, in onPrepared.
            if (playerType == PlayerType.PLAY_RADIO) {
                if (mPlayingSong == null || !Utils.isAvailableInternet(getBaseContext())) {
                    Toast.makeText(getBaseContext(), "Please check your Internet connection!", Toast.LENGTH_LONG).show();
                    PlayerEvent playerEvent = new PlayerEvent();
                    playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
                    EventBus.getDefault().post(playerEvent);
                    return;
                }
                setMediaPlayUrl(Uri.parse(mPlayingSong.getStreamUrl()));
                return;
            }

            mMediaSessionCompat.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showPlayingNotification(PlayerState.PLAYER_PLAYING);
            mMediaPlayer.start();
            stopUpdatePosition();
            startUpdatePosition();
            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PLAY);
            EventBus.getDefault().post(playerEvent);
        }

        @Override
        public void onPause() {
            super.onPause();
            Timber.d("Service MediaSessionCompat = %s", "onPause");
            releaseWakeLock();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showPlayingNotification(PlayerState.PLAYER_STOPPED);
            stopUpdatePosition();
            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(playerEvent);

        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
            playerType = SharedPreferenceHelper.getInstance(getBaseContext()).getPlayerType();
            Timber.d("Service MediaSessionCompat = %s", "onPlayFromUri");
            mPlayingSong = SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist().get(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());
            setMediaPlayUrl(uri);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            if (COMMAND_EXAMPLE.equalsIgnoreCase(command)) {
                Timber.d("Service MediaSessionCompat = %s", "onCommand");
            }
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
            Timber.d("Service MediaSessionCompat = %s", "onSeekTo");
            seekTo(position);

        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Timber.d("Service MediaSessionCompat = %s", "onSkipToNext");
            skipToNext(true);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Timber.d("Service MediaSessionCompat = %s", "onSkipToPrevious");
            skipToPrevious(true);
        }
    };

    /**
     * Loads a new source and starts preparation. It posts ON_START, shows the preparing
     * notification and marks the session paused until onPrepared reports playing. mPlayingSong
     * must already name the new song, because the metadata and the notification are built from it.
     * Every address resolution path ends here.
     */
    private void setMediaPlayUrl(Uri uri) {
        mMediaPlayer.setDataSource(uri);
        mMediaPlayer.prepareAsync();
        mMediaPlayer.start();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setAction(PlayerEvent.PlayerAction.ON_START);
        EventBus.getDefault().post(playerEvent);
        showPlayingNotification(PlayerState.PLAYER_PREPARING);
        initMediaSessionMetadata();
        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * The playing state offers pause, and any other state offers play; both offer the toggle and
     * the skips. The position is left unknown with speed 0, so controllers get no progress from
     * the session, only listeners of the PlayerEvent updates.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        }
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Sets the title from the song, uses the app name as subtitle and artist, and fixes the track
     * at 1 of 1. setMetadata runs only in onResourceReady, so the session gets the new metadata
     * once the artwork bitmap is ready.
     */
    private void initMediaSessionMetadata() {
        if (mPlayingSong == null)
            return;
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mPlayingSong.getTitle());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getString(R.string.app_name));
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mPlayingSong.getTitle());

        Glide.with(getBaseContext())
                .load(mPlayingSong.getArtworkUrl())
                .asBitmap()
                .error(R.drawable.ic_app_500)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A failing putBitmap is logged, and the metadata is still set, without
                        // the art keys that failed.
                        try {
                            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, resource);
                            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        mMediaSessionCompat.setMetadata(metadataBuilder.build());
                    }
                });
    }

    /**
     * Requests permanent music focus with this service as the listener. A missing AudioManager, or
     * any result other than granted, counts as failure.
     */
    private boolean successfullyRetrievedAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return false;
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Only this app's own package gets a root. Any other client gets null, which refuses its
        // connection.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mMediaPlayer != null)
                    mMediaPlayer.setVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                pauseMedia();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer != null)
                    mMediaPlayer.setVolume(0.3f);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    /**
     * Created with the thread that constructs the service, so position ticks run on that thread's
     * looper, the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Each run calls startUpdatePosition, which posts this runnable again, forming the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startUpdatePosition();
        }
    };

    /**
     * Posts the position and duration, then schedules the next tick, until stopUpdatePosition
     * removes it. While the player is not playing, it posts nothing and keeps checking every 1000
     * ms.
     */
    private void startUpdatePosition() {
        long delayPeriod = 1000;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                long position = mMediaPlayer.getCurrentPosition();
                // For radio the current position is sent as the duration, so both values are
                // equal.
                long duration = (playerType == PlayerType.PLAY_SONG) ? mMediaPlayer.getDuration() : position;
                PlayerEvent playerEvent = new PlayerEvent();
                playerEvent.setAction(PlayerEvent.PlayerAction.UPDATE_POSITION);
                playerEvent.setPosition(position);
                playerEvent.setDuration(duration);
                EventBus.getDefault().post(playerEvent);
                // Aligns ticks to whole seconds of play: at 12340 ms the next tick comes in 1000 -
                // 340 = 660 ms.
                delayPeriod = 1000 - (mMediaPlayer.getCurrentPosition() % 1000);
            }
        } catch (Exception ignored) {
        }
        // Runs even after an exception from the player, using the default 1000 ms delay, so the
        // loop continues until stopUpdatePosition.
        handler.postDelayed(runnable, delayPeriod);
    }

    private void stopUpdatePosition() {
        // Removes the pending tick, which ends the loop, because only a running tick schedules the
        // next one.
        handler.removeCallbacks(runnable);
    }
}
