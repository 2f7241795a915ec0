/*
 * Declares the station screen's view-presenter pair: the Presenter, given its View, requests radio
 * stations, and the View shows loading and a StationModel.
 */
package com.zalvizo.animemusic.views.station;

import com.zalvizo.animemusic.models.StationModel;

public interface StationContract {

    interface View {
        void showLoading();

        void hideLoading();

        void showStation(StationModel response);
    }

    interface Presenter {
        void setView(View view);

        void getRadioStations();
    }
}
