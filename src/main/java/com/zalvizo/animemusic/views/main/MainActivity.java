/*
 * Hosts one list screen at a time in container_main and keeps the mini and full players in step
 * with the playback service. Tab clicks and search go through showScreen, which empties the back
 * stack before replacing the screen. The service is reached through a MediaBrowserCompat whose
 * connection installs the activity's MediaControllerCompat; PlayerControls sends both players'
 * buttons through it. PlayerEvents received on the main thread refresh the shown song, play state
 * and position, reading the song from the saved playlist and index.
 */
package com.zalvizo.animemusic.views.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.PlayerEvent;
import com.zalvizo.animemusic.service.AudioPlayerService;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.best.BestFragment;
import com.zalvizo.animemusic.views.featured.FeaturedFragment;
import com.zalvizo.animemusic.views.player.ExtraPlayerView;
import com.zalvizo.animemusic.views.player.NormalPlayerView;
import com.zalvizo.animemusic.views.playlist.OfflinePlaylistFragment;
import com.zalvizo.animemusic.views.songs.SongsFragment;
import com.zalvizo.animemusic.views.station.StationFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a toolbar, a tab for each list screen, a search box, the shown screen, and the
 * mini and full players. It connects to AudioPlayerService and sets the MediaControllerCompat the
 * screens play through; PlayerEvents from the service update both players.
 */
public class MainActivity extends BaseActivity {

    private Toolbar toolbar;
    private NormalPlayerView normalPlayer;
    private ExtraPlayerView extraPlayer;
    /**
     * Created and connected in initData, disconnected in onDestroy.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Created on first request and kept for the activity's life, so a preloaded ad carries over
     * between screens.
     */
    private NativeBannersAdmobRepo nativeBannersAdmobRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The track extra is only logged as a notification click here; nothing else in this
        // activity reads it.
        if (getIntent().hasExtra(Constant.KEY_INTENT_TRACK)) {
            EventLog.clickNotification(this);
        }
        // initView must run first because initData uses the player views it looks up.
        initView();
        initData();
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        normalPlayer = findViewById(R.id.normal_player);
        extraPlayer = findViewById(R.id.extra_player);

        Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
        TextView tabFeatured = findViewById(R.id.tab_featured);
        TextView tabGenres = findViewById(R.id.tab_genres);
        // With no saved Configs the two tabs keep the text and visibility from the layout.
        if (configs != null) {
            setTabName(tabFeatured, configs.getFeaturedPlaylistName());
            setTabName(tabGenres, configs.getNonFeaturedPlaylistName());
            // Only the value 1 shows the genres tab; any other value hides it.
            tabGenres.setVisibility(configs.getIsNonFeaturedPlaylistShow() == 1 ? View.VISIBLE : View.GONE);
        }
        tabFeatured.setOnClickListener(v -> showScreen(FeaturedFragment.newInstance(PlaylistType.PLAYLIST_FEATURE.getValue())));
        tabGenres.setOnClickListener(v -> showScreen(FeaturedFragment.newInstance(PlaylistType.PLAYLIST_GENRES.getValue())));
        findViewById(R.id.tab_ranking).setOnClickListener(v -> showScreen(BestFragment.newInstance(PlaylistType.PLAYLIST_BEST.getValue())));
        findViewById(R.id.tab_new).setOnClickListener(v -> showScreen(BestFragment.newInstance(PlaylistType.PLAYLIST_NEW_SONG.getValue())));
        findViewById(R.id.tab_radio).setOnClickListener(v -> {
            StationFragment fragment = new StationFragment();
            // The station screen gets showHome as its callback, so it can return to the featured
            // list.
            fragment.setListener(this::showHome);
            showScreen(fragment);
        });
        findViewById(R.id.tab_my_playlists).setOnClickListener(v -> showScreen(new OfflinePlaylistFragment()));

