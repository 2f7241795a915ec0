/*
 * Shows a ranked or new-song track list with native ad banners mixed in, and starts playback or
 * saves a track to a local playlist when the user acts on a row. BestPresenter fetches pages and
 * calls back into showPlayList, insertPlaylist and the loading and load-more indicators, while
 * this fragment keeps mDataSet in step with the adapter. Ads are placed before every tenth track,
 * so adapter positions differ from track positions. On play, the track list with ads removed and
 * the matching index are saved to shared preferences.
 */
package com.zalvizo.animemusic.views.best;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.SongAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.dialogs.RateDialog;
import com.zalvizo.animemusic.views.dialogs.SelectPlaylistDialog;
import com.zalvizo.animemusic.views.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BestFragment extends BaseFragment implements BestContract.View {

    private static boolean IS_REFRESH_ADS;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Mixed rows in adapter order: Song objects plus whatever ad objects the banner repo hands
     * out. Positions from adapter callbacks index into this list, so it must change together with
     * every adapter update.
     */
    private List<Object> mDataSet = new ArrayList<>();

    private SongAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private BestPresenter presenter;

    /**
     * These flags stop the matching show or hide calls from running twice, so the spinner is not
     * toggled again and the load-more row is not added or removed twice.
     */
    private boolean isShowLoading = false;
    private boolean isShowLoadMore = false;

    private MainActivity.NativeBannersAdmobRepo nativeBannersAdmobRepo;

    private PlaylistType playlistType = PlaylistType.PLAYLIST_BEST;

    /**
     * Stores the type as an int argument so it is rebuilt from the Bundle when the system
     * recreates the fragment.
     */
    public static BestFragment newInstance(int playlistType) {
        BestFragment fragment = new BestFragment();
        Bundle args = new Bundle();
        args.putInt("playlist_type", playlistType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the int written by newInstance, falling back to 0 when the key is missing;
        // the presenter is built here so it exists before initData uses it.
        playlistType = PlaylistType.valueOf(getArguments().getInt("playlist_type", 0));
        presenter = new BestPresenter(getContext(), playlistType);
        presenter.setView(this);

        // The ad repo is only available when hosted by MainActivity; otherwise it stays null and
        // addNativeBanners adds no ads.
        if (getContext() instanceof MainActivity) {
            nativeBannersAdmobRepo = ((MainActivity) getContext()).getNativeBannersAdmobRepo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_best, container, false);
    }

    @Override
    public void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.rcv_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);

        mLayoutManager = new LinearLayoutManager(rootView.getContext());
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Filters the mixed list down to tracks only, keeping their order, so the saved playlist holds
     * no ad rows.
     */
    public List<Song> extractCurrentPlaylist(List<Object> list) {
        List<Song> songs = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof Song) {
                songs.add((Song) item);
            }
        }

        return songs;
    }

    /**
     * Converts an adapter position into a position within the ad-free track list by subtracting
     * each non-Song row before it. Example: rows [ad, 10 songs, ad, song] with position 12 see
     * non-songs at 0 and 11, giving 12 - 2 = 10.
     */
    public int reCalculateCurrentSongIndex(int currentIndex, List<Object> list) {
        int songIndex = currentIndex;

        for (int i = 0; i < currentIndex; ++i) {
            if (!(list.get(i) instanceof Song)) {
                songIndex --;
            }
        }

        return songIndex;
    }

    @Override
    public void initData() {
        // The fetch starts before the adapter exists; the fragment relies on the response arriving
        // asynchronously, after the adapter is attached below.
        presenter.getFirstPlaylist();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isShowLoading && !isShowLoadMore) {
                }

            }
        });

        mAdapter = new SongAdapter(getContext(), playlistType);
        mAdapter.setListener(new SongAdapter.AdapterListener() {
            @Override
            public void onSelectPlay(int position) {
                // Ad rows can be tapped too; only Song rows are playable.
                if (!(mDataSet.get(position) instanceof Song)) {
                    Toasty.error(getContext(), "Can not play this song", Toast.LENGTH_SHORT,true).show();
                    return;
                }

                Song mySong = (Song) mDataSet.get(position);
                presenter.startPlaySong(mySong);

                playSong(mySong);

                List<Song> playlist = extractCurrentPlaylist(mDataSet);
                int songIndex = reCalculateCurrentSongIndex(position, mDataSet);

                // Saves the ad-free list and the index recalculated for it, so the saved index
                // points at the same track inside the saved list.
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(playlist);
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(songIndex);

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).expandExtraPlayer();
                }

                // The play-count request sits in a try block whose catch is empty, so any
                // exception while reading configs or sending it leaves playback unaffected.
                try {
                    Timber.d("Increase playcount for track id: %s", mySong.getId());
                    String pin = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getSsl();
                    String token = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getAccessToken();
                    RequestService.getInstance(pin).increasePlayCount(mySong.getId(), token);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onEdit(int position) {

            }

            @Override
            public void onRemove(int position) {

            }

            @Override
            public void onAddToPlaylist(final int position) {
                final SelectPlaylistDialog selectPlaylistDialog = new SelectPlaylistDialog(getContext());
                selectPlaylistDialog.setListener(new SelectPlaylistDialog.DialogListener() {
                    @Override
                    public void onSelectPlaylist(Playlist playlist) {
                        // Position was captured when the menu opened and is checked again only
                        // once the user picks a playlist.
                        if (!(mDataSet.get(position) instanceof Song)) {
                            Toasty.error(getContext(), "Cannot add to your playlist", Toast.LENGTH_SHORT, true).show();
                            return;
                        }

                        Song mySong = (Song) mDataSet.get(position);
                        // Tags the track with the chosen playlist id before the local insert, so
                        // the database row is linked to that playlist.
                        mySong.setPlaylistId(playlist.getId());
                        new DatabaseHelper(getContext()).insertSong(mySong);
                        EventLog.favoriteTrack(mySong.getId(), mySong.getTitle(), getContext());

                        Toasty.success(getContext(), "Success!", Toast.LENGTH_SHORT, true).show();

                        // Notifies other screens over EventBus that stored songs changed.
                        AppUpdateEvent appUpdateEvent = new AppUpdateEvent();
                        appUpdateEvent.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
                        EventBus.getDefault().post(appUpdateEvent);

                        try {
                            Timber.d("Increase favorite count for track id: %s", mySong.getId());
                            String pin = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getSsl();
                            String token = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getAccessToken();
                            RequestService.getInstance(pin).increaseFavoriteCount(mySong.getId(), token);

                            // Check for show rate dialog
                            int count = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogFavoriteCount();
                            long time = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogShowAt();
                            int openCount = SharedPreferenceHelper.getInstance(getContext()).getNumberOfAppOpen();
                            // True once the current time is past the stored rate-dialog show-at
                            // time.
                            boolean hasLaterTime = (new Date().getTime() > time);

                            // The favorite counter is increased on every add, whether or not the
                            // dialog shows.
                            SharedPreferenceHelper.getInstance(getContext()).saveKeyRateDialogFavoriteCount(count + 1);

                            // Shows the rate dialog from the fourth favorite on (old count 3 plus
                            // 1 is greater than 3), once the show-at time has passed and the app
                            // has been opened at least twice. An exception here skips the check
                            // silently.
                            if (count + 1 > 3 && hasLaterTime && openCount > 1) {
                                new RateDialog(getContext()).show();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                selectPlaylistDialog.show();
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches again only when the list is empty; otherwise it just
                // stops the spinner.
                if (mDataSet.isEmpty()) {
                    presenter.getFirstPlaylist();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void showLoading() {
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
    public void showLoadmore() {
        if (!isShowLoadMore) {
            mAdapter.addLoadmoreItem();
            // The load-more row is expected last, so its position is the new count minus one.
            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);

            isShowLoadMore = true;
        }
    }

    @Override
    public void hideLoadmore() {
        if (isShowLoadMore) {
            mAdapter.removeLoadmoreItem();
            // After the last row is removed, the count equals the index that row had, so it is the
            // right position to report.
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());

            isShowLoadMore = false;
        }
    }

    /**
     * Builds the mixed list by putting one ad before tracks at indices 0, 10, 20 and so on.
     * Example: 25 tracks give ads before tracks 0, 10 and 20, so 28 rows. A failed ad fetch is
     * swallowed and that slot gets no ad.
     */
    public List<Object> addNativeBanners(List<Song> originDataSet) {
        final int AdsDistance = 10;

        List<Object> dataSet = new ArrayList<>();

        for (int i = 0; i < originDataSet.size(); ++i) {
            if (i % AdsDistance == 0 && nativeBannersAdmobRepo != null) {
                try {
                    dataSet.add(nativeBannersAdmobRepo.getNextAdsAndPreload());
                } catch (Exception ex) {
                }
            }

            dataSet.add(originDataSet.get(i));
        }

        return dataSet;
    }

    @Override
    public void showPlayList(SongsModel songsModel) {
        // Replaces the whole list; ad spacing restarts at zero for the new data.
        mDataSet.clear();

        List<Object> dataSet = addNativeBanners(songsModel.getTracks());
        mDataSet.addAll(dataSet);
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshAdsItem() {
        // Row 0 holds an ad whenever the repo was present and the first ad fetch succeeded.
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void insertPlaylist(SongsModel songsModel) {
        // An empty page changes nothing and skips the adapter update.
        if (songsModel.getTracks().isEmpty()) {
            return;
        }
        // Ad spacing is counted per page, so each appended page starts with its own ad.
        List<Object> dataSet = addNativeBanners(songsModel.getTracks());
        mDataSet.addAll(dataSet);
        mAdapter.insertData(dataSet);

        // Assumes insertData appended at the end. Example: 20 rows before and 22 added give a
        // count of 42, so the range starts at 42 - 22 = 20.
        mAdapter.notifyItemRangeInserted(mAdapter.getItemCount() - dataSet.size(), dataSet.size());
    }

    private void playSong(final Song mySong) {
        // The player type is stored before setPlaySong is posted, so it is already saved when that
        // runs.
        SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_SONG);

        // Posting delays setPlaySong until the current click handling has returned and the looper
        // runs it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setPlaySong(mySong);
            }
        });

        int count = SharedPreferenceHelper.getInstance(getContext()).getPlayCounter();
        SharedPreferenceHelper.getInstance(getContext()).savePlayCounter(count + 1);
    }

}
