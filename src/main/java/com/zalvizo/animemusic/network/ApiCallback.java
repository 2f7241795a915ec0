package com.zalvizo.animemusic.network;

/**
 * Result of one RequestService call, delivered on the main thread.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onError(NetworkError error);
}
