/*
 * Wires AdMob banner and interstitial views to their ad unit, request and optional Callable hooks,
 * and passes reward video work straight to RewardVideo. A setup call sets the ad unit (and the
 * size, for banners), starts a load and installs a listener; a later show call displays the
 * prepared ad. Interstitials reload after closing and banners after a failed load. An exception
 * from a hook is printed and swallowed, so it never escapes the listener.
 */
package com.zalvizo.animemusic.utils.ads;

import android.view.ViewGroup;

import com.zalvizo.animemusic.utils.ads.format.Banner;
import com.zalvizo.animemusic.utils.ads.format.Interstitial;
import com.zalvizo.animemusic.utils.ads.format.RewardVideo;
import com.google.android.gms.ads.AdListener;

public class AdMob {

    public void setUpInterstitial(final Interstitial interstitial) {
        interstitial.getAd().setAdUnitId(interstitial.getAdUnit());
        loadInterstitial(interstitial);
        interstitial.getAd().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting the next ad as soon as this one closes means the following show
                // usually finds one ready; onClosed runs only after that request is made.
                loadInterstitial(interstitial);
                if (interstitial.getOnClosed() != null) {
                    try {
                        interstitial.getOnClosed().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (interstitial.getOnOpened() != null) {
                    try {
                        interstitial.getOnOpened().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.getOnLoaded() != null) {
                    try {
                        interstitial.getOnLoaded().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void loadInterstitial(Interstitial interstitial) {
        // Skipping the request while one is in flight or an ad is already loaded keeps repeated
        // show or close calls from stacking up requests on the same view.
        if (!interstitial.getAd().isLoading() && !interstitial.getAd().isLoaded()) {
            interstitial.getAd().loadAd(interstitial.getAdRequest());
        }
    }

    /**
     * An ad whose load failed is asked for again first, so a later call has one to show.
     */
    public void showInterstitial(Interstitial interstitial) {
        loadInterstitial(interstitial);
        interstitial.getAd().show();
    }

    public void setUpBanner(final Banner banner) {
        // Size and unit go on the view before loadBanner, since the load below is made for them.
        banner.getAd().setAdSize(banner.getAdSize());
        banner.getAd().setAdUnitId(banner.getAdUnit());

        loadBanner(banner);

        banner.getAd().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (banner.getOnLoaded() != null) {
                    try {
                        banner.getOnLoaded().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each failure starts another load of the same banner at once.
                loadBanner(banner);
            }

            @Override
            public void onAdOpened() {
                if (banner.getOnOpened() != null) {
                    try {
                        banner.getOnOpened().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (banner.getOnClosed() != null) {
                    try {
                        banner.getOnClosed().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    public void loadBanner(Banner banner) {
        banner.getAd().loadAd(banner.getAdRequest());
    }

    public void showBanner(ViewGroup root, Banner banner) {
        // The banner view is added to root whether or not its load has finished yet.
        root.addView(banner.getAd());
    }

    /**
     * Loading and listener setup live in RewardVideo.setUp; this only forwards to it.
     */
    public void setUpRewardVideo(RewardVideo rewardVideo) {
        rewardVideo.setUp();
    }

    public void showRewardVideo(RewardVideo rewardVideo) {
        rewardVideo.show();
    }
}
