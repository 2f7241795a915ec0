/*
 * Wraps the radio-station request in the view's loading indicator, using the access token and pin
 * read from the saved configs. hideLoading runs on both success and error. Only success calls
 * showStation; an error is just logged.
 */
package com.zalvizo.animemusic.views.station;

import android.content.Context;

import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

import timber.log.Timber;

public class StationPresenter implements StationContract.Presenter{

    private StationContract.View view;
    private int currentOffset = 0;

    private StationPresenter() {}
    private Context context;
    protected StationPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(StationContract.View view) {
        this.view = view;
    }

    @Override
    public void getRadioStations() {
        view.showLoading();
        // Needs configs already saved during startup. The token and pin come from them.
        String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
        String pin = SharedPreferenceHelper.getInstance(context).getConfigs().getSsl();
        // The fixed values 100 and 0 are passed on every call, so each refresh repeats the same
        // request.
        RequestService.getInstance(pin).getRadioStation(accessToken, 100, 0, new ApiCallback<StationModel>() {
            @Override
            public void onSuccess(StationModel result) {
                view.hideLoading();
                view.showStation(result);
            }

            @Override
            public void onError(NetworkError error) {
                view.hideLoading();
                Timber.i(error);
            }
        });
    }
}
