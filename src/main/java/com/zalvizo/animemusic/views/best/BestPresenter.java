/*
 * Loads track pages for the fragment from RequestService, choosing the ranking endpoint for
 * PLAYLIST_BEST and the new-song endpoint for any other type. Each request first shows an
 * indicator on the view, then hides it on success or error and hands successful pages to
 * insertPlaylist. setView must be called before either fetch method, because both use the view at
 * once, and getNextPlaylist relies on the offset that earlier pages left behind.
 */
package com.zalvizo.animemusic.views.best;

import android.content.Context;

import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class BestPresenter implements BestContract.Presenter {

    private Context context;
    private BestContract.View view;
    private PlaylistType playlistType = PlaylistType.PLAYLIST_BEST;

    /**
     * Offset sent with each page request. getFirstPlaylist resets it to 0, and each page received
     * moves it on by its track count.
     */
    private int currentOffset = 0;

    private BestPresenter() {

    }

    /**
     * The type given here is fixed for the presenter's lifetime and picks the endpoint on every
     * request.
     */
    protected BestPresenter(Context context, PlaylistType playlistType) {
        this.context = context;
        this.playlistType = playlistType;
    }

    @Override
    public void setView(BestContract.View view) {
        this.view = view;
    }

    @Override
    public void startPlaySong(Song song) {

    }

    @Override
    public void getFirstPlaylist() {
        view.showLoading();

        // Resetting here makes the first request start from the top; an earlier request still in
        // flight can still add to the offset when it returns.
        currentOffset = 0;

        String token = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();

        // Both branches send the same token, limit and offset; only the endpoint called differs.
        if (playlistType == PlaylistType.PLAYLIST_BEST) {
            String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
            RequestService.getInstance(pin).getRankingPlaylist(token, Constant.RANKING_LIMIT, currentOffset, new ApiCallback<SongsModel>() {
                @Override
                public void onSuccess(SongsModel payload) {
                    view.hideLoading();
                    view.insertPlaylist(payload);
                    // The offset moves by the number of tracks actually received, not by the
                    // limit; an empty page leaves it unchanged, so the next request asks from the
                    // same point.
                    currentOffset += payload.getTracks().size();
                }

                @Override
                public void onError(NetworkError error) {
                    view.hideLoading();
                }
            });
        } else {
            String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
            RequestService.getInstance(pin).getNewSongPlaylist(token, Constant.RANKING_LIMIT, currentOffset, new ApiCallback<SongsModel>() {
                @Override
                public void onSuccess(SongsModel payload) {
                    view.hideLoading();
                    view.insertPlaylist(payload);
                    currentOffset += payload.getTracks().size();
                }

                @Override
                public void onError(NetworkError error) {
                    view.hideLoading();
                }
            });
        }
    }

    /**
     * Continues from wherever currentOffset was left. Example: a first page of 20 tracks sets the
     * offset to 20, so this call asks for tracks starting at 20.
     */
    @Override
    public void getNextPlaylist() {
        // Uses the load-more row rather than the pull-to-refresh spinner, so the two indicators
        // have separate flags in the view.
        view.showLoadmore();

        String token = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();

        if (playlistType == PlaylistType.PLAYLIST_BEST) {
            String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
            RequestService.getInstance(pin).getRankingPlaylist(token, Constant.RANKING_LIMIT, currentOffset, new ApiCallback<SongsModel>() {
                @Override
                public void onSuccess(SongsModel payload) {
                    view.hideLoadmore();
                    view.insertPlaylist(payload);
                    // The offset is moved after the view has inserted the page, using that page's
                    // size.
                    currentOffset += payload.getTracks().size();
                }

                @Override
                public void onError(NetworkError error) {
                    view.hideLoadmore();
                }
            });
        } else {
            String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
            RequestService.getInstance(pin).getNewSongPlaylist(token, Constant.RANKING_LIMIT, currentOffset, new ApiCallback<SongsModel>() {
                @Override
                public void onSuccess(SongsModel payload) {
                    view.hideLoadmore();
                    view.insertPlaylist(payload);
                    currentOffset += payload.getTracks().size();
                }

                @Override
                public void onError(NetworkError error) {
                    // On error the offset is left as it was, so a retry asks for the same page
                    // again.
                    view.hideLoadmore();
                }
            });
        }
    }
}
