package com.zalvizo.animemusic.network;

import java.io.IOException;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Builds a fresh OkHttp client and Retrofit instance on every call. Nothing is cached between
 * calls.
 */
public class RetrofitClient {
    /**
     * System property that, when set to a base URL such as "http://127.0.0.1:8080", sends every
     * request to that host instead, path and query kept.
     */
    public static final String BACKEND_URL_PROPERTY = "backend.url";

    public static String getBackendUrl() {
        return System.getProperty(BACKEND_URL_PROPERTY);
    }

    public static Retrofit getClient(String api_url, String pin) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Rebuilds the request with the same method and body, so it goes out unchanged
                // unless the backend setting moves it to another host.
                Request.Builder requestBuilder = original.newBuilder().method(original.method(), original.body());
                String backend = getBackendUrl();
                if (backend != null) {
                    HttpUrl host = HttpUrl.get(backend);
                    requestBuilder.url(original.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build());
                }
                Request request = requestBuilder.build();
                // The logged URL includes query parameters such as client_id.
                Timber.i("API" + request.method() + "  " + request.url().url());
                return chain.proceed(request);
            }
        });


        // A null pin means no pinning. Otherwise only music.backend.example is pinned, and
        // requests to other hosts keep normal certificate checks. CertificatePinner expects the
        // "sha256/" prefix before a base64 SHA-256 key hash.
        if (pin != null){
            httpClient.certificatePinner(new CertificatePinner.Builder()
                    .add("music.backend.example", "sha256/" + pin)
                    .build());
        }
        OkHttpClient client = httpClient.build();

        return new Retrofit.Builder()
                .baseUrl(api_url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }
}
