package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.views.player.ExtraPlayerView;

/**
 * Shows a loaded native ad on the whole screen, bound the way the full player binds its ad.
 */
public class FullAdDialog extends Dialog {

    public FullAdDialog(Context context, int theme, UnifiedNativeAd nativeAd) {
        super(context, theme);
        setContentView(R.layout.dialog_full_ad);
        ExtraPlayerView.inflateNativeExpand(findViewById(R.id.native_ad), nativeAd);
    }
}
