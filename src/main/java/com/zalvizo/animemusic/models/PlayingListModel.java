package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The list being played and the index of the current song. Every getter that picks a song moves
 * the index to it; the caller saves getCurrentPlaying back.
 */
public class PlayingListModel {

    private List<Song> playingSongs = new ArrayList<>();
    private int currentPlaying = 0;
    private final Random random = new Random();

    public void setPlayingSongs(List<Song> playingSongs) {
        this.playingSongs = playingSongs == null ? new ArrayList<>() : playingSongs;
    }

    public void setCurrentPlaying(int currentPlaying) {
        this.currentPlaying = currentPlaying;
    }

    public int getCurrentPlaying() {
        return currentPlaying;
    }

    /**
     * Null past the end of the list; the index is left where it was.
     */
    public Song getNextSong() {
        return moveTo(currentPlaying + 1);
    }

    public Song getNextSongWithLoop() {
        if (playingSongs.isEmpty()) return null;
        return moveTo((currentPlaying + 1) % playingSongs.size());
    }

    /**
     * Null before the start of the list; the index is left where it was.
     */
    public Song getPreviousSong() {
        return moveTo(currentPlaying - 1);
    }

    public Song getPreviousSongWithLoop() {
        if (playingSongs.isEmpty()) return null;
        return moveTo((currentPlaying - 1 + playingSongs.size()) % playingSongs.size());
    }

    public Song getRandomSong() {
        if (playingSongs.isEmpty()) return null;
        return moveTo(random.nextInt(playingSongs.size()));
    }

    private Song moveTo(int index) {
        if (index < 0 || index >= playingSongs.size()) return null;
        currentPlaying = index;
        return playingSongs.get(index);
    }
}
