/*
 * Declares three GET calls whose full address comes from the caller through @Url. client_id is
 * appended to each, and search also appends q, limit and offset.
 */
package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.SongsModelV2;
import com.zalvizo.animemusic.models.StreamModel;
import com.zalvizo.animemusic.models.entity.SCSong;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SoundCloudV2Service {
    @GET
    Observable<SongsModelV2> search(@Url String url, @Query("q") String query, @Query("limit") int limit, @Query("offset") int offset, @Query("client_id") String clientID);

    /**
     * Retrofit uses an absolute url as given and resolves a relative one against the client's base
     * URL.
     */
    @GET
    Observable<SCSong> resolveTrack(@Url String url, @Query("client_id") String clientId);

    @GET
    Observable<StreamModel> getStreamUrlV2(@Url String url, @Query("client_id") String clientId);
}
