/*
 * Base activity that colors the status bar on creation, swaps fragments, switches to full screen
 * and starts playback through the activity's MediaControllerCompat. Subclasses supply initView and
 * initData. The instance is registered on the default EventBus from onStart to onStop, so
 * PlayerEvent posts reach onMessageEvent only while the activity is started. setPlaySong picks a
 * URL source from the stored Configs: when isS3 is 1, a GeneratePresignedS3 task supplies the URL;
 * otherwise RequestService calls turn the song's v2 stream URL, or a track id taken from its plain
 * stream URL, into a playable one. Each path that gets a URL ends in playFromUri with the song in
 * the extras.
 */
package com.zalvizo.animemusic.base;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.asyncTask.GeneratePresignedS3;
import com.zalvizo.animemusic.listeners.S3Listener;
import com.zalvizo.animemusic.models.StreamModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.SCSong;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.PlayerEvent;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called from onCreate, so every subclass gets the status bar color without calling it
        // itself.
        changeColorStatusBar();
    }

    public abstract void initView();
    public abstract void initData();

    /**
     * Replaces whatever is in the container and pushes the swap onto the back stack under the
     * fragment's class name, so Back or popFragment brings back the previous fragment. The
     * container needs a view id, because replace works by id. As with any commit, this throws
     * IllegalStateException after the activity's state has been saved.
     */
    public void addFragment(ViewGroup container,  @NonNull Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(container.getId(), fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    public void popFragment() {
        // Pops only when at least one entry exists; with an empty back stack nothing happens.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0)
            this.getSupportFragmentManager().popBackStack();
    }

    public void changeColorStatusBar() {
        // Status bar colors can only be set from API 21 on; older versions keep the theme's
        // default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag value, so any other system UI flags set
     * earlier are cleared and only FULLSCREEN remains.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideStatusBar() {

        // Hide the status bar
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        // Hide the action bar as well.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop. EventBus throws on a second register of the same
        // object, so the two calls must stay in matching lifecycle callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvent playerEvent) {
    }


    /**
     * A null song does nothing. The song goes with the URI as the playFromUri extras under the key
     * "song".
     */
    public void setPlaySong(final Song song){
        if(song == null){
            return;
        }
        final Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        // Any isS3 value other than 1 falls through to the streaming path. The song id reaches the
        // task as a decimal string, so id 42 becomes "42".
        if(configs.getIsS3() == 1){
            new GeneratePresignedS3(Integer.toString(song.getId()), new S3Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(URL url) {
                    // The controller is looked up when the task finishes, not when setPlaySong was
                    // called.
                    MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(BaseActivity.this);
                    mediaController
                            .getTransportControls()
                            .playFromUri(Uri.parse(url.toString()), bundle);
                }
            }).execute(getApplicationContext());
        }
        else{
            // A null or empty v2 URL means the id has to be recovered from the plain stream URL.
            // For example, ".../tracks/12345/stream" matches with group 1 equal to "12345", which
            // builds a resolve URL ending in "tracks:12345".
            if(song.getStreamUrlV2() == null || song.getStreamUrlV2().equals("")){
                Pattern pattern = Pattern.compile("\\/tracks\\/(\\d+)\\/stream");
                Matcher matcher = pattern.matcher(song.getStreamUrl());
                // Each match starts its own request chain. A stream URL with no match starts none,
                // and nothing plays.
                while (matcher.find()) {
                    String trackId = matcher.group(1);
                    if(trackId != null && !trackId.equals("")){
                        String url = "https://api-v2.soundcloud.com/tracks/soundcloud:tracks:" + trackId;
                        // The two requests run in sequence. resolveTrack returns the track as an
                        // SCSong, and getStreamUrlV2 then exchanges its transcoding URL for the
                        // final StreamModel URL. Both calls use the Configs ssl flag and access
                        // token. An error at either step is only logged at info level, so playback
                        // does not start and nothing else reports it.
                        RequestService.getInstance(configs.getSsl()).resolveTrack(url,  configs.getScAccessToken(),
                                new ApiCallback<SCSong>() {
                                    @Override
                                    public void onSuccess(SCSong scSong) {
                                        String streamUrl = "";
                                        try{
                                            // Uses the second transcoding entry. If media is
                                            // missing or there are fewer than two entries, the
                                            // exception leaves streamUrl empty, and the stream
                                            // request below is still sent with it.
                                            streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                                        }
                                        catch (Exception e){

                                        }
                                        RequestService.getInstance(configs.getSsl()).getStreamUrlV2(streamUrl, configs.getScAccessToken(),
                                                new ApiCallback<StreamModel>() {
                                                    @Override
                                                    public void onSuccess(StreamModel streamModel) {
                                                        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(BaseActivity.this);
                                                        mediaController
                                                                .getTransportControls()
                                                                .playFromUri(Uri.parse(streamModel.getUrl()), bundle);
                                                    }

                                                    @Override
                                                    public void onError(NetworkError error) {
                                                        Timber.i(error);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(NetworkError error) {
                                        Timber.i(error);
                                    }
                                });
                    }
                }
            }
            else{
                // A stored v2 URL skips the resolve step and goes straight to the single stream
                // request.
                RequestService.getInstance(configs.getSsl()).getStreamUrlV2(song.getStreamUrlV2(), configs.getScAccessToken(),
                        new ApiCallback<StreamModel>() {
                            @Override
                            public void onSuccess(StreamModel streamModel) {
                                MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(BaseActivity.this);
                                mediaController
                                        .getTransportControls()
                                        .playFromUri(Uri.parse(streamModel.getUrl()), bundle);
                            }

                            @Override
                            public void onError(NetworkError error) {
                                Timber.i(error);
                            }
                        });
            }
        }
    }

    /**
     * Plays the song's stream URL as given, with no S3 or resolve lookup. It does nothing when the
     * activity has no media controller attached.
     */
    public void setPlayStation(final Song song){
        if(song == null){
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        if(MediaControllerCompat.getMediaController(this) != null){
            MediaControllerCompat.getMediaController(this)
                    .getTransportControls()
                    .playFromUri(Uri.parse(song.getStreamUrl()), bundle);
        }
    }

    public void setPauseSong(){
        // Sends a pause command to the session behind the activity's media controller.
        MediaControllerCompat.getMediaController(this).getTransportControls().pause();
    }

}
