/*
 * Gson wrapper for a response whose "collection" array is read as a list of SCSong tracks.
 */
package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.SCSong;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SongsModelV2 {

    /**
     * Starts as an empty list, so getTracks returns an empty list rather than null when the key is
     * absent.
     */
    @SerializedName("collection")
    @Expose
    private List<SCSong> tracks = new ArrayList<>();

    public List<SCSong> getTracks() {
        return tracks;
    }

}
