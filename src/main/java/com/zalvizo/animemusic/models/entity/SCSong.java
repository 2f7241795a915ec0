/*
 * Holds a SoundCloud v2 track as Gson fills it from the JSON keys named in @SerializedName. The
 * class has getters and no setters, so its values come only from deserialisation, and a missing
 * key leaves 0 or null. It implements Serializable, so Java serialisation also needs the Media it
 * holds to be serialisable.
 */
package com.zalvizo.animemusic.models.entity;

import com.zalvizo.animemusic.models.entity.SC.Media;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Track from the SoundCloud v2 API, as returned by search and resolve.
 */
public class SCSong implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("artwork_url")
    @Expose
    private String artworkUrl;
    @SerializedName("favoritings_count")
    @Expose
    private int favoritingsCount;
    @SerializedName("playback_count")
    @Expose
    private int playbackCount;
    @SerializedName("media")
    @Expose
    private Media media;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public int getFavoritingsCount() {
        return favoritingsCount;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public Media getMedia() {
        return media;
    }
}
