/*
 * Gson-mapped record for one playlist: fields are filled from snake_case JSON keys and read
 * through getters and setters. getCreatedAtDate turns the stored created_at text into a date-only
 * string. Flags such as is_new and is_reward stay ints and are returned by isNew and isReward
 * without conversion to boolean.
 */
package com.zalvizo.animemusic.models.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Playlist {

    /**
     * Boxed Integer, so a missing key leaves it null; getId unboxes it to int, so it needs the key
     * to have been present or setId to have been called first.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("app_id")
    @Expose
    private int appId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("is_new")
    @Expose
    private int isNew;
    @SerializedName("is_reward")
    @Expose
    private int isReward;
    @SerializedName("is_featured")
    @Expose
    private int isFeatured;
    @SerializedName("playback_count")
    @Expose
    private int playbackCount;
    @SerializedName("favoritings_count")
    @Expose
    private int favoritingsCount;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("order")
    @Expose
    private int order;
    @SerializedName("to_sc_playlist_url")
    @Expose
    private String toScPlaylistUrl;
    @SerializedName("from_sc_playlist_url")
    @Expose
    private String fromScPlaylistUrl;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON token: a number becomes a Double
     * (42 reads back as 42.0), a string stays a String, and null stays null.
     */
    @SerializedName("sc_playlist_id")
    @Expose
    private Object scPlaylistId;
    @SerializedName("is_best_playlist")
    @Expose
    private int isBestPlaylist;
    @SerializedName("reward_duration")
    @Expose
    private int rewardDuration;

    public int getFavoritingsCount() {
        return favoritingsCount;
    }

    public void setFavoritingsCount(int favoritingsCount) {
        this.favoritingsCount = favoritingsCount;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(int playbackCount) {
        this.playbackCount = playbackCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(int isFeatured) {
        this.isFeatured = isFeatured;
    }

    public String getCreatedAt() {
        return createdAt;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getToScPlaylistUrl() {
        return toScPlaylistUrl;
    }

    public void setToScPlaylistUrl(String toScPlaylistUrl) {
        this.toScPlaylistUrl = toScPlaylistUrl;
    }

    public String getFromScPlaylistUrl() {
        return fromScPlaylistUrl;
    }

    public void setFromScPlaylistUrl(String fromScPlaylistUrl) {
        this.fromScPlaylistUrl = fromScPlaylistUrl;
    }

    public Object getScPlaylistId() {
        return scPlaylistId;
    }

    public void setScPlaylistId(Object scPlaylistId) {
        this.scPlaylistId = scPlaylistId;
    }

    public int getIsBestPlaylist() {
        return isBestPlaylist;
    }

    public void setIsBestPlaylist(int isBestPlaylist) {
        this.isBestPlaylist = isBestPlaylist;
    }

    public int isNew() {
        return isNew;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    /**
     * Read-only: is_reward has no setter, so only deserialization sets it.
     */
    public int isReward() {
        return isReward;
    }

    /**
     * Parses created_at with a US-locale pattern that reads the hour as hh, then formats only
     * year, month and day with the default locale, so the time part is dropped. Any exception,
     * including a null createdAt or text that does not match, returns createdAt unchanged, so null
     * stays null and odd input is shown as is.
     */
    public String getCreatedAtDate() {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between calls; parse reads only a matching prefix, so trailing text after the
            // seconds is ignored.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
            Date date = formatter.parse(createdAt);
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
            return formatter2.format(date);
        } catch (Exception e) {
            return createdAt;
        }
    }
}
