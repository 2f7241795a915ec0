/*
 * Base fragment that holds a title and starts playback through its host activity's
 * MediaControllerCompat. onViewCreated resets the title to the app name and then calls initView
 * and initData in that order. setPlaySong picks its URL source from the stored Configs in the same
 * way as the activity version, using a GeneratePresignedS3 task or RequestService lookups. Unlike
 * that version, it runs nothing at all when the activity has no media controller. setPlayStation
 * plays a song's stream URL directly.
 */
package com.zalvizo.animemusic.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.asyncTask.GeneratePresignedS3;
import com.zalvizo.animemusic.listeners.S3Listener;
import com.zalvizo.animemusic.models.StreamModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.SCSong;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment {

    /**
     * Starts empty and is overwritten with the app name in onViewCreated, so a setTitle call made
     * before the view exists is lost.
     */
    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before initView, so subclass setup can replace this default with setTitle.
        title = getString(R.string.app_name);
        // initView gets the created view first, and initData runs only after it, so data loading
        // comes after the views are set up.
        initView(view);
        initData();
    }

    public abstract void initView(View view);

    public abstract void initData();

    public abstract boolean onBackPress();

    public void refreshAdsItem(){

    }

    public void setPlaySong(final Song song){
        if(song == null){
            return;
        }
        // Kept for the callbacks, which may arrive after this fragment has left its activity.
        final FragmentActivity activity = getActivity();
        final Configs configs = SharedPreferenceHelper.getInstance(activity).getConfigs();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        // The whole body is skipped when the activity has no media controller, so in that case
        // nothing plays and nothing is logged.
        if(MediaControllerCompat.getMediaController(activity) != null){
            // An isS3 value of exactly 1 uses the task, with the song id as a decimal string; any
            // other value takes the streaming path. The task runs with the activity as its
            // context.
            if(configs.getIsS3() == 1){
                new GeneratePresignedS3(Integer.toString(song.getId()), new S3Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd(URL url) {
                        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
                        mediaController
                                .getTransportControls()
                                .playFromUri(Uri.parse(url.toString()), bundle);
                    }
                }).execute(activity);
            }
            else{
                // With a null or empty v2 URL, the numeric id comes from the plain stream URL, so
                // "/tracks/987/stream" yields "987". Each match starts its own resolve-then-stream
                // request pair.
                if(song.getStreamUrlV2() == null || song.getStreamUrlV2().equals("")){
                    Pattern pattern = Pattern.compile("\\/tracks\\/(\\d+)\\/stream");
                    Matcher matcher = pattern.matcher(song.getStreamUrl());
                    while (matcher.find()) {
                        String trackId = matcher.group(1);
                        if(trackId != null && !trackId.equals("")){
                            String url = "https://api-v2.soundcloud.com/tracks/soundcloud:tracks:" + trackId;
                            // resolveTrack returns an SCSong first. Its transcoding URL is then
                            // passed to getStreamUrlV2, and the StreamModel URL from that call is
                            // what plays. A failure at either step is only logged.
                            RequestService.getInstance(configs.getSsl()).resolveTrack(url,  configs.getScAccessToken(),
                                    new ApiCallback<SCSong>() {
                                        @Override
                                        public void onSuccess(SCSong scSong) {
                                            String streamUrl = "";
                                            try{
                                                // Takes the second transcoding. Any failure leaves
                                                // streamUrl empty, and the stream request below
                                                // still goes out with it.
                                                streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                                            }
                                            catch (Exception e){

                                            }
                                            RequestService.getInstance(configs.getSsl()).getStreamUrlV2(streamUrl, configs.getScAccessToken(),
                                                    new ApiCallback<StreamModel>() {
                                                        @Override
                                                        public void onSuccess(StreamModel streamModel) {
                                                            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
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
                    // With a stored v2 URL, the resolve step is skipped and one stream request is
                    // enough.
                    RequestService.getInstance(configs.getSsl()).getStreamUrlV2(song.getStreamUrlV2(), configs.getScAccessToken(),
                            new ApiCallback<StreamModel>() {
                                @Override
                                public void onSuccess(StreamModel streamModel) {
                                    MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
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
    }

    /**
     * Plays the stored stream URL unchanged, with no lookup, and only when the host activity has a
     * media controller.
     */
    public void setPlayStation(final Song song){
        if(song == null){
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        if(MediaControllerCompat.getMediaController(getActivity()) != null){
            MediaControllerCompat.getMediaController(getActivity())
                    .getTransportControls()
                    .playFromUri(Uri.parse(song.getStreamUrl()), bundle);
        }
    }

}
