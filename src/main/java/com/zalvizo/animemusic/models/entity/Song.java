/*
 * Gson-mapped, Java-serializable record for one song, read mostly through plain getters and
 * setters. Three methods derive values instead of returning a field: getArtworkUrl rewrites the
 * -large. marker in the stored artwork link, getCreatedAtDate trims created_at to a date, and
 * isNew checks through Utils.convertString2Date whether created_at falls within the last few days.
 * Several fields (app_id, country_code, description, follow_count, order and the station fields)
 * have no accessor here and are filled only by Gson.
 */
package com.zalvizo.animemusic.models.entity;

import com.zalvizo.animemusic.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Serializable with no serialVersionUID, so the JVM computes one from the class shape,
 * and changing the fields changes that value for new serialized copies.
 */
public class Song implements Serializable{

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("playlist_id")
    @Expose
    private int playlistId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("stream_url")
    @Expose
    private String streamUrl;
    @SerializedName("track_sc_id")
    @Expose
    private int trackScId;
    @SerializedName("playlist_sc_id")
    @Expose
    private int playlistScId;
    @SerializedName("artwork_url")
    @Expose
    private String artworkUrl;
    @SerializedName("playback_count")
    @Expose
    private int playbackCount;
    @SerializedName("favoritings_count")
    @Expose
    private int favoritingsCount;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("is_top")
    @Expose
    private int isTop;
    @SerializedName("today_rank")
    @Expose
    private int todayRank;
    @SerializedName("yesterday_rank")
    @Expose
    private int yesterdayRank;
    @SerializedName("app_id")
    @Expose
    private Integer appId;
    /**
     * Object-typed keys take whatever Gson builds from the JSON token, such as a String, a Double
     * for numbers or a map for objects.
     */
    @SerializedName("country_code")
    @Expose
    private Object countryCode;
    @SerializedName("description")
    @Expose
    private Object description;
    @SerializedName("follow_count")
    @Expose
    private Integer followCount;
    @SerializedName("favorite")
    @Expose
    private String favorite;
    @SerializedName("order")
    @Expose
    private Integer order;
    @SerializedName("station_url")
    @Expose
    private String stationUrl;
    @SerializedName("station_title")
    @Expose
    private String stationTitle;
    @SerializedName("stream_url_v2")
    @Expose
    private String streamUrlV2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getTrackScId() {
        return trackScId;
    }

    public void setTrackScId(int trackScId) {
        this.trackScId = trackScId;
    }

    public int getPlaylistScId() {
        return playlistScId;
    }

    public void setPlaylistScId(int playlistScId) {
        this.playlistScId = playlistScId;
    }

    /**
     * The stored URL is never changed: each call replaces every "-large." with "-t500x500.", so
     * "a-large.jpg" comes back as "a-t500x500.jpg", while a URL without the marker, or null, is
     * returned as is.
     */
    public String getArtworkUrl() {
        if (artworkUrl != null) {
            return artworkUrl.replace("-large.", "-t500x500.");
        }

        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(int playbackCount) {
        this.playbackCount = playbackCount;
    }

    public int getFavoritingsCount() {
        return favoritingsCount;
    }

    public void setFavoritingsCount(int favoritingsCount) {
        this.favoritingsCount = favoritingsCount;
    }


    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Same conversion as Playlist.getCreatedAtDate: parse with the hh-hour US pattern, return only
     * year, month and day, and fall back to the raw createdAt on any exception, including null.
     */
    public String getCreatedAtDate() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
            Date date = formatter.parse(createdAt);
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
            return formatter2.format(date);
        } catch (Exception e) {
            return createdAt;
        }
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getTodayRank() {
        return todayRank;
    }

    public void setTodayRank(int todayRank) {
        this.todayRank = todayRank;
    }

    public int getYesterdayRank() {
        return yesterdayRank;
    }

    public void setYesterdayRank(int yesterdayRank) {
        this.yesterdayRank = yesterdayRank;
    }

    /**
     * Reads the field serialized as favorite; the method name differs from the JSON key, and there
     * is no matching setter.
     */
    public String getStationFavorite() {
        return favorite;
    }

    public String getLocation() {
        return location;
    }

    public String getStreamUrlV2() {
        return streamUrlV2;
    }

    public void setStreamUrlV2(String streamUrlV2) {
        this.streamUrlV2 = streamUrlV2;
    }

    /**
     * Returns false when no date can be produced; otherwise whole days since created_at are
     * counted by integer division, so anything under four days counts as new.
     */
    public boolean isNew() {
        Date date = Utils.convertString2Date(createdAt);
        if (date == null) return false;
        Date now = new Date();
        // The millisecond difference is a long divided by 86,400,000, truncating toward zero: 3.9
        // days gives 3 and passes, 4.0 days gives 4 and fails, and a created_at in the future
        // gives a negative count that also passes.
        return (now.getTime() - date.getTime()) / (1000 * 60 * 60 * 24) <= 3;
    }
}
