/*
 * Builds typed Retrofit services for four hosts, one per method, each through
 * RetrofitClient.getClient with the given pin. Every call creates a new OkHttp client and Retrofit
 * instance, so RequestService builds each service once and keeps it in a field.
 */
package com.zalvizo.animemusic.network;

public class ApiUlti {

    private static String BASE_URL = "https://music.backend.example/";
    private static String STATION_URL = "https://radionew.backend.example/";
    private static String SOUND_CLOUD_URL = "https://api.soundcloud.com/";
    private static String SOUND_CLOUD_V2_URL = "https://api-v2.soundcloud.com/";


    /**
     * A null pin makes RetrofitClient skip certificate pinning.
     */
    public static ApiService getApiService(String pin){
        return RetrofitClient.getClient(BASE_URL,pin).create(ApiService.class);
    }

    public static StationService getStationService(String pin){
        return RetrofitClient.getClient(STATION_URL,pin).create(StationService.class);
    }

    public static SoundCloudService getSoundCloudService(String pin){
        return RetrofitClient.getClient(SOUND_CLOUD_URL,pin).create(SoundCloudService.class);
    }

    public static SoundCloudV2Service getSoundCloudV2Service(String pin){
        return RetrofitClient.getClient(SOUND_CLOUD_V2_URL,pin).create(SoundCloudV2Service.class);
    }



}
