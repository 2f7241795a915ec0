/*
 * Declares the featured screen's view and presenter pair: the view shows a PlaylistModel, a
 * loading state and one playlist's songs by id, while the presenter is handed its view, fetches
 * playlists and receives a chosen Playlist.
 */
package com.zalvizo.animemusic.views.featured;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.entity.Playlist;

public interface FeaturedContract {

    interface View {
        void showPlayList(PlaylistModel model);

        void showLoading();

        void hideLoading();

        void showPlaylistSong(int playlistId);

        void hidePlaylistSong();
    }

    interface Presenter {
        void setView(View view);

        void getPlaylist();

        void showPlaylist(Playlist playlist);
    }
}
