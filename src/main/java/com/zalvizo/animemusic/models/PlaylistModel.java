package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Playlist;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's playlists, split into the featured list and the genre (non-featured) list. A missing
 * key leaves an empty list.
 */
public class PlaylistModel {

    @SerializedName("feature_playlists")
    @Expose
    private List<Playlist> featurePlaylists = new ArrayList<>();

    @SerializedName("genres_playlists")
    @Expose
    private List<Playlist> genresPlaylists = new ArrayList<>();

    public List<Playlist> getFeaturePlaylists() {
        return featurePlaylists;
    }

    public List<Playlist> getGenresPlaylists() {
        return genresPlaylists;
    }
}
