/*
 * Drives an expanded now-playing panel: it inflates its layout, passes play, pause, skip, seek and
 * collapse taps to an ExtraPlayerListener, and lets the host push the song, play state and
 * position back in through setSong, setState and setPlayPosition. Artwork loads through Glide and
 * is blurred into the background, with the bundled app icon as the fallback. A flip card
 * alternates between the track artwork and an ad, driven by flipHandler once an ad loads, while
 * alarmHandler runs a sleep timer that asks the host to pause. Share and add-to-playlist act on
 * the last song set, and interstitial and rate prompts are paced by counters kept in shared
 * preferences.
 */
package com.zalvizo.animemusic.views.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.Utils;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.custom.PlayerButton;
import com.zalvizo.animemusic.views.custom.RepeatButton;
import com.zalvizo.animemusic.views.custom.ShuffleButton;
import com.zalvizo.animemusic.views.dialogs.AlarmTimerDialog;
import com.zalvizo.animemusic.views.dialogs.RateDialog;
import com.zalvizo.animemusic.views.dialogs.SelectPlaylistDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import es.dmoral.toasty.Toasty;

import java.util.Date;
import java.util.concurrent.Callable;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

/**
 * Only the two-argument constructor exists, so the view is built from a layout file; the share
 * button casts its context to BaseActivity, so the view must be hosted in one.
 */
public class ExtraPlayerView extends RelativeLayout {

    /**
     * Milliseconds the back side, which holds the ad card, stays up before the cycle flips back to
     * the track; see the flip listener in init.
     */
    public static final int TIME_SHOW_ADS = 25000;
    /**
     * Milliseconds the front side, the track artwork, stays up before flipping to the ad; also the
     * delay of the first flip once an ad has loaded.
     */
    public static final int TIME_SHOW_TRACK = 2500;

    /**
     * Request code passed with the share intent to startActivityForResult on the hosting activity.
     */
    public static final int REQUEST_CODE = 126;

    /**
     * Callbacks through which the transport controls and the sleep timer hand playback work to the
     * host; this class holds no player of its own.
     */
    public interface ExtraPlayerListener {
        void onCollapse();

        void onStart();

        void onPause();

        void onNext();

        void onPrevious();

        /**
         * Reports a finished drag; both values are whole seconds, as set on the bar by
         * setPlayPosition.
         */
        void onSeek(int progress, int max);
    }

    /**
     * May stay null; every call site checks it before use.
     */
    private ExtraPlayerListener listener;
    private Context context;
    /**
     * Returned by inflate with this view as root and attached, so it is this view itself; lookups
     * through it find the inflated children.
     */
    private View rootView;

    private ImageView imvBackground;
    private ImageView imvThumb;
    private TextView tvTitle;
    private EasyFlipView easyFlipView;

    private View btnClose;
    private PlayerButton btnStart;
    private View btnNext;
    private View btnPrev;
    private ImageButton btnAlarm;
    private View btnShare;
    private View btnAddToLibrary;

    private TextView tvPosition;
    private TextView tvDuration;
    private SeekBar seekBar;

    private ShuffleButton btnShuffle;
    private RepeatButton btnRepeat;

    /**
     * Song last passed to setSong; null until then, which share and add-to-playlist report with an
     * error toast.
     */
    private Song mSong;

    private ViewGroup viewAdsContainer;
    /**
     * Set once an ad of either kind has loaded; gates the background tap that flips the card, and
     * stays false if loading fails.
     */
    private boolean isAdsLoadDone = false;

    /**
     * True while the user drags the seek bar, so setPlayPosition leaves the bar and labels alone
     * until the drag ends.
     */
    private boolean isTrackingTouch = false;

    /**
     * Wall-clock milliseconds when the sleep timer was set; with timeAlarmMinute it gives the
     * minutes left shown when the dialog reopens.
     */
    private long timeStartAlarm = 0;
    private int timeAlarmMinute = 0;
    /**
     * Whether a sleep timer is pending on alarmHandler; the alarm button icon mirrors it.
     */
    private boolean isAlarmOn = false;

