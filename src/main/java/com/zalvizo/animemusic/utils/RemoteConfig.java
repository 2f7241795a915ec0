/*
 * Holds string keys for configuration lookups: access token names, an ad type key and a set of
 * per-language flags.
 */
package com.zalvizo.animemusic.utils;

public class RemoteConfig {
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String ACCESS_TOKEN_V2 = "accessTokenV2";
    public static final String ACCESS_TOKEN_V3 = "accessTokenV3";
    public static final String AD_RECT_TYPE = "adRectType";

    /**
     * Each value equals its field name, so a key read from the configuration maps one to one to
     * its constant.
     */
    public static final String isEs = "isEs";
    public static final String isFr = "isFr";
    public static final String isJa = "isJa";
    public static final String isRu = "isRu";
    public static final String isId = "isId";
    public static final String isZh = "isZh";
    public static final String isAr = "isAr";
    public static final String isIt = "isIt";
    public static final String isPt = "isPt";
    public static final String isTh = "isTh";
    public static final String isVn = "isVn";
}
