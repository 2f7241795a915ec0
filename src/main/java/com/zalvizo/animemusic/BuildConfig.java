package com.zalvizo.animemusic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.instrumentalrap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 249;
  public static final String VERSION_NAME = "2.49";
  public static final int dataConfigs = 11;
  public static final String aws_pool_id = "us-west-2:YOUR_IDENTITY_POOL_ID";
  public static final String s3_bucket = "instrumental-music";
  public static final int radioConfigs = 12;
}
