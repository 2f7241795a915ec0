/*
 * Shows radio stations in a pull-to-refresh list with native ad banners mixed in, and starts
 * playback of the tapped station. StationPresenter loads the stations and calls back showLoading,
 * hideLoading and showStation. showStation rebuilds mDataSet, which holds Song items and ad
 * objects side by side. On a tap, the Song-only playlist and the index within it are derived from
 * mDataSet and saved as the current playlist, then the extra player is expanded.
 */
package com.zalvizo.animemusic.views.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.StationAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends BaseFragment implements StationContract.View {

    private FragmentListener listener;
    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    private List<Object> mDataSet = new ArrayList<>();
    private StationAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isShowLoading = false;
    /**
     * Set only when the hosting context is MainActivity. When it stays null, addNativeBanners
     * inserts no ads.
     */
    private MainActivity.NativeBannersAdmobRepo nativeBannersRepo;

    private StationPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StationPresenter(getContext());
        presenter.setView(this);

        if (getContext() instanceof MainActivity) {
            nativeBannersRepo = ((MainActivity) getContext()).getNativeBannersAdmobRepo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_station, container, false);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rcv_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mLayoutManager = new LinearLayoutManager(view.getContext());

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    /**
     * Keeps the Song entries in their order and drops the ad entries, giving the playlist that
     * positions are mapped into.
     */
    public List<Song> extractCurrentStation(List<Object> dataSet) {
        List<Song> list = new ArrayList<>();

        for (Object obj : dataSet) {
            if (obj instanceof Song) {
                list.add((Song) obj);
            }
        }

        return list;
    }

    /**
     * Maps a position in the mixed list to the same song's index in the Song-only list by
     * subtracting each non-Song entry before it. Take [ad, S0…S9, ad, S10]: position 12 (S10) has
     * two ads before it, so the result is 10. index must not exceed the list size.
     */
    public int reCalculateCurrentStationIndex(int index, List<Object> dataSet) {
        int currIndex = index;
        for (int i=0; i<index; i++) {
            if (!(dataSet.get(i) instanceof Song)) {
                currIndex--;
            }
        }
        return currIndex;
    }

    @Override
    public void initData() {
        presenter.getRadioStations();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new StationAdapter(getContext());
        // set listener to mAdapter
        mAdapter.setListener(new StationAdapter.StationListener() {
            @Override
            public void onSelect(int position) {

                // Ad rows also trigger onSelect. They are not played and get an error toast
                // instead.
                if (mDataSet.get(position) instanceof Song) {
                    Song song = (Song) mDataSet.get(position);
                    playStation(song);

                    List<Song> currentStation = extractCurrentStation(mDataSet);
                    int currentStationIndex = reCalculateCurrentStationIndex(position, mDataSet);

                    //save stations as the current playlist
                    SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(currentStation);
                    SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(currentStationIndex);

                    //expand player
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).expandExtraPlayer();
                    }
                } else {
                    Toasty.error(getContext(), "Can not play this song", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getRadioStations();
            }
        });
    }

    @Override
    public void showLoading() {
        // The flag keeps the indicator calls paired, so a repeated showLoading or hideLoading does
        // nothing.
        if (!isShowLoading) {
            swipeRefreshLayout.setRefreshing(true);
            isShowLoading = true;
        }
    }

    @Override
    public void hideLoading() {
        if (isShowLoading) {
            swipeRefreshLayout.setRefreshing(false);
            isShowLoading = false;
        }
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * An ad goes before each station whose index is a multiple of 10 (0, 10, 20…). So 25 stations
     * give 3 ads and 28 items. When the repo is null or getNextAdsAndPreload throws, that slot is
     * skipped but the station is still added. An empty input gives an empty list.
     */
    public List<Object> addNativeBanners(List<Song> stations) {
        List<Object> myList = new ArrayList<>();
        for (int i=0; i<stations.size(); i++) {
            if (i%10 == 0) {
                if(nativeBannersRepo != null) {
                    try {
                        myList.add(nativeBannersRepo.getNextAdsAndPreload());
                    } catch (Exception e) {

                    }
                }
            }
            myList.add(stations.get(i));
        }
        return myList;
    }

    @Override
    public void showStation(StationModel response) {
        // The list is replaced, not appended to, so a refresh shows only the latest response.
        mDataSet.clear();
        List<Object> stations =  addNativeBanners(response.getStations());
        mDataSet.addAll(stations);
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();
    }

    private void playStation(Song mySong) {
        // The player type is saved first. The Handler then posts setPlayStation to the current
        // thread's looper, so it runs after onSelect returns.
        SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_RADIO);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setPlayStation(mySong);
            }
        });
    }
}
