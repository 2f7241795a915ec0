/*
 * Loads the playlist data for FeaturedFragment and turns a playlist choice into a request to show
 * its songs; setView must be called before getPlaylist, since both the request callbacks and
 * showPlaylist use the view directly.
 */
package com.zalvizo.animemusic.views.featured;

import android.content.Context;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class FeaturedPresenter implements FeaturedContract.Presenter {
  private Context context;
  private FeaturedContract.View view;

  /**
   * Kept private so the presenter cannot be built without a context, which getPlaylist needs for
   * the stored configs.
   */
  private FeaturedPresenter() {
  }

  public FeaturedPresenter(Context context) {
    this.context = context;
  }

  @Override public void setView(FeaturedContract.View view) {
    this.view = view;
  }

  /**
   * The access token and the SSL setting both come from the stored configs. On success the list is
   * shown before the spinner stops; on error only the spinner stops and the list stays as it was.
   */
  @Override public void getPlaylist() {
    view.showLoading();
    String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
    RequestService.getInstance(SharedPreferenceHelper.getInstance(context).getConfigs().getSsl())
        .getFeaturePlaylist(accessToken, new ApiCallback<PlaylistModel>() {
      @Override public void onSuccess(PlaylistModel model) {
        view.showPlayList(model);
        view.hideLoading();
      }

      @Override public void onError(NetworkError networkError) {
        view.hideLoading();
      }
    });
  }

  @Override public void showPlaylist(Playlist playlist) {
    view.showPlaylistSong(playlist.getId());
  }
}
