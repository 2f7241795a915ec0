/*
 * Loads one AdMob unified native ad and binds it into a UnifiedNativeAdView layout. setUp builds
 * an AdLoader for the unit with muted video and top-right AdChoices. It stores the ad when it
 * arrives, marks it loaded and runs onLoaded, or runs onError when the load fails. inflate then
 * fills the headline, body, call to action, icon or media, rating and advertiser views, and makes
 * the root and "view more" views open FullAdDialog with the same ad. inflate needs the ad stored
 * by a successful load, so callers wait for onLoaded first.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.views.dialogs.FullAdDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdvanced extends Native {

    private AdLoader.Builder builder;
    private UnifiedNativeAd unifiedNativeAd;

    public NativeAdvanced(Context context) {
        super(context);
    }

    public AdLoader.Builder getBuilder() {
        return builder;
    }

    public void setBuilder(AdLoader.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void setUp() {
        // A new builder replaces any earlier one, so calling setUp again starts a separate load.
        setBuilder(new AdLoader.Builder(context, getAdUnit()));

        getBuilder().forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Both the flag and the stored ad are set before onLoaded runs, so the hook can go
                // straight to inflate.
                isLoaded = true;
                unifiedNativeAd = ad;

                if (onLoaded != null) {
                    try {
                        onLoaded.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        getBuilder().withNativeAdOptions(adOptions);

        // Only failures reach this listener; success is reported through the unified ad listener
        // above.
        AdLoader adLoader = getBuilder().withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (onError != null) {
                    try {
                        onError.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
        // isSetUp marks that a load was requested, not that it succeeded; isLoaded tracks success.
        isSetUp = true;
    }

    @Override
    public void inflate(View view) {
        // The cast fails unless the caller passes a UnifiedNativeAdView as the ad's root.
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) view;

        // The lifecycle callback only defers to the default end-of-video handling.
        unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Open the full ad dialog on click
        RelativeLayout root = adView.findViewById(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FullAdDialog(context, R.style.FullDialogTheme, unifiedNativeAd).show();
            }
        });

        // Open the full ad dialog on click
        TextView viewMore = adView.findViewById(R.id.view_more);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FullAdDialog(context, R.style.FullDialogTheme, unifiedNativeAd).show();
            }
        });

        // Asset views are registered with adView here, so that setNativeAd at the end sees each of
        // them.
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.native_icon_view));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        MediaView mediaView = adView.findViewById(R.id.ad_media);

        // Without an icon the media view takes its place, if the layout has one; with an icon the
        // media view is hidden. For example, an ad with an icon in a layout lacking ad_media just
        // shows the icon.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
            if (mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
                adView.setMediaView(mediaView);
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
            }
        }

        if (unifiedNativeAd.getStarRating() == null) {
            // INVISIBLE rather than GONE keeps the rating's space, so the surrounding layout does
            // not shift between ads with and without a rating.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            // The advertiser line follows the same rule: hidden but still taking its space when
            // the ad has none.
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(unifiedNativeAd);
    }

}
