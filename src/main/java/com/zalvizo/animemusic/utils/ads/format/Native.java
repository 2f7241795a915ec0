package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.view.View;

/**
 * A native ad that is requested by setUp and bound into a list row by inflate once loaded.
 */
public abstract class Native extends BaseFormat {

    public Native(Context context) {
        super(context);
    }

    public abstract void setUp();

    public abstract void inflate(View view);
}
