/*
 * Builds the app's AdMob ad units from string resources and hands them to one shared AdMob helper
 * for loading and display. Construction through getInstance preloads the interstitial right away,
 * so showInterstitial can run at any time afterwards. The reward video is only created by
 * preLoadRewardVideo, which must run before showRewardVideo, and before getRewardVideo returns
 * anything but null. Banners are built afresh on each show call.
 */
package com.zalvizo.animemusic.utils.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.format.Banner;
import com.zalvizo.animemusic.utils.ads.format.Interstitial;
import com.zalvizo.animemusic.utils.ads.format.RewardVideo;
import com.google.android.gms.ads.AdSize;

import java.util.concurrent.Callable;

public class AdManager {

    private static AdManager instance;

    private Context context;
    private AdMob adMob;
    private FAN fan;

    private RewardVideo rewardVideo;
    private Interstitial interstitial;


    private AdManager(Context context) {
        this.context = context;
        preLoadInterstitial();
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public AdMob getAdMob() {
        if (adMob == null)
            adMob = new AdMob();
        return adMob;
    }

    public FAN getFAN() {
        if (fan == null)
            fan = new FAN();
        return fan;
    }

    /**
     * Each call creates, loads and adds a new banner view, so calling it twice on one root adds
     * two banners.
     */
    public void showTopListBanner(ViewGroup root) {
        Banner topListBanner = new Banner(context);
        topListBanner.setAdUnit(context.getString(R.string.admob_top_list_banner_unit_id));
        topListBanner.setAdSize(AdSize.SMART_BANNER);
        getAdMob().setUpBanner(topListBanner);
        getAdMob().showBanner(root, topListBanner);

    }

    /**
     * onLoaded is handed to the banner and run by the AdMob banner listener when this rectangle
     * finishes loading.
     */
    public void showRectBanner(ViewGroup root, Callable onLoaded) {
        Banner rectTopListBanner = new Banner(context);
        rectTopListBanner.setAdUnit(context.getString(R.string.admob_rect_banner_unit_id_2));
        rectTopListBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        rectTopListBanner.setOnLoaded(onLoaded);
        getAdMob().setUpBanner(rectTopListBanner);
        getAdMob().showBanner(root, rectTopListBanner);
    }

    private void preLoadInterstitial() {
        interstitial = new Interstitial(context);
        interstitial.setAdUnit(context.getString(R.string.admob_interstitial_unit_id));
        getAdMob().setUpInterstitial(interstitial);
    }

    public void showInterstitial() {
        getAdMob().showInterstitial(interstitial);
        // Runs on every call right after show returns, without checking whether an ad was loaded.
        SharedPreferenceHelper.getInstance(context).lowerAdsRate();
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public void preLoadRewardVideo() {
        rewardVideo = new RewardVideo(context, context.getString(R.string.admob_reward_video_unit_id));
        getAdMob().setUpRewardVideo(rewardVideo);
    }

    public void showRewardVideo() {
        getAdMob().showRewardVideo(rewardVideo);
    }


    //Getters
    public RewardVideo getRewardVideo() {
        return rewardVideo;
    }
}
