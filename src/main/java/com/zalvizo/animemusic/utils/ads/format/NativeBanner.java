/*
 * Loads one Facebook Audience Network native banner ad and binds it into a layout holding
 * AdChoices containers, title, social context, sponsored label, icon and call-to-action views.
 * setUp creates and loads the ad, reporting the result through the onLoaded and onError hooks.
 * inflate fills a view with the loaded ad's text and registers it for clicks. isLoaded and inflate
 * both use the ad created by setUp, so setUp has to run first.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class NativeBanner extends Native {


    private NativeBannerAd ad;


    public NativeBanner(Context context) {
        super(context);
    }


    @Override
    public boolean isLoaded() {
        // Asks the ad object itself rather than a stored flag, so it reflects a load that finishes
        // at any time after setUp.
        return ad.isAdLoaded();
    }

    @Override
    public void setUp() {
        // Each setUp call replaces the ad field, dropping the earlier ad and its listener.
        ad = new NativeBannerAd(context, getAdUnit());

        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The tag carries this object's identity hash, so log lines from several banners
                // can be told apart.
                Log.i("NATIVE" + System.identityHashCode(NativeBanner.this), "onError" + adError.getErrorMessage());
                if (getOnError() != null) {
                    try {
                        getOnError().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Load success is logged only when a hook is set.
                if (getOnLoaded() != null) {
                    try {
                        Log.i("NATIVE" + System.identityHashCode(NativeBanner.this), "onLoaded");
                        getOnLoaded().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        ad.loadAd();
        isSetUp = true;

    }

    @Override
    public void inflate(final View view) {
        // Releasing the ad's earlier registration lets the same ad be bound again, for instance to
        // a recycled list row.
        ad.unregisterView();

        RelativeLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        RelativeLayout adChoicesContainerRanking = view.findViewById(R.id.ad_choices_container_ranking);

        AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);
        // Index 0 makes AdChoices the first child of its container. A recycled view's earlier
        // AdChoices goes first.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // The ranking container is optional, and it gets its own AdChoicesView because one view
        // cannot have two parents.
        if (adChoicesContainerRanking != null) {
            adChoicesContainerRanking.removeAllViews();
            AdChoicesView adChoicesView2 = new AdChoicesView(getContext(), ad, true);
            adChoicesContainerRanking.addView(adChoicesView2, 0);
        }

        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        TextView nativeAdSponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);

        AdIconView nativeAdIconView = view.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // An ad without a call to action keeps the button's space but hides it.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdSponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the title, call to action and icon respond to clicks; the other text views stay
        // passive.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIconView);
        ad.registerViewForInteraction(view, nativeAdIconView, clickableViews);
    }

}
