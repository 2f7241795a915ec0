package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.entity.Song;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * SoundCloud v1 API. Its track search answers with a bare list of tracks.
 */
public interface SoundCloudService {
    @GET("tracks")
    Observable<List<Song>> getSongsByKeyword(@Query("q") String keyword, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset);
}