    public void setListener(ExtraPlayerListener listener) {
        this.listener = listener;
    }

    public ExtraPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout, binds the views, wires every control, then blurs the default background
     * and starts ad loading; runs once, from the constructor.
     */
    private void init(Context context) {
        this.context = context;
        rootView = inflate(context, R.layout.view_player_extra, this);

        imvBackground = rootView.findViewById(R.id.imv_background);
        imvThumb = rootView.findViewById(R.id.imv_thumb);
        tvTitle = rootView.findViewById(R.id.tv_title);
        easyFlipView = rootView.findViewById(R.id.layout_flip_view);

        btnClose = rootView.findViewById(R.id.btn_back);
        btnStart = rootView.findViewById(R.id.btn_play);
        btnNext = rootView.findViewById(R.id.btn_next);
        btnPrev = rootView.findViewById(R.id.btn_prev);
        btnAlarm = rootView.findViewById(R.id.btn_alarm);
        btnShare = rootView.findViewById(R.id.btn_share);
        btnAddToLibrary = rootView.findViewById(R.id.btn_add_library);

        tvPosition = rootView.findViewById(R.id.tv_position_time);
        tvDuration = rootView.findViewById(R.id.tv_duration_time);
        seekBar = rootView.findViewById(R.id.seek_bar);

        btnShuffle = rootView.findViewById(R.id.btn_shuffle);
        btnRepeat = rootView.findViewById(R.id.btn_repeat);

        // Tapping the card does not flip it; flips come from flipCallback, showAds, showImageTrack
        // or the background tap.
        easyFlipView.setFlipOnTouch(false);
        // Each completed flip schedules the next flip, so the cycle runs until the view leaves its
        // window. removeCallbacks comes first so that only one flip is ever pending.
        easyFlipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                // Front just shown: the track stays TIME_SHOW_TRACK (2.5 s) before flipping to the
                // ad; back just shown: the ad stays TIME_SHOW_ADS (25 s).
                if (newCurrentSide == EasyFlipView.FlipState.FRONT_SIDE) {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                } else {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_ADS);
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCollapse();
            }
        });
        // Reacts to the state the button reports when tapped: playing asks the host to pause,
        // stopped asks it to start; other states do nothing here, and the icon follows later
        // through setState.
        btnStart.setChangeSateListener(new PlayerButton.ChangeStateListener() {
            @Override
            public void onChangeState(PlayerState playerState) {
                if (playerState == PlayerState.PLAYER_PLAYING) {
                    if (listener != null)
                        listener.onPause();
                } else if (playerState == PlayerState.PLAYER_STOPPED) {
                    if (listener != null)
                        listener.onStart();
                }
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPrevious();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNext();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in whole seconds, in the units setPlayPosition gives the bar;
                // durationToString takes milliseconds.
                tvPosition.setText(Utils.durationToString(progress * 1000L));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent once, on release, not on every progress change during the drag.
                if (listener != null)
                    listener.onSeek(seekBar.getProgress(), seekBar.getMax());
                // Cleared after onSeek so the next setPlayPosition resumes driving the bar.
                isTrackingTouch = false;
            }
        });
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTimerDialog alarmTimerDialog = new AlarmTimerDialog(getContext());
                // Reopening with a timer running preloads the remaining minutes; e.g. a 30-minute
                // timer set 12.5 minutes ago gives delta 12 by integer division, so the dialog
                // shows 18.
                if (isAlarmOn) {
                    long currentTime = (new Date()).getTime();
                    long delta = (currentTime - timeStartAlarm) / (60 * 1000);
                    alarmTimerDialog.setAlarmMinute(timeAlarmMinute - (int) delta);
                }
                alarmTimerDialog.setListener(new AlarmTimerDialog.AlarmTimerListener() {
                    @Override
                    public void onCancel() {
                        // Cancel removes the pending pause and resets all timer state and the
                        // icon.
                        alarmHandler.removeCallbacks(alarmCallback);
                        timeAlarmMinute = 0;
                        timeStartAlarm = 0;
                        isAlarmOn = false;
                        btnAlarm.setImageResource(R.drawable.ic_alarm_add_24px);
                    }

                    @Override
                    public void onOk(int minute) {
                        // Replaces any earlier timer so only one pause is pending; e.g. 45 minutes
                        // posts a delay of 2,700,000 ms.
                        alarmHandler.removeCallbacks(alarmCallback);
                        alarmHandler.postDelayed(alarmCallback, minute * 60 * 1000);
                        timeAlarmMinute = minute;
                        timeStartAlarm = (new Date()).getTime();
                        isAlarmOn = true;
                        btnAlarm.setImageResource(R.drawable.ic_alarm_on_24px);

                        // Counts timer settings while ads are on; when the new count reaches the
                        // configured rate an interstitial shows and the count restarts. With a
                        // rate of 3, the third setting shows it and stores 0.
                        if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
                            int currentSetTimer = SharedPreferenceHelper.getInstance(getContext()).getTimerCounter();
                            Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
                            SharedPreferenceHelper.getInstance(getContext()).saveTimerCounter(currentSetTimer + 1);
                            if (currentSetTimer + 1 >= configs.getTimerAdsRate()) {
                                EventLog.intersOnSetTimers(getContext());
                                AdManager.getInstance(getContext()).showInterstitial();
                                SharedPreferenceHelper.getInstance(getContext()).saveTimerCounter(0);
                            }
                        }
                    }
                });
                alarmTimerDialog.show();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a song there is nothing to share, so only an error toast shows.
                if (mSong == null) {
                    Toasty.error(getContext(), "Error!", Toast.LENGTH_SHORT, true).show();
                } else {
                    EventLog.shareTrack(mSong.getId(), mSong.getTitle(), getContext());
                    // Plain-text body: the song title, a blank line, then a download line for the
                    // app's store page.
                    String shareBody = mSong.getTitle() + "\n\nDownload app at: https://play.google.com/store/apps/details?id=com.example.musicapp";
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    ((BaseActivity) getContext()).startActivityForResult(sharingIntent, REQUEST_CODE);
                }
            }
        });
        btnAddToLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPlaylistDialog selectPlaylistDialog = new SelectPlaylistDialog(getContext());
                selectPlaylistDialog.setListener(new SelectPlaylistDialog.DialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSelectPlaylist(Playlist playlist) {
                        if (mSong == null) {
                            Toasty.error(getContext(), "Error!", Toast.LENGTH_SHORT, true).show();
                        } else {
                            // The chosen playlist id is written onto the current song object
                            // before the insert, so the stored row belongs to that playlist.
                            mSong.setPlaylistId(playlist.getId());
                            DatabaseHelper helper = new DatabaseHelper(getContext());
                            helper.insertSong(mSong);
                            EventLog.favoriteTrack(mSong.getId(), mSong.getTitle(), getContext());
                            Toasty.success(getContext(), "Success!", Toast.LENGTH_SHORT, true).show();
                            // Tells EventBus subscribers that stored songs changed so their lists
                            // can refresh.
                            AppUpdateEvent event = new AppUpdateEvent();
                            event.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
                            EventBus.getDefault().post(event);

                            // Same counter pattern as the sleep timer, with its own counter and
                            // its own configured rate.
                            if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
                                int currentAddFavTimes = SharedPreferenceHelper.getInstance(getContext()).getAddFavoriteCounter();
                                Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
                                SharedPreferenceHelper.getInstance(getContext()).saveAddFavoriteCounter(currentAddFavTimes + 1);
                                if (currentAddFavTimes + 1 >= configs.getAdFavoriteAdsRate()) {
                                    EventLog.intersOnAddFavorite(getContext());
                                    AdManager.getInstance(getContext()).showInterstitial();
                                    SharedPreferenceHelper.getInstance(getContext()).saveAddFavoriteCounter(0);
                                }
                            }

                            // Rate prompt: the count rises on each add, and the dialog shows from
                            // the fourth add onward (count 4 > 3), only while the current time is
                            // past the stored show-at time and the app has been opened more than
                            // once. Any exception here is caught so the completed add still
                            // stands.
                            try {
                                int rateDialogFavCount = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogFavoriteCount();
                                long rateDialogShowAt = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogShowAt();
                                int totalOpen = SharedPreferenceHelper.getInstance(getContext()).getNumberOfAppOpen();
                                long currentTime = (new Date()).getTime();
                                boolean isReady = currentTime > rateDialogShowAt;

                                SharedPreferenceHelper.getInstance(getContext()).saveKeyRateDialogFavoriteCount(rateDialogFavCount + 1);
                                if (rateDialogFavCount + 1 > 3 && isReady && totalOpen > 1) {
                                    RateDialog rateDialog = new RateDialog(getContext());
                                    rateDialog.show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
                selectPlaylistDialog.show();
            }
        });

        // Manual flip, allowed only after an ad has loaded, so the back side is reached by tap
        // only once it has ad content.
        imvBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdsLoadDone)
                    easyFlipView.flipTheView();
            }
        });

        // The default blurred icon shows until setSong loads artwork.
        loadImage();

        viewAdsContainer = findViewById(R.id.ads_container);
        loadAds();
    }

    /**
     * Decodes the bundled app icon and blurs it, tinted with the main blur color, into the
     * background; setSong uses the same steps as its fallback.
     */
    public void loadImage(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_500);
        Blurry.with(getContext())
                .color(ContextCompat.getColor(getContext(), R.color.colorBluryMain))
                .from(bitmap)
                .into(imvBackground);
        imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Picks the ad form from stored configs: a hidden container when ads are off, a native ad when
     * the rect type is "native", otherwise a rect banner through AdManager. Both success paths
     * schedule the first flip if the front is showing and set isAdsLoadDone.
     */
    private void loadAds() {
        Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
        if (!SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
            viewAdsContainer.setVisibility(View.GONE);
            return;
        }
        final UnifiedNativeAdView nativeAdView = viewAdsContainer.findViewById(R.id.native_ad);
        final FrameLayout layoutBanner = viewAdsContainer.findViewById(R.id.banner_rect);

        // Configs and its rect type are read directly, so both must be non-null whenever ads are
        // on.
        if (configs.getAdRectType().equals("native")) {
            nativeAdView.setVisibility(VISIBLE);
            layoutBanner.setVisibility(GONE);

            // Native path: video ads request click-to-expand and custom controls, and the
            // AdChoices badge sits top right.
            AdLoader.Builder builder = new AdLoader.Builder(context, getContext().getString(R.string.admob_native_advanced_rect_unit_id));
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setClickToExpandRequested(true)
                    .setCustomControlsRequested(true)
                    .build();
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    inflateNativeExpand(nativeAdView, unifiedNativeAd);

                    // Starts the flip cycle: 2.5 s later the card flips to the ad, and the flip
                    // listener keeps it going from there.
                    if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE) {
                        flipHandler.removeCallbacks(flipCallback);
                        flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                    }

                    isAdsLoadDone = true;
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Failure is only logged; isAdsLoadDone stays false, so no flip cycle starts
                    // from this load.
                    Log.d("mylog", errorCode + "");
                }
            });

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            nativeAdView.setVisibility(GONE);
            layoutBanner.setVisibility(VISIBLE);

            // The callable runs when the banner is ready and does the same flip scheduling as the
            // native path.
            AdManager.getInstance(context).showRectBanner(layoutBanner, new Callable() {
                @Override
                public Object call() throws Exception {
                    if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE) {
                        flipHandler.removeCallbacks(flipCallback);
                        flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                    }
                    isAdsLoadDone = true;
                    return null;
                }
            });
        }
    }

    /**
     * Records the state and passes it to the play button so its icon matches the player.
     */
    public void setState(PlayerState state) {
        this.state = state;
        btnStart.setState(state);
    }

    /**
     * Starts stopped; changed only by setState.
     */
    private PlayerState state = PlayerState.PLAYER_STOPPED;

    /**
     * Shows the title at once and loads the artwork as a bitmap; song must be non-null since its
     * title is read directly.
     */
    public void setSong(Song song) {
        mSong = song;

        tvTitle.setText(mSong.getTitle());

        Glide.with(getContext()).load(mSong.getArtworkUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The artwork of a song that has since been replaced is dropped.
                if (song != mSong) return;
                // Blurring a large bitmap may run out of memory; then the bundled icon is blurred
                // instead, while the thumbnail still shows the loaded artwork.
                try {
                    Blurry.with(getContext())
                            .color(ContextCompat.getColor(getContext(), R.color.colorBluryMain))
                            .from(resource)
                            .into(imvBackground);
                    imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (OutOfMemoryError e) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_500);
                    Blurry.with(getContext())
                            .color(ContextCompat.getColor(getContext(), R.color.colorBluryMain))
                            .from(bitmap)
                            .into(imvBackground);
                    imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imvThumb.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // Same staleness check as on success.
                if (song != mSong) return;

                // On failure both the background and the thumbnail use the bundled icon.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_500);
                Blurry.with(getContext())
                        .color(ContextCompat.getColor(getContext(), R.color.colorBluryMain))
                        .from(bitmap)
                        .into(imvBackground);
                imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imvThumb.setImageBitmap(bitmap);
            }
        });

        // Control visibility is recomputed for each song from the stored player type.
        setPlayerType();
    }

    /**
     * Full controls only for PLAY_SONG; other types hide shuffle, repeat and add-to-library with
     * INVISIBLE, keeping their layout space, and lock the seek bar.
     */
    public void setPlayerType() {
        if (SharedPreferenceHelper.getInstance(getContext()).getPlayerType() == PlayerType.PLAY_SONG) {
            btnShuffle.setVisibility(VISIBLE);
            btnRepeat.setVisibility(VISIBLE);
            seekBar.setEnabled(true);
            btnAddToLibrary.setVisibility(VISIBLE);
        } else {
            btnShuffle.setVisibility(INVISIBLE);
            btnRepeat.setVisibility(INVISIBLE);
            seekBar.setEnabled(false);
            btnAddToLibrary.setVisibility(INVISIBLE);
        }
    }

    /**
     * Takes milliseconds; the labels get exact times, the bar whole seconds by rounding.
     */
    public void setPlayPosition(long currentPosition, long totalDuration) {
        // Skipped during a drag so playback updates do not pull the thumb from under the finger.
        if (isTrackingTouch) return;
        tvPosition.setText(Utils.durationToString(currentPosition));
        tvDuration.setText(Utils.durationToString(totalDuration));
        // E.g. 215,600 ms of 242,400 ms gives progress 216 of max 242. A changed progress also
        // fires onProgressChanged, which rewrites the position label from the rounded seconds
        // (216,000 ms).
        seekBar.setMax((int) Math.round(totalDuration / 1000.0));
        seekBar.setProgress((int) Math.round(currentPosition / 1000.0));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flip cycle ends with the view, so no pending flip keeps it and its activity.
        flipHandler.removeCallbacks(flipCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Both handlers are created on the thread that constructs the view, so their callbacks run on
     * that thread's looper.
     */
    private Handler flipHandler = new Handler();
    /**
     * Flips whichever side is showing; posted only through flipHandler.
     */
    private Runnable flipCallback = new Runnable() {
        @Override
        public void run() {
            easyFlipView.flipTheView();
        }
    };

    private Handler alarmHandler = new Handler();
    /**
     * Fires when the sleep timer ends: asks the host to pause, then clears the timer state and
     * restores the icon; with no listener set, nothing changes and the icon stays on.
     */
    private Runnable alarmCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onPause();
                timeAlarmMinute = 0;
                timeStartAlarm = 0;
                isAlarmOn = false;
                btnAlarm.setImageResource(R.drawable.ic_alarm_add_24px);
            }
        }
    };

    /**
     * Brings the track side forward if the ad is showing; the flip listener then schedules the
     * next flip.
     */
    public void showImageTrack() {
        if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE) {
            easyFlipView.flipTheView();
        }
    }

    /**
     * Shows the ad side if the track is showing; isAdsLoadDone is not consulted here, so this
     * works before any ad has loaded.
     */
    public void showAds() {
        if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE) {
            easyFlipView.flipTheView();
        }
    }

    /**
     * Static, so any layout whose root is a UnifiedNativeAdView can reuse it; the cast fails for
     * other views. Binds the text assets without media scaling, then sets the media content and
     * the icon.
     */
    public static void inflateNativeExpand(View nativeAdView, UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) nativeAdView;

        inflateBasic(unifiedNativeAdView, nativeAd, false);

        // The media and icon views are the ones inflateBasic registered from the layout, so either
        // may be null.
        if (unifiedNativeAdView.getMediaView() != null) {
            unifiedNativeAdView.getMediaView().setVisibility(View.VISIBLE);
            unifiedNativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        if (unifiedNativeAdView.getIconView() != null) {
            // An ad without an icon collapses the icon view with GONE rather than leaving a gap.
            if (nativeAd.getIcon() == null) {
                unifiedNativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }
    }

    /**
     * Registers each asset view found by id in the layout, skipping absent ones, fills it from the
     * ad, and binds the ad last with setNativeAd so all registered views are in place.
     */
    private static void inflateBasic(UnifiedNativeAdView unifiedNativeAdView, UnifiedNativeAd nativeAd, Boolean scaleMediaChildren) {
        TextView headlineView = unifiedNativeAdView.findViewById(R.id.native_ad_title);
        TextView bodyView = unifiedNativeAdView.findViewById(R.id.native_ad_body);
        Button ctaButton = unifiedNativeAdView.findViewById(R.id.native_ad_call_to_action);
        RoundedImageView iconView = unifiedNativeAdView.findViewById(R.id.native_icon_view);
        MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
        TextView priceView = unifiedNativeAdView.findViewById(R.id.ad_price);
        TextView storeView = unifiedNativeAdView.findViewById(R.id.ad_store);
        TextView advertiserView = unifiedNativeAdView.findViewById(R.id.ad_advertiser);

        if (headlineView != null) {
            unifiedNativeAdView.setHeadlineView(headlineView);
            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (bodyView != null) {
            unifiedNativeAdView.setBodyView(bodyView);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (ctaButton != null) {
            unifiedNativeAdView.setCallToActionView(ctaButton);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (iconView != null) {
            unifiedNativeAdView.setIconView(iconView);
        }

        // Optional assets hide with INVISIBLE when the ad lacks them, keeping the layout stable.
        if (priceView != null) {
            unifiedNativeAdView.setPriceView(priceView);
            if (nativeAd.getPrice() == null) {
                unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (storeView != null) {
            unifiedNativeAdView.setStoreView(storeView);
            if (nativeAd.getStore() == null) {
                unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (advertiserView != null) {
            unifiedNativeAdView.setAdvertiserView(advertiserView);
            if (nativeAd.getAdvertiser() == null) {
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        if (mediaView != null) {
            unifiedNativeAdView.setMediaView(mediaView);
            // When requested, each image the media view later adds is stretched FIT_XY with
            // adjusted bounds; inflateNativeExpand passes false, so its media is left as the SDK
            // sets it.
            if (scaleMediaChildren) {
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

            }
        }

        // Binds the ad to the view only after every asset view above has been registered.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

}
