/*
 * Wraps an AdMob AdView that is created with the context at construction. Its size defaults to
 * AdSize.BANNER until setAdSize is called, and each getAdRequest call builds a fresh request with
 * no extras.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner view; AdMob.setUpBanner gives it its size and unit and loads it.
 */
public class Banner extends BaseFormat {

    private final AdView ad;
    private AdSize adSize = AdSize.BANNER;

    public Banner(Context context) {
        super(context);
        ad = new AdView(context);
    }

    public AdView getAd() {
        return ad;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