        EditText edtSearch = findViewById(R.id.edt_search);
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            String keyword = v.getText().toString().trim();
            // Either the keyboard's search action or a hardware Enter key-down counts; the key-up
            // of the same press is ignored, so one press searches once.
            boolean isSubmit = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
            if (!isSubmit || keyword.isEmpty()) {
                // Returning false leaves the event to the default handling, including for an empty
                // keyword.
                return false;
            }
            search(keyword);
            return true;
        });

        // One PlayerControls instance serves both players, so both send the same commands.
        PlayerControls controls = new PlayerControls();
        normalPlayer.setListener(controls);
        extraPlayer.setListener(controls);
        normalPlayer.setOnClickListener(v -> expandExtraPlayer());
    }

    @Override
    public void initData() {
        // A fragment already in the container, such as one restored after recreation, is kept
        // instead of being replaced by home.
        if (getSupportFragmentManager().findFragmentById(R.id.container_main) == null) {
            showHome();
        }
        Song song = getCurrentSong();
        // The mini player is given the song even when it is null, while the full player keeps its
        // current song in that case.
        normalPlayer.setSong(song);
        if (song != null) {
            extraPlayer.setSong(song);
        }
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, AudioPlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        // Until this runs no controller is set, so every PlayerControls button
                        // does nothing.
                        MediaControllerCompat.setMediaController(MainActivity.this,
                                new MediaControllerCompat(MainActivity.this, mediaBrowser.getSessionToken()));
                    }
                }, null);
        mediaBrowser.connect();
    }

    @Override
    protected void onDestroy() {
        // Disconnecting here pairs with the connect in initData.
        mediaBrowser.disconnect();
        super.onDestroy();
    }

    private void setTabName(TextView tab, String name) {
        // A null or empty name keeps the label from the layout.
        if (name != null && !name.isEmpty()) {
            tab.setText(name);
        }
    }

    private void showHome() {
        showScreen(FeaturedFragment.newInstance(PlaylistType.PLAYLIST_FEATURE.getValue()));
    }

    /**
     * Shows a list screen in place of the current one, closing any screen opened over it.
     */
    private void showScreen(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping with a null name and the inclusive flag clears every entry, so screens added
        // over the current one are removed too.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitNow attaches the fragment before returning, so search() can call into it right
        // after showScreen.
        manager.beginTransaction().replace(R.id.container_main, fragment).commitNow();
        changeTitleToolbar(getString(R.string.app_name));
    }

    private void search(String keyword) {
        EventLog.searchTrack(keyword, this);
        SongsFragment fragment = SongsFragment.newInstance(PlaylistType.PLAYLIST_SONG_SEARCH);
        fragment.setListener(this::showHome);
        showScreen(fragment);
        // The keyword is passed after the fragment is shown, since showScreen commits
        // synchronously.
        fragment.searchSongByKeyword(keyword);
    }

    public void changeTitleToolbar(String title) {
        toolbar.setTitle(title);
    }

    public NativeBannersAdmobRepo getNativeBannersAdmobRepo() {
        if (!SharedPreferenceHelper.getInstance(this).getIsShowAds()) {
            // Callers get null while ads are off and must check for it.
            return null;
        }
        if (nativeBannersAdmobRepo == null) {
            nativeBannersAdmobRepo = new NativeBannersAdmobRepo();
        }
        return nativeBannersAdmobRepo;
    }

    public void expandExtraPlayer() {
        extraPlayer.setVisibility(View.VISIBLE);
    }

    private void collapseExtraPlayer() {
        extraPlayer.setVisibility(View.GONE);
    }

    /**
     * Back closes the full player first, then lets the shown screen close what it opened.
     */
    @Override
    public void onBackPressed() {
        if (extraPlayer.getVisibility() == View.VISIBLE) {
            collapseExtraPlayer();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_main);
        // A BaseFragment returning true from onBackPress has used the press; otherwise the
        // activity's default Back runs.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the share request code is logged as a success; resultCode is not checked.
        if (requestCode == ExtraPlayerView.REQUEST_CODE) {
            EventLog.shareTrackSuccess(this);
        }
    }

    /**
     * The song the service plays: the saved playlist at the saved index, or null.
     */
    private Song getCurrentSong() {
        List<Song> playlist = SharedPreferenceHelper.getInstance(this).getCurrentPlaylist();
        int index = SharedPreferenceHelper.getInstance(this).getCurrentSongIndex();
        // An index of -1, or 3 in a list of 3 songs, gives null, as does an empty saved playlist.
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent playerEvent) {
        // Actions not listed here are ignored.
        switch (playerEvent.getAction()) {
            case ON_START: {
                // The song is re-read from preferences rather than taken from the event.
                Song song = getCurrentSong();
                if (song != null) {
                    normalPlayer.setSong(song);
                    extraPlayer.setSong(song);
                }
                // Players show the preparing state until ON_PREPARED or ON_PLAY arrives.
                setPlayerState(PlayerState.PLAYER_PREPARING);
                break;
            }
            case ON_PREPARED:
            case ON_PLAY:
                setPlayerState(PlayerState.PLAYER_PLAYING);
                break;
            case ON_PAUSE:
                setPlayerState(PlayerState.PLAYER_STOPPED);
                break;
            case UPDATE_POSITION:
                // Only the full player shows position and duration.
                extraPlayer.setPlayPosition(playerEvent.getPosition(), playerEvent.getDuration());
                break;
        }
    }

    private void setPlayerState(PlayerState state) {
        normalPlayer.setState(state);
        extraPlayer.setState(state);
    }

    /**
     * Both players' buttons drive the service through the transport controls; nothing happens
     * before the service is connected. The seek bar counts seconds.
     */
    private class PlayerControls implements NormalPlayerView.NormalPlayerListener, ExtraPlayerView.ExtraPlayerListener {

        private MediaControllerCompat.TransportControls controls() {
            // Looked up on every call, so a controller installed after the connection is picked up
            // and null is returned before it.
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(MainActivity.this);
            return controller == null ? null : controller.getTransportControls();
        }

        @Override
        public void onCollapse() {
            collapseExtraPlayer();
        }

        @Override
        public void onStart() {
            if (controls() != null) controls().play();
        }

        @Override
        public void onPause() {
            if (controls() != null) controls().pause();
        }

        @Override
        public void onNext() {
            if (controls() != null) controls().skipToNext();
        }

        @Override
        public void onPrevious() {
            if (controls() != null) controls().skipToPrevious();
        }

        @Override
        public void onSeek(int progress, int max) {
            // Progress counts seconds, so 75 seeks to 75000 ms; max is not used.
            if (controls() != null) controls().seekTo(progress * 1000L);
        }
    }

    /**
     * Hands out native ads for list rows, each already loading, and starts loading the next one.
     */
    public class NativeBannersAdmobRepo {
        private NativeAdvanced nextAds;

        public NativeAdvanced getNextAdsAndPreload() {
            // The first call loads two ads, returning one and keeping the other; every later call
            // returns the kept ad and starts one new load.
            NativeAdvanced ads = nextAds != null ? nextAds : loadAds();
            nextAds = loadAds();
            return ads;
        }

        private NativeAdvanced loadAds() {
            NativeAdvanced ads = new NativeAdvanced(MainActivity.this);
            ads.setAdUnit(getString(R.string.admob_native_advanced_unit_id));
            ads.setUp();
            return ads;
        }
    }
}
