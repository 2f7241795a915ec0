/*
 * Declares the Retrofit endpoints of the app's own backend, each returning an RxJava Observable
 * that RequestService subscribes to. Every path fills its {id} segment with an int, and most calls
 * send client_id as a query parameter. The list calls add limit and offset, and the two PUT calls
 * update counters for one ranking entry.
 */
package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.ResModel;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Configs;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * With id 7 and clientId "abc", Retrofit builds GET /api/v2xyz/app/7?client_id=abc. The
     * leading slash makes the path resolve from the host root of the base URL.
     */
    @GET("/api/v2xyz/app/{id}")
    Observable<PlaylistModel> getFeaturedPlaylist(@Path("id") int id, @Query("client_id") String clientId);

    @GET("/api/v2xyz/app/{id}/ranking")
    Observable<SongsModel> getRankingPlaylist(@Path("id") int id, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2xyz/app/{id}/best")
    Observable<SongsModel> getBestPlaylist(@Path("id") int id, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2xyz/app/{id}/new-new")
    Observable<SongsModel> getNewSongPlaylist(@Path("id") int id, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset);

    @GET("/api/v2xyz/playlist/{id}")
    Observable<SongsModel> getSongsInPlaylist(@Path("id") int id, @Query("client_id") String clientId, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * The only backend call without client_id: just the app id fills the path.
     */
    @GET("/api/v2xyz/app/{id}/config-fuckoff")
    Observable<Configs> getConfigs(@Path("id") int appId);

    /**
     * Query parameters here come in the order limit, offset, client_id, unlike the other list
     * calls, so callers must pass arguments in this order.
     */
    @GET("/api/v2xyz/app/{id}/radio")
    Observable<StationModel> getRadioStations(@Path("id") int id, @Query("limit") int limit, @Query("offset") int offset, @Query("client_id") String clientId);


    /**
     * A PUT with no body; the id is the ranking entry to update.
     */
    @PUT("/api/v2xyz/ranking/{id}/increase-play-count")
    Observable<ResModel> increasePlayCount(@Path("id") int id, @Query("client_id") String clientId);

    @PUT("/api/v2xyz/ranking/{id}/increase-favorite-count")
    Observable<ResModel> increaseFavoriteCount(@Path("id") int id, @Query("client_id") String clientId);
}
