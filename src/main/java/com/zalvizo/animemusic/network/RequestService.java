/*
 * Turns the Observables of the backend and SoundCloud services into plain callbacks. Each public
 * method subscribes once: the request runs on the RxJava io scheduler, and the result is delivered
 * on the Android main thread. A value goes to ApiCallback.onSuccess, and any failure is wrapped in
 * NetworkError and passed to ApiCallback.onError. The constructor builds the service fields from
 * one pin. Backend list calls use Constant.DATA_CONFIGS as the app id, except getSongsInPlaylist.
 * The two counter methods take no callback and drop both the result and any error.
 */
package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.ResModel;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.SongsModelV2;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.StreamModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.SCSong;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.Constant;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RequestService {

    /**
     * Backend client whose methods all target paths under /api/v2xyz.
     */
    private final ApiService networkService;
    /**
     * Used only by getSongsByKeyword, whose result arrives as a bare List<Song>.
     */
    private final SoundCloudService soundCloudService;
    private final SoundCloudV2Service soundCloudV2Service;
    private final StationService stationService;

    private static RequestService requestService;


    /**
     * Builds the services up front, each with its own OkHttp client. In RetrofitClient the pin is
     * bound only to the app backend's host name, so the SoundCloud clients are not pinned even
     * when pin is non-null.
     */
    public RequestService(String pin) {
        networkService = ApiUlti.getApiService(pin);
        stationService = ApiUlti.getStationService(pin);
        soundCloudService = ApiUlti.getSoundCloudService(pin);
        soundCloudV2Service = ApiUlti.getSoundCloudV2Service(pin);
    }

    /**
     * Returns requestService when that field is non-null; otherwise it constructs a new
     * RequestService from pin and returns it.
     */
    public static RequestService getInstance(String pin) {
        return requestService == null ? new RequestService(pin) : requestService;
    }

    /**
     * The result is delivered on the main thread, so the callback may update views directly.
     */
    public void getConfigs(final ApiCallback<Configs> callback) {
        // DATA_CONFIGS is the fixed app id sent as the {id} path segment, as in the other app calls below.
        networkService.getConfigs(Constant.DATA_CONFIGS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Configs>() {
                    // The Disposable is not stored, so nothing in this class can cancel the
                    // request once it has started.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Retrofit's body Observable emits a single value for a 2xx response, so
                    // onSuccess runs at most once per call.
                    @Override
                    public void onNext(Configs configs) {
                        callback.onSuccess(configs);
                    }

                    // A non-2xx response arrives here as an HTTP exception, and a connection
                    // failure as an IOException. Either one is wrapped, and the callback can reach
                    // the original through getError().
                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    // On success this follows the single onNext, so there is nothing more to
                    // report.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Example: clientID "abc", limitItem 20 and offset 40 request
     * /api/v2xyz/app/{DATA_CONFIGS}/ranking?client_id=abc&limit=20&offset=40. Both numbers pass
     * through unchanged.
     */
    public void getRankingPlaylist(String clientID, int limitItem, int offset, final ApiCallback<SongsModel> callback) {
        networkService.getRankingPlaylist(Constant.DATA_CONFIGS, clientID, limitItem, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SongsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SongsModel songsModel) {
                        callback.onSuccess(songsModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as getRankingPlaylist, sent to the new-new path with the same paging parameters.
     */
    public void getNewSongPlaylist(String clientID, int limitItem, int offset, final ApiCallback<SongsModel> callback) {
        networkService.getNewSongPlaylist(Constant.DATA_CONFIGS, clientID, limitItem, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SongsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SongsModel songsModel) {
                        callback.onSuccess(songsModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as getRankingPlaylist, sent to the best path.
     */
    public void getBestPlaylist(String clientID, int limitItem, int offset, final ApiCallback<SongsModel> callback) {
        networkService.getBestPlaylist(Constant.DATA_CONFIGS, clientID, limitItem, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SongsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SongsModel songsModel) {
                        callback.onSuccess(songsModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends no limit or offset, so the reply is whatever one PlaylistModel the server returns for
     * the app id.
     */
    public void getFeaturePlaylist(String clientId, final ApiCallback<PlaylistModel> callback) {
        networkService.getFeaturedPlaylist(Constant.DATA_CONFIGS, clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PlaylistModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PlaylistModel playlistModel) {
                        callback.onSuccess(playlistModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Note the parameter order: clientID comes first here, but id comes first in the ApiService
     * call because it fills the path.
     */
    public void getSongsInPlaylist(String clientID, int id, int limitItem, int offset, final ApiCallback<SongsModel> callback) {
        // Unlike the other playlist calls, the id here comes from the caller rather than the fixed
        // app id DATA_CONFIGS.
        networkService.getSongsInPlaylist(id, clientID, limitItem, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SongsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SongsModel songsModel) {
                        callback.onSuccess(songsModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Goes to the SoundCloud service rather than the backend. The callback receives the song list
     * itself, with no wrapper model.
     */
    public void getSongsByKeyword(String keyword, String clientId, int limitItem, int offset, final ApiCallback<List<Song>> callback) {
        soundCloudService.getSongsByKeyword(keyword, clientId, limitItem, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Song>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Song> songList) {
                        callback.onSuccess(songList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Has no callback, so the caller learns neither the server's reply nor a failure; every
     * Observer body below is empty.
     */
    public void increasePlayCount(int idSong, String clientID) {
        networkService.increasePlayCount(idSong, clientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The ResModel reply is discarded.
                    @Override
                    public void onNext(ResModel resModel) {

                    }

                    // A failure ends here: it is not logged, retried or passed on.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same callback-free pattern as increasePlayCount, sent to the increase-favorite-count path.
     */
    public void increaseFavoriteCount(int idSong, String clientID) {
        networkService.increaseFavoriteCount(idSong, clientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResModel resModel) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The caller passes clientID first, but ApiService.getRadioStations expects limit, offset,
     * then client_id, so this call reorders the arguments. Limit and offset are both int, so
     * swapping them would still compile.
     */
    public void getRadioStation(String clientID, int limitItem, int offset, final ApiCallback<StationModel> callback) {
        networkService.getRadioStations(Constant.DATA_CONFIGS, limitItem, offset, clientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StationModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(StationModel stationModel) {
                        callback.onSuccess(stationModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getStreamUrlV2(String streamUrl, String clientID, final ApiCallback<StreamModel> callback) {
        soundCloudV2Service.getStreamUrlV2(streamUrl, clientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StreamModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(StreamModel streamModel) {
                        callback.onSuccess(streamModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void searchSCV2(String query, int limit, int offset, String clientID, final ApiCallback<SongsModelV2> callback) {
        soundCloudV2Service.search("https://api-v2.soundcloud.com/search/tracks", query, limit, offset, clientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SongsModelV2>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SongsModelV2 songsModelV2) {
                        callback.onSuccess(songsModelV2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * parseUrl is sent as the request address as given, so any query it already carries is kept
     * and client_id is added to it.
     */
    public void resolveTrack(String parseUrl, String clientID, final ApiCallback<SCSong> callback) {
        soundCloudV2Service.resolveTrack(parseUrl, clientID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SCSong>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The resolved track is passed to the callback unchanged.
                    @Override
                    public void onNext(SCSong scSong) {
                        callback.onSuccess(scSong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(new NetworkError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
