/*
 * Fetches songs for SongsFragment from three sources and pushes them back through the
 * SongsContract.View callbacks. Online playlist pages and search pages come from RequestService
 * with a page size and an offset. Offline songs come from the local database in one read. The
 * first-page methods reset the shared offset and replace the view's list. The next-page methods
 * continue from that offset and append. Search results are converted field by field into Song
 * objects before they reach the view.
 */
package com.zalvizo.animemusic.views.songs;

import android.content.Context;

import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.SongsModelV2;
import com.zalvizo.animemusic.models.entity.SCSong;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * setView must be called before any fetch, since every method calls the view with no null check.
 */
public class SongsPresenter implements SongsContract.Presenter {

    private SongsContract.View view;
    private Context context;
    /**
     * One offset is shared by the online and search paging. It is reset by each first-page call
     * and advanced by one page size after each non-empty page. If page size is N, pages are
     * requested at 0, N, 2N and so on.
     */
    private int currentOffset =0;

    /**
     * Hidden so that every instance has a Context, which each request uses to read the stored
     * configs.
     */
    private SongsPresenter(){}

    public SongsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(SongsContract.View view) {
        this.view = view;
    }

    @Override
    public void getSongOnlineFirst(int playlistId) {
        view.showLoading();
        // Resetting before the request means a next-page call made now would also ask for offset
        // 0.
        currentOffset = 0;

        String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
        String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
        RequestService.getInstance(pin).getSongsInPlaylist(accessToken, playlistId, Constant.API_LIMIT_ITEM_PER_PAGE, currentOffset, new ApiCallback<SongsModel>() {
            @Override
            public void onSuccess(SongsModel model) {
                view.hideLoading();
                view.updatePlayList(model.getTracks());
                // An empty page leaves the offset where it was, so the next scroll asks for the
                // same offset again.
                if (!model.getTracks().isEmpty()){
                    currentOffset += Constant.API_LIMIT_ITEM_PER_PAGE;
                }
            }

            @Override
            public void onError(NetworkError error) {
                view.hideLoading();
            }
        });
    }

    /**
     * Shows the load-more row and hides it when the request ends. The view's load-more flag blocks
     * more calls until then.
     */
    @Override
    public void getSongOnlineNext(int playlistId) {
        view.showLoadmore();
        String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
        String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
        RequestService.getInstance(pin).getSongsInPlaylist(accessToken, playlistId, Constant.API_LIMIT_ITEM_PER_PAGE, currentOffset, new ApiCallback<SongsModel>() {
            @Override
            public void onSuccess(SongsModel model) {
                view.hideLoadmore();
                view.insertPlaylist(model.getTracks());
                if (!model.getTracks().isEmpty()){
                    currentOffset += Constant.API_LIMIT_ITEM_PER_PAGE;
                }
            }

            @Override
            public void onError(NetworkError error) {
                view.hideLoadmore();
            }
        });
    }

    /**
     * Reads synchronously on the calling thread and replaces the whole list; no loading indicator
     * is shown and no offset is used.
     */
    @Override
    public void getSongOffline(int playlistId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        List<Song> songs = dbHelper.getSongsByPlaylistId(playlistId);
        view.updatePlayList(songs);
    }

    @Override
    public void getSongSearchFirst(String keyword) {
        view.showLoading();
        currentOffset = 0;
        // Search uses a separate stored token from the playlist calls; the pin value goes to
        // RequestService as with the other requests.
        String scClientId = SharedPreferenceHelper.getInstance(context).getConfigs().getScAccessToken();
        String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
        RequestService.getInstance(pin).searchSCV2(keyword, Constant.API_LIMIT_ITEM_PER_PAGE, currentOffset, scClientId, new ApiCallback<SongsModelV2>() {
            @Override
            public void onSuccess(SongsModelV2 model) {
                view.hideLoading();
                List<Song> songs = new ArrayList<>();
                // Each search result's id is copied into both id and trackScId, so later
                // play-count and favorite calls use that same id.
                for (SCSong scSong: model.getTracks()){
                    Song song = new Song();
                    song.setId(scSong.getId());
                    song.setTrackScId(scSong.getId());
                    song.setTitle(scSong.getTitle());
                    song.setArtworkUrl(scSong.getArtworkUrl());
                    song.setFavoritingsCount(scSong.getFavoritingsCount());
                    song.setPlaybackCount(scSong.getPlaybackCount());

                    String streamUrl = "";
                    // Uses the second transcoding's URL. A missing media, list or entry leaves the
                    // stream URL empty instead of failing the whole page.
                    try {
                        streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                    }catch (Exception e){}
                    song.setStreamUrlV2(streamUrl);
                    songs.add(song);
                }
                // The offset moves only after a non-empty page, as with the online path.
                view.updatePlayList(songs);
                if (!songs.isEmpty()){
                    currentOffset += Constant.API_LIMIT_ITEM_PER_PAGE;
                }
            }

            @Override
            public void onError(NetworkError error) {
                view.hideLoading();
            }
        });
    }

    /**
     * Same conversion as getSongSearchFirst, but the results are appended with insertPlaylist.
     */
    @Override
    public void getSongSearchNext(String keyword) {
        view.showLoadmore();
        String scClientId = SharedPreferenceHelper.getInstance(context).getConfigs().getScAccessToken();
        String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
        RequestService.getInstance(pin).searchSCV2(keyword, Constant.API_LIMIT_ITEM_PER_PAGE, currentOffset, scClientId, new ApiCallback<SongsModelV2>() {
            @Override
            public void onSuccess(SongsModelV2 model) {
                view.hideLoadmore();
                List<Song> songs = new ArrayList<>();
                for (SCSong scSong: model.getTracks()){
                    Song song = new Song();
                    song.setId(scSong.getId());
                    song.setTrackScId(scSong.getId());
                    song.setTitle(scSong.getTitle());
                    song.setArtworkUrl(scSong.getArtworkUrl());
                    song.setFavoritingsCount(scSong.getFavoritingsCount());
                    song.setPlaybackCount(scSong.getPlaybackCount());

                    String streamUrl = "";
                    try {
                        streamUrl = scSong.getMedia().getTranscodings().get(1).getUrl();
                    }catch (Exception e){}
                    song.setStreamUrlV2(streamUrl);
                    songs.add(song);
                }
                view.insertPlaylist(songs);
                if (!songs.isEmpty()){
                    currentOffset += Constant.API_LIMIT_ITEM_PER_PAGE;
                }
            }

            @Override
            public void onError(NetworkError error) {
                view.hideLoadmore();
            }
        });
    }

    @Override
    public void startPlaySong(Song song) {
    }

}
