package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Song;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of tracks. It stays an empty list when the key is absent.
 */
public class SongsModel {

    @SerializedName("tracks")
    @Expose
    private List<Song> tracks = new ArrayList<>();

    public List<Song> getTracks() {
        return tracks;
    }
}
