package com.zalvizo.animemusic.utils.ads;

/**
 * The Audience Network side of AdManager, beside AdMob. Its one format, NativeBanner, sets itself
 * up, so nothing is called here.
 */
public class FAN {
}
