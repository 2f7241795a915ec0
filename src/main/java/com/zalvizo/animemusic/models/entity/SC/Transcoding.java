/*
 * Gson model for one transcoding entry, holding only the url string read from the JSON key url.
 */
package com.zalvizo.animemusic.models.entity.SC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transcoding implements Serializable {

    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
