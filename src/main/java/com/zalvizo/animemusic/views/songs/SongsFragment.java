/*
 * Shows a scrollable list of songs from one of three sources (an online playlist, a keyword
 * search, or an offline playlist in the local database) and lets the user play a song, add it to a
 * playlist or remove it. The fragment acts as the view for SongsPresenter. It asks the presenter
 * for a first or next page, and the presenter calls back updatePlayList, insertPlaylist and the
 * loading and load-more toggles. Ad items are placed among the songs before rows reach the
 * adapter, so mDataSet mixes Song objects with other objects. Positions must therefore be mapped
 * to song-only indexes before a song is saved as the current track. The playlist id and keyword
 * setters must run before initData, which starts the first load with them.
 */
package com.zalvizo.animemusic.views.songs;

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
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.dialogs.CommonDialog;
import com.zalvizo.animemusic.views.dialogs.RateDialog;
import com.zalvizo.animemusic.views.dialogs.SelectPlaylistDialog;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.melnykov.fab.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SongsFragment extends BaseFragment implements SongsContract.View {
    //... action view
    private FloatingActionButton btnReturn;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayoutManager mLayoutManager;
    private SongAdapter mAdapter;
    private View viewEmptyList;

    // ... init data
    private FragmentListener listener;
    /**
     * Adapter rows in display order: Song objects plus ad items. Every handler indexes into this
     * list with the adapter position, so it must stay in step with the adapter's own data.
     */
    private List<Object> mDataSet =new ArrayList<>();
    private SongsPresenter presenter;
    /**
     * Read from the arguments in onCreate. It picks the loading calls, the adapter song type and
     * whether the return button is shown.
     */
    private PlaylistType playlistType = PlaylistType.PLAYLIST_SONG_ONLINE;
    /**
     * Used as the playlist to page through online or to read from the database offline. It stays 0
     * unless setPlaylistId is called.
     */
    private int playlistId = 0;
    private String keyword = "";
    /**
     * Both flags stop the show and hide calls from repeating, and they block the scroll trigger so
     * only one request runs at a time.
     */
    private boolean isShowLoading = false;
    private boolean isShowLoadMore = false;
    /**
     * Set only when the host is MainActivity. While it is null, addNativeAdmobBanners adds no ad
     * items.
     */
    private MainActivity.NativeBannersAdmobRepo nativeBannersAdmobRepo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ... Load from bundle
        Bundle bundle = getArguments();
        // getArguments() is dereferenced without a check, so the fragment has to be built through
        // newInstance. An absent key gives 0, which is passed to PlaylistType.valueOf.
        int typePlaylist = bundle.getInt("playlist_type", 0);
        playlistType = PlaylistType.valueOf(typePlaylist);

        // Paired with the unregister in onDestroy. onMessageEvent receives song updates for the
        // whole life of the fragment, not just while it is visible.
        EventBus.getDefault().register(this);

        if (getContext() instanceof  MainActivity){
            MainActivity mainActivity = (MainActivity) getContext();
            nativeBannersAdmobRepo = mainActivity.getNativeBannersAdmobRepo();
        }
    }

    /**
     * Stores the type as its int value so it survives re-creation through the arguments bundle.
     */
    public static SongsFragment newInstance(PlaylistType playlistType){
        SongsFragment fragment = new SongsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_type", playlistType.getValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Starts a fresh search from offset 0. If called before onCreateView has built the presenter,
     * only the keyword is stored, and a later swipe-to-refresh on an empty list uses it.
     */
    public void searchSongByKeyword(String keyword){
        this.keyword = keyword;
        if (presenter != null){
            presenter.getSongSearchFirst(keyword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ...init presenter
        presenter = new SongsPresenter(getContext());
        // The presenter keeps this reference and calls back into the fragment when its network
        // callbacks arrive.
        presenter.setView(this);
        return inflater.inflate(R.layout.fragment_songs, container, false);
    }

    @Override
    public void initView(View view) {
        // The return button is hidden only for searches (see the end of initData).
        btnReturn = view.findViewById(R.id.btn_return);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.rcv_list);
        mLayoutManager = new LinearLayoutManager(getContext());
        viewEmptyList = view.findViewById(R.id.view_empty);
        // The return button hides while the list scrolls down and comes back on scrolling up.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) btnReturn.hide();
                else if (dy < 0) btnReturn.show();
            }
        });
    }

    /**
     * Wires the click, scroll, adapter and refresh handlers, then starts the first load. Online
     * and offline lists load at once; a search waits for searchSongByKeyword.
     */
    @Override
    public void initData() {

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onBack();
                }
            }
        });

        // Triggers paging when fewer than four rows are left below the last visible one. For 22
        // rows, scrolling until row 19 is visible asks for the next page. Lists of four rows or
        // fewer never page. Offline lists have no next page.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // load the next page when close to the end of the list
                if (!isShowLoading
                        && !isShowLoadMore
                        && lastVisibleItem > (totalItemCount - 4)
                        && totalItemCount > 4){
                    if (playlistType == PlaylistType.PLAYLIST_SONG_ONLINE){
                        presenter.getSongOnlineNext(playlistId);
                    } else if (playlistType == PlaylistType.PLAYLIST_SONG_SEARCH) {
                        presenter.getSongSearchNext(keyword);
                    }
                }
            }
        });
        // Offline rows get the offline song type and every other source gets the online one, so
        // the adapter can show source-specific row actions.
        mAdapter = new SongAdapter(getContext(), playlistType);
        if (playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE){
            mAdapter.setSongType(SongAdapter.SongType.SONG_OFFLINE);
        }else{
            mAdapter.setSongType(SongAdapter.SongType.SONG_ONLINE);
        }

        mAdapter.setListener(new SongAdapter.AdapterListener() {
            @Override
            public void onSelectPlay(int position) {
                // Rejects positions outside the list and taps on ad rows, since only Song objects
                // can be played.
                if (position < 0 || position >= mDataSet.size()){
                    Toasty.error(getContext(),
                            "Can not play this song",
                            Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (!(mDataSet.get(position) instanceof Song)){
                    Toasty.error(getContext(),
                            "Can not play this song",
                            Toast.LENGTH_SHORT, true).show();
                    return;
                }
                Song song = (Song) mDataSet.get(position);
                presenter.startPlaySong(song);
                playSong(song);

                // re-organize not add admod item to 'my playlist'
                List<Song> realPlaylist = extractCurrentPlaylist(mDataSet);
                // The saved playlist holds songs only, so the index drops one for each ad item
                // before the tapped position. With an ad at 0 and at 12, tapping position 13 saves
                // index 11.
                int realPlayIndex = reCalculateCurrentSongIndex(position,mDataSet);
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(realPlaylist);
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(realPlayIndex);

                // ...expand extra player
                if (getActivity() instanceof MainActivity){
                    // Only MainActivity offers the expanded player; in any other host this step is
                    // skipped.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.expandExtraPlayer();
                }

                // ... page service increase play count
                try {
                    // Reporting the play to the server is best effort: any exception is swallowed
                    // so playback isn't affected.
                    Timber.d("Increase playcount for track id: %s", song.getId());
                    String pin = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getSsl();
                    String accessToken = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getAccessToken();
                    RequestService.getInstance(pin).increasePlayCount(song.getId(), accessToken);
                }catch (Exception e){}
            }

            @Override
            public void onEdit(int position) {
            }

            @Override
            public void onAddToPlaylist(int position) {
                SelectPlaylistDialog selectPlaylistDialog = new SelectPlaylistDialog(getContext());
                selectPlaylistDialog.setListener(new SelectPlaylistDialog.DialogListener() {
                    @Override
                    public void onSelectPlaylist(Playlist playlist) {

                        // The check runs when the dialog returns a playlist, and it reads the
                        // position captured when the dialog was opened.
                        if (!(mDataSet.get(position) instanceof Song)){
                            Toasty.error(getContext(),
                                    "Cannot add to your playlist",
                                    Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        Song song = (Song) mDataSet.get(position);
                        // The song is stamped with the chosen playlist id before insertion so the
                        // database row belongs to that playlist.
                        song.setPlaylistId(playlist.getId());
                        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
                        databaseHelper.insertSong(song);

                        EventLog.favoriteTrack(song.getId(), song.getTitle(), getContext());
                        Toasty.success(getContext(),
                                "Success!",
                                Toast.LENGTH_SHORT, true).show();

                        // ... reload playlist
                        AppUpdateEvent appUpdateEvent = new AppUpdateEvent();
                        // Posts UPDATE_SONG so any offline SongsFragment, this one included,
                        // reloads from the database through onMessageEvent.
                        appUpdateEvent.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
                        EventBus.getDefault().post(appUpdateEvent);

                        // ... page service increase favorite count
                        try {
                            Timber.d("Increase favorite count for track id: %s", song.getId());
                            String pin = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getSsl();
                            String accessToken = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getAccessToken();
                            RequestService.getInstance(pin).increaseFavoriteCount(song.getId(), accessToken);

                            // ... check rate us dialog required
                            int favoriteCount = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogFavoriteCount();
                            // The rate dialog's stored show time is compared with the current
                            // epoch milliseconds. The dialog can appear only after that moment has
                            // passed.
                            long showRateTime = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogShowAt();
                            int appOpenCounter = SharedPreferenceHelper.getInstance(getContext()).getNumberOfAppOpen();

                            boolean isRateDialogShow = new Date().getTime() > showRateTime;

                            // The count is incremented before the test. With a stored count of 3
                            // it becomes 4 and passes `> 3`, so the fourth favorite is the first
                            // that can show the dialog, and only if the app has been opened at
                            // least twice. Any exception earlier in this block skips the count and
                            // the dialog.
                            SharedPreferenceHelper.getInstance(getContext()).saveKeyRateDialogFavoriteCount(++favoriteCount);
                            if (favoriteCount > 3 && isRateDialogShow && appOpenCounter > 1){
                                new RateDialog(getContext()).show();
                            }
                        }catch (Exception e){}
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                selectPlaylistDialog.show();
            }

            @Override
            public void onRemove(int position) {
                CommonDialog commonDialog = new CommonDialog(getContext());
                commonDialog.setTitle(getString(R.string.dialog_remove_song_title));
                commonDialog.setMessage(getString(R.string.dialog_remove_song_message));
                commonDialog.setListener(new CommonDialog.DialogListener() {
                    @Override
                    public void onOk() {
                        // As with adding, the position is read when the user confirms, so it
                        // refers to the row tapped when the dialog opened.
                        if (!(mDataSet.get(position) instanceof Song)){
                            Toasty.error(getContext(),
                                    "Cannot remove this song",
                                    Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        Song song = (Song) mDataSet.get(position);
                        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
                        databaseHelper.deleteSong(song);

                        // The database row is deleted first, then the in-memory row. The whole
                        // list is redrawn because every later position shifts. Ad items go too
                        // once no song is left.
                        mDataSet.remove(position);
                        if (extractCurrentPlaylist(mDataSet).isEmpty()) mDataSet.clear();
                        mAdapter.updateData(mDataSet);
                        mAdapter.notifyDataSetChanged();
                        if (mDataSet.isEmpty()){
                            viewEmptyList.setVisibility(View.VISIBLE);
                        }else{
                            viewEmptyList.setVisibility(View.GONE);
                        }

                        Toasty.success(getContext(),
                                "Success!",
                                Toast.LENGTH_SHORT, true).show();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commonDialog.show();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // A pull reloads only when the list is empty; otherwise the spinner is stopped at once and
        // the current rows stay.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mDataSet.isEmpty()){
                    if (playlistType == PlaylistType.PLAYLIST_SONG_ONLINE){
                        presenter.getSongOnlineFirst(playlistId);
                    }else if (playlistType == PlaylistType.PLAYLIST_SONG_SEARCH){
                        presenter.getSongSearchFirst(keyword);
                    }else if (playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE){
                        presenter.getSongOffline(playlistId);
                    }
                }else{
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        });

        // Search lists skip the initial load and hide the return button; their first page comes
        // from searchSongByKeyword.
        if (playlistType == PlaylistType.PLAYLIST_SONG_ONLINE){
            presenter.getSongOnlineFirst(playlistId);
        }else if (playlistType == PlaylistType.PLAYLIST_SONG_SEARCH){
            btnReturn.setVisibility(View.GONE);
        }else if (playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE){
            presenter.getSongOffline(playlistId);
        }
    }

    /**
     * Always returns true, so the back press is treated as consumed here even when no listener is
     * set.
     */
    @Override
    public boolean onBackPress() {
        if (listener != null){
            listener.onBack();
        }
        return true;
    }

    /**
     * Replaces the whole list with a first page or a full offline read. The adapter gets the same
     * list with ads, so mDataSet and the adapter hold the same rows.
     */
    @Override
    public void updatePlayList(List<Song> list) {
        mDataSet.clear();
        List<Object> dataWithAdmobBanners = addNativeAdmobBanners(list);
        mDataSet.addAll(dataWithAdmobBanners);
        mAdapter.updateData(dataWithAdmobBanners);

        mAdapter.notifyDataSetChanged();

        if (mDataSet.isEmpty()){
            viewEmptyList.setVisibility(View.VISIBLE);
        }else{
            viewEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void insertPlaylist(List<Song> list) {
        // An empty page changes nothing. The scroll trigger can then fire again, and the presenter
        // repeats the same offset.
        if (list.isEmpty()) return;
        List<Object> dataWithAdmobBanners = addNativeAdmobBanners(list);
        mAdapter.insertData(dataWithAdmobBanners);

        // The adapter already holds the new rows, so the inserted range starts at the new item
        // count minus their number. For 22 rows plus 21 new ones, it starts at 22.
        mAdapter.notifyItemRangeInserted(mAdapter.getItemCount() - dataWithAdmobBanners.size(), dataWithAdmobBanners.size());
        mDataSet.addAll(dataWithAdmobBanners);
    }

    @Override
    public void showLoading() {
        // The refresh spinner also serves as the first-page loading indicator.
        if (!isShowLoading){
            mSwipeRefresh.setRefreshing(true);
            isShowLoading = true;
        }
    }

    @Override
    public void hideLoading() {
        if (isShowLoading){
            mSwipeRefresh.setRefreshing(false);
            isShowLoading = false;
        }
    }

    @Override
    public void showLoadmore() {
        if (!isShowLoadMore){
            mAdapter.addLoadmoreItem();
            // The load-more row is appended to the adapter only, not to mDataSet, so it is added
            // and removed through the adapter's own calls.
            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            isShowLoadMore = true;
        }
    }

    @Override
    public void hideLoadmore() {
        if (isShowLoadMore){
            mAdapter.removeLoadmoreItem();
            // After removal the item count equals the index the removed last row had, so that
            // count is passed as the removed position.
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
            isShowLoadMore = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUpdateEvent event) {
        // Only offline lists reload, because only they are read from the database the event refers
        // to.
        if (event.getAction() == AppUpdateEvent.UpdateAction.UPDATE_SONG
                && playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE){
            presenter.getSongOffline(playlistId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void playSong(Song mySong) {

        // The player type is saved before the posted update so the player reads PLAY_SONG when
        // setPlaySong runs.
        SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_SONG);

        // Posting defers setPlaySong to a later turn of this thread's message queue, after the
        // current click handling ends.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // update music playing ground
                setPlaySong(mySong);
            }
        });

        // The play counter is read, incremented and saved on every call to playSong, whether or
        // not the play request succeeds.
        int counterInt = SharedPreferenceHelper.getInstance(getContext()).getPlayCounter();
        SharedPreferenceHelper.getInstance(getContext()).savePlayCounter(++counterInt);
    }

    /**
     * Keeps Song objects in their order and drops every other item; a list without songs gives an
     * empty list.
     */
    public List<Song> extractCurrentPlaylist(List<Object> data) {
            List<Song> res = new ArrayList<>();
            for (Object item: data){
                if (item instanceof Song){
                    res.add((Song) item);
                }
            }
            return res;
    }

    /**
     * Subtracts one for each non-Song item before position, turning a display position into a
     * song-only index. Position 0 always maps to 0.
     */
    public int reCalculateCurrentSongIndex(int position, List<Object> data) {
        int realPlayIndex = position;
        for (int i = 0; i < position; i++){
            if (!(data.get(i) instanceof Song)){
                realPlayIndex--;
            }
        }
        return realPlayIndex;
    }

    /**
     * Builds the display list for one page. It adds one ad before the first song and one before
     * the twelfth, so 20 songs become 22 items. Pages of 11 songs or fewer get only the first ad,
     * and an empty page gives an empty list. Each page handled here, including each next page,
     * gets its own ads.
     */
    public List<Object> addNativeAdmobBanners(List<Song> originalSongs) {
        List<Object> res = new ArrayList<>();
        for (int i = 0; i < originalSongs.size(); i++){
            // ad items go before the 1st and the 12th song
            if (i == 0 || i == 11){
                // A failed ad fetch is ignored, and the song is added without an ad in front of
                // it.
                if (nativeBannersAdmobRepo != null){
                    try {
                        res.add(nativeBannersAdmobRepo.getNextAdsAndPreload());
                    }catch (Exception e){

                    }
                }
            }
            res.add(originalSongs.get(i));
        }
        return res;
    }

    @Override
    public void refreshAdsItem() {
        // Redraws only row 0, which holds the first page's ad whenever an ad was added there.
        mAdapter.notifyItemChanged(0);
    }
}
