/*
 * Gson model for a media JSON object, giving access to its list of transcodings.
 */
package com.zalvizo.animemusic.models.entity.SC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Media implements Serializable {
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null when the JSON
     * has no transcodings key.
     */
    @SerializedName("transcodings")
    @Expose
    private List<Transcoding> transcodings = new ArrayList<>();

    public List<Transcoding> getTranscodings() {
        return transcodings;
    }
}
