package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An AdMob interstitial; AdMob.setUpInterstitial gives it its unit and keeps one loaded.
 */
public class Interstitial extends BaseFormat {

    private final InterstitialAd ad;

    public Interstitial(Context context) {
        super(context);
        ad = new InterstitialAd(context);
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
