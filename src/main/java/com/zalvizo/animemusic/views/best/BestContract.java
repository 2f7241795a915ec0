/*
 * Pairs a song-list view with its presenter: the presenter fetches a first page and further pages
 * of songs, which the view shows or appends, with separate loading indicators.
 */
package com.zalvizo.animemusic.views.best;

import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Song;

public interface BestContract {

    interface View {
        void showLoading();

        void hideLoading();

        void showLoadmore();

        void hideLoadmore();

        void showPlayList(SongsModel songsModel);

        void insertPlaylist(SongsModel songsModel);
    }

    interface Presenter {
        void setView(View view);

        void startPlaySong(Song song);

        void getFirstPlaylist();

        void getNextPlaylist();
    }
}
