package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Song;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio stations, each read as a Song whose stream_url plays directly.
 */
public class StationModel {

    @SerializedName("stations")
    @Expose
    private List<Song> stations = new ArrayList<>();

    public List<Song> getStations() {
        return stations;
    }
}
