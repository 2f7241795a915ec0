/*
 * Plain data holder that Gson fills from a JSON object of settings, one field per snake_case key
 * named in @SerializedName. Each field has a getter and setter, except isS3, which has only a
 * getter. Most numeric switches are ints rather than booleans, and the strings are kept raw with
 * no parsing or checks. No field is derived from another here, so callers read values through the
 * getters after deserialization and must cope with defaults for keys the JSON leaves out.
 */
package com.zalvizo.animemusic.models.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configs {

    /**
     * Primitive int fields keep 0 and String fields keep null when their key is missing from the
     * JSON, so a caller cannot tell an absent key from an explicit 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    /**
     * Stored as an int, so the JSON must carry a whole number here; a JSON true or false, or a
     * fraction such as 1.5, makes Gson fail the whole parse instead of converting.
     */
    @SerializedName("is_on_maintain")
    @Expose
    private int isOnMaintain;
    /**
     * The rate fields here and further down (ads_rate_v2, share, choose playlist, pause, favorite
     * and timer) are raw ints; no range is checked, so negative or very large values pass straight
     * through to whoever reads them.
     */
    @SerializedName("ads_rate")
    @Expose
    private int adsRate;
    @SerializedName("ads_rate_v2")
    @Expose
    private int adsRateV2;
    @SerializedName("is_ads")
    @Expose
    private int isAds;
    @SerializedName("premium_text")
    @Expose
    private String premiumText;
    @SerializedName("min_playback")
    @Expose
    private int minPlayback;
    @SerializedName("top_mode")
    @Expose
    private int topMode;
    /**
     * Timestamps stay as the server's strings; unlike Playlist and Song, this class has no helper
     * that reformats them.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("is_large_banner")
    @Expose
    private int isLargeBanner;
    /**
     * Another raw int with no unit attached or converted here, so callers must apply whatever unit
     * the server uses.
     */
    @SerializedName("inters_resume_time")
    @Expose
    private int intersResumeTime;
    @SerializedName("is_app_wall")
    @Expose
    private int isAppWall;
    @SerializedName("package_name")
    @Expose
    private String packageName;
    @SerializedName("is_notify")
    @Expose
    private int isNotify;
    @SerializedName("ads_network")
    @Expose
    private String adsNetwork;
    @SerializedName("version_maintain")
    @Expose
    private String versionMaintain;
    /**
     * Token strings, this one and sc_access_token below, are held and returned verbatim with no
     * encoding, trimming or expiry handling.
     */
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * The show and display switches (is_non_featured_playlist_show, is_featured_show, and the
     * banner and app wall flags) are independent ints; nothing here keeps them consistent with
     * each other or with the playlist name strings.
     */
    @SerializedName("is_non_featured_playlist_show")
    @Expose
    private int isNonFeaturedPlaylistShow;
    @SerializedName("featured_playlist_name")
    @Expose
    private String featuredPlaylistName;
    @SerializedName("non_featured_playlist_name")
    @Expose
    private String nonFeaturedPlaylistName;
    /**
     * Display texts such as maintenance_text, premium_text and action_text are stored as given, so
     * the reader must handle null when the server omits them.
     */
    @SerializedName("maintenance_text")
    @Expose
    private String maintenanceText;
    @SerializedName("share_ads_rate")
    @Expose
    private int shareAdsRate;
    @SerializedName("choose_playlist_ads_rate")
    @Expose
    private int choosePlaylistAdsRate;
    @SerializedName("pause_ads_rate")
    @Expose
    private int pauseAdsRate;
    @SerializedName("ad_favorite_ads_rate")
    @Expose
    private int adFavoriteAdsRate;
    @SerializedName("timer_ads_rate")
    @Expose
    private int timerAdsRate;
    @SerializedName("is_ads_purchase")
    @Expose
    private int isAdsPurchase;
    @SerializedName("is_top_list_banner")
    @Expose
    private int isTopListBanner;
    @SerializedName("playlist_native")
    @Expose
    private String playlistNative;
    @SerializedName("is_featured_show")
    @Expose
    private int isFeaturedShow;
    @SerializedName("is_firebase_config")
    @Expose
    private int isFirebaseConfig;
    @SerializedName("sc_access_token")
    @Expose
    private String scAccessToken;
    @SerializedName("url_action")
    @Expose
    private String urlAction;
    @SerializedName("action_text")
    @Expose
    private String actionText;
    /**
     * A String rather than an int flag, so callers compare text; a JSON number or boolean here
     * still parses, becoming its text form such as "1" or "true".
     */
    @SerializedName("ssl")
    @Expose
    private String ssl;

    /**
     * is_s3 has a getter but no setter, so once the object is built only deserialization or
     * reflection can change it.
     */
    @SerializedName("is_s3")
    @Expose
    private int isS3;

    /**
     * Every accessor below is a direct read or write of its field, with no defaults, copies or
     * validation added, so a setter call simply replaces the value Gson read.
     */
    public int getIsAppWall() {
        return isAppWall;
    }

    public void setIsAppWall(int isAppWall) {
        this.isAppWall = isAppWall;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getIsOnMaintain() {
        return isOnMaintain;
    }

    public void setIsOnMaintain(int isOnMaintain) {
        this.isOnMaintain = isOnMaintain;
    }

    public int getAdsRate() {
        return adsRate;
    }

    public void setAdsRate(int adsRate) {
        this.adsRate = adsRate;
    }

    public int getAdsRateV2() {
        return adsRateV2;
    }

    public void setAdsRateV2(int adsRateV2) {
        this.adsRateV2 = adsRateV2;
    }

    public int getIsAds() {
        return isAds;
    }

    public void setIsAds(int isAds) {
        this.isAds = isAds;
    }

    public String getPremiumText() {
        return premiumText;
    }

    public void setPremiumText(String premiumText) {
        this.premiumText = premiumText;
    }

    public int getMinPlayback() {
        return minPlayback;
    }

    public void setMinPlayback(int minPlayback) {
        this.minPlayback = minPlayback;
    }

    public int getTopMode() {
        return topMode;
    }

    public void setTopMode(int topMode) {
        this.topMode = topMode;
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

    public int getIsLargeBanner() {
        return isLargeBanner;
    }

    public void setIsLargeBanner(int isLargeBanner) {
        this.isLargeBanner = isLargeBanner;
    }

    public int getIntersResumeTime() {
        return intersResumeTime;
    }

    public void setIntersResumeTime(int intersResumeTime) {
        this.intersResumeTime = intersResumeTime;
    }

    public String getAdsNetwork() {
        return adsNetwork;
    }

    public void setAdsNetwork(String adsNetwork) {
        this.adsNetwork = adsNetwork;
    }

    public String getVersionMaintain() {
        return versionMaintain;
    }

    public void setVersionMaintain(String versionMaintain) {
        this.versionMaintain = versionMaintain;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getIsNonFeaturedPlaylistShow() {
        return isNonFeaturedPlaylistShow;
    }

    public void setIsNonFeaturedPlaylistShow(int isNonFeaturedPlaylistShow) {
        this.isNonFeaturedPlaylistShow = isNonFeaturedPlaylistShow;
    }

    public String getFeaturedPlaylistName() {
        return featuredPlaylistName;
    }

    public void setFeaturedPlaylistName(String featuredPlaylistName) {
        this.featuredPlaylistName = featuredPlaylistName;
    }

    public String getNonFeaturedPlaylistName() {
        return nonFeaturedPlaylistName;
    }

    public void setNonFeaturedPlaylistName(String nonFeaturedPlaylistName) {
        this.nonFeaturedPlaylistName = nonFeaturedPlaylistName;
    }

    public String getMaintenanceText() {
        return maintenanceText;
    }

    public void setMaintenanceText(String maintenanceText) {
        this.maintenanceText = maintenanceText;
    }

    public int getShareAdsRate() {
        return shareAdsRate;
    }

    public void setShareAdsRate(int shareAdsRate) {
        this.shareAdsRate = shareAdsRate;
    }

    public int getChoosePlaylistAdsRate() {
        return choosePlaylistAdsRate;
    }

    public void setChoosePlaylistAdsRate(int choosePlaylistAdsRate) {
        this.choosePlaylistAdsRate = choosePlaylistAdsRate;
    }

    public int getPauseAdsRate() {
        return pauseAdsRate;
    }

    public void setPauseAdsRate(int pauseAdsRate) {
        this.pauseAdsRate = pauseAdsRate;
    }

    public int getAdFavoriteAdsRate() {
        return adFavoriteAdsRate;
    }

    public void setAdFavoriteAdsRate(int adFavoriteAdsRate) {
        this.adFavoriteAdsRate = adFavoriteAdsRate;
    }

    public int getTimerAdsRate() {
        return timerAdsRate;
    }

    public void setTimerAdsRate(int timerAdsRate) {
        this.timerAdsRate = timerAdsRate;
    }

    public int getIsAdsPurchase() {
        return isAdsPurchase;
    }

    public void setIsAdsPurchase(int isAdsPurchase) {
        this.isAdsPurchase = isAdsPurchase;
    }

    public int getIsTopListBanner() {
        return isTopListBanner;
    }

    public void setIsTopListBanner(int isTopListBanner) {
        this.isTopListBanner = isTopListBanner;
    }

    public String getPlaylistNative() {
        return playlistNative;
    }

    public void setPlaylistNative(String playlistNative) {
        this.playlistNative = playlistNative;
    }

    public int getIsFeaturedShow() {
        return isFeaturedShow;
    }

    public void setIsFeaturedShow(int isFeaturedShow) {
        this.isFeaturedShow = isFeaturedShow;
    }

    public int getIsFirebaseConfig() {
        return isFirebaseConfig;
    }

    public void setIsFirebaseConfig(int isFirebaseConfig) {
        this.isFirebaseConfig = isFirebaseConfig;
    }

    public String getScAccessToken() {
        return scAccessToken;
    }

    public void setScAccessToken(String scAccessToken) {
        this.scAccessToken = scAccessToken;
    }

    public String getUrlAction() {
        return urlAction;
    }

    public void setUrlAction(String urlAction) {
        this.urlAction = urlAction;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getSsl() {
        return ssl;
    }

    public void setSsl(String ssl) {
        this.ssl = ssl;
    }

    /**
     * Returns the raw int; the class does not decide which values count as on or off.
     */
    public int getIsS3() {
        return isS3;
    }

    /**
     * Declared after the methods but still an ordinary field to Gson, which reflects over all
     * fields regardless of their order in the source.
     */
    @SerializedName("ad_rect_type")
    @Expose
    private String adRectType;

    public String getAdRectType() {
        return adRectType;
    }

    public void setAdRectType(String adRectType) {
        this.adRectType = adRectType;
    }
}
