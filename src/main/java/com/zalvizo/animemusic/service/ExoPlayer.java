/*
 * Wraps an ExoPlayer SimpleExoPlayer behind a small play/pause/seek API with three callback
 * listeners. The usual call order is: set the listeners, call setDataSource with a Uri, call
 * prepareAsync, then call start. setDataSource releases the current player, builds a fresh one and
 * attaches an event listener. That listener turns player state changes and errors into calls on
 * whichever callbacks are registered when each event fires. Every control and getter method acts
 * on the player instance held at that moment.
 */
package com.zalvizo.animemusic.service;

import android.content.Context;
import android.net.Uri;

import com.zalvizo.animemusic.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayer {
    private Context context;
    /**
     * Replaced by each setDataSource call, so a reference taken from an earlier call points at a
     * released player.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Built by setDataSource and consumed by prepareAsync; it stays null until setDataSource has
     * run once.
     */
    private ProgressiveMediaSource source;

    private OnPreparedListener mPreparedListener;
    private OnErrorListener mErrorListener;
    private OnCompletionListener mCompletionListener;

    private ExoPlayer() {
    }

    /**
     * Builds a player at once, so the controls and getters work before any source is set; the
     * first setDataSource releases this instance.
     */
    public ExoPlayer(Context context) {
        this.context = context;
        //4. Create ExoPlayer
        this.exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).build();
    }

    /**
     * The flag is the player's play-when-ready value at the time it became ready, so it is true
     * only when start was called first.
     */
    public interface OnPreparedListener {
        void onPrepared(boolean isPlaying);
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.mPreparedListener = preparedListener;
    }

    public interface OnErrorListener {
        void onError();
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    /**
     * Reports the play-when-ready flag rather than actual output, so this is true right after
     * start even while the player is still buffering.
     */
    public boolean isPlaying() {
        if (this.exoPlayer != null) {
            return this.exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    /**
     * The player's millisecond position is a long and is narrowed to int here.
     */
    public int getCurrentPosition() {
        if (this.exoPlayer != null) {
            return (int) exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (this.exoPlayer != null) {
            return (int) exoPlayer.getDuration();
        }
        return 0;
    }

    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Only clears play-when-ready, exactly as pause does, so the position and the loaded media are
     * kept.
     */
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Frees the player's resources; setDataSource builds a new instance afterwards.
     */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    public void setVolume(float v) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(v);
        }
    }

    public void seekTo(long n) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(n);
        }
    }

    public void setDataSource(Uri uri) {
        if (exoPlayer != null) {
            // The old player is released before being replaced so its decoders and its event
            // listener stop.
            exoPlayer.release();
        }

        //1. Create a default TrackSelector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        //4. Create ExoPlayer
        this.exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        //2. Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(
                        context, context.getString(R.string.app_name)));

        //3. This is the MediaSource representing the media to be played.
        this.source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // BUFFERING and IDLE are ignored; only ENDED and READY reach the caller's
                // callbacks.
                switch (playbackState) {

                    case Player.STATE_BUFFERING:
                    case Player.STATE_IDLE:
                        break;

                    case Player.STATE_ENDED:
                        mCompletionListener.onCompletion();
                        break;

                    case Player.STATE_READY:
                        // The event repeats whenever play-when-ready changes while the player is
                        // ready, so pause() produces READY with false and onPrepared(false) is
                        // called again.
                        mPreparedListener.onPrepared(playWhenReady);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                mErrorListener.onError();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Needs a prior setDataSource to supply the source; loading runs in the background, and the
     * READY event reports completion through onPrepared.
     */
    public void prepareAsync() {
        exoPlayer.prepare(source);
    }
}
