/*
 * Wraps an AdMob rewarded video ad for one ad unit. setUp starts a load and installs a listener
 * that logs playback events through EventLog, reloads after each close, shows a toast on failure
 * and runs the onLoaded, onRewarded and onError hooks. Each hook is cleared after it runs without
 * throwing, so a caller sets it again before each show it wants to hear about.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.widget.Toast;

import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.concurrent.Callable;

public class RewardVideo extends BaseFormat {

    private final RewardedVideoAd ad;
    private Callable onRewarded;

    public RewardVideo(Context context, String adUnit){
        super(context);
        ad = MobileAds.getRewardedVideoAdInstance(context);
        this.adUnit = adUnit;
    }

    public void loadRewardedVideoAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("06A9780CCE4B518CDC57279DBC59D1C5")
                .build();
        ad.loadAd(adUnit, adRequest);
    }

    public void show(){
        ad.show();
    }

    public void setUp(){

        loadRewardedVideoAd();

        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {


            @Override
            public void onRewardedVideoAdLoaded() {
                if(onLoaded != null){
                    try {
                        onLoaded.call();
                        // Clearing after the call makes the hook one-shot; if call throws, the
                        // assignment is skipped and the hook stays for the next load.
                        onLoaded = null;
                    }catch (Exception ignored){}
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                EventLog.rewardVideoPlay(context);
            }

            @Override
            public void onRewardedVideoAdClosed() {

                // Closing, with or without a reward, starts loading the next video so a later show
                // can play.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                EventLog.rewardVideoRewarded(context);
                if(onRewarded != null){
                    try {
                        onRewarded.call();
                        onRewarded = null;
                    }catch (Exception ignored){}
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                EventLog.rewardVideoFailed(context);


                // The toast appears on every failed load, including the reload after a close,
                // whether or not onError is set.
                Toast.makeText(context, "Could not load the video. Please try again later.", Toast.LENGTH_SHORT ).show();

                if(onError != null){
                    try {
                        onError.call();
                        onError = null;
                    }catch (Exception ignored){}
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                EventLog.rewardVideoCompleted(context);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }
        });

    }

    /**
     * Used up by the first reward that arrives after it is set.
     */
    public void setOnRewarded(Callable onRewarded) {
        this.onRewarded = onRewarded;
    }
}
