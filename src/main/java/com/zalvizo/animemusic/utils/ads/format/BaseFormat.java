/*
 * Holds the state every ad format shares: context, unit id, four Callable hooks, and the loaded
 * and set-up flags. The flags have no setters, so only subclasses and classes in this package
 * change them, and others read them through isLoaded and isSetUp. Each hook setter replaces the
 * previous hook, and a hook stays null until it is set.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * What every ad format shares: its context and unit id, the hooks the ad's events call, and
 * whether it has been set up and has loaded.
 */
public class BaseFormat {

    protected Context context;
    protected String adUnit;

    /**
     * These are raw Callables, so call() returns an Object and may throw Exception. Hooks written
     * as lambdas, like the one in SongAdapter.bindNativeAd, return null.
     */
    protected Callable onLoaded;
    protected Callable onError;
    protected Callable onOpened;
    protected Callable onClosed;

    /**
     * Both flags start false.
     */
    protected boolean isLoaded = false;
    protected boolean isSetUp = false;

    public BaseFormat(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public Callable getOnLoaded() {
        return onLoaded;
    }

    public void setOnLoaded(Callable onLoaded) {
        this.onLoaded = onLoaded;
    }

    public Callable getOnError() {
        return onError;
    }

    public void setOnError(Callable onError) {
        this.onError = onError;
    }

    public Callable getOnOpened() {
        return onOpened;
    }

    public void setOnOpened(Callable onOpened) {
        this.onOpened = onOpened;
    }

    public Callable getOnClosed() {
        return onClosed;
    }

    public void setOnClosed(Callable onClosed) {
        this.onClosed = onClosed;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isSetUp() {
        return isSetUp;
    }
}
