package com.zalvizo.animemusic.models;

/**
 * Answer of the count reports. RequestService drops it, so nothing is mapped.
 */
public class ResModel {
}
