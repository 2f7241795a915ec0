/*
 * Declares the song list's view-presenter pair. The Presenter gets its View through setView and
 * offers song loading by playlist id (first and next pages online, or offline), by search keyword
 * (first and next), and starting a song. The View takes Song lists through two methods and shows
 * or hides loading and load-more indicators.
 */
package com.zalvizo.animemusic.views.songs;

import com.zalvizo.animemusic.models.entity.Song;

import java.util.List;

public interface SongsContract {

    interface View {
        void updatePlayList(List<Song> list);

        void insertPlaylist(List<Song> list);

        void showLoading();

        void hideLoading();

        void showLoadmore();

        void hideLoadmore();
    }

    interface Presenter {
        void setView(View view);

        void getSongOnlineFirst(int playlistId);

        void getSongOnlineNext(int playlistId);

        void getSongOffline(int playlistId);

        void getSongSearchFirst(String keyword);

        void getSongSearchNext(String keyword);

        void startPlaySong(Song song);
    }
}
