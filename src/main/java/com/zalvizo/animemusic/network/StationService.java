package com.zalvizo.animemusic.network;

/**
 * Retrofit service on the station host. Stations are fetched through ApiService, so it declares no
 * call.
 */
public interface StationService {
}
