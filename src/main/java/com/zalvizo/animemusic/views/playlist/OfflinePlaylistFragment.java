/*
 * Shows the database's playlists in a RecyclerView whose data list mixes Playlist rows with at
 * most one native ad, so each row callback checks the type before acting. Rename and remove only
 * write to DatabaseHelper and post an AppUpdateEvent; this fragment's own subscriber then rebuilds
 * the list from the database. Opening a playlist adds a SongsFragment over this screen and sets
 * the toolbar title, which the songs screen's callback pops and restores.
 */
package com.zalvizo.animemusic.views.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.OfflinePlaylistAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.songs.SongsFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's own playlists from DatabaseHelper. A tap opens the playlist's stored songs over this
 * screen; the row menu renames or removes the playlist. It reloads on every AppUpdateEvent.
 */
public class OfflinePlaylistFragment extends BaseFragment {

    /**
     * Holds Playlist objects and possibly one ad object, at the same positions the adapter shows.
     */
    private final List<Object> mDataSet = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private View viewEmptyList;
    private OfflinePlaylistAdapter mAdapter;
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = new DatabaseHelper(getContext());
        // Registered for the fragment's whole life, not just while its view exists, which is why
        // the subscriber checks for a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_playlist, container, false);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rcv_list);
        viewEmptyList = view.findViewById(R.id.view_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initData() {
        mAdapter = new OfflinePlaylistAdapter(getContext());
        mAdapter.setListener(new OfflinePlaylistAdapter.PlaylistListener() {
            @Override
            public void onSelect(int position) {
                // A tap on the ad row does nothing.
                if (mDataSet.get(position) instanceof Playlist) {
                    showPlaylistSongs((Playlist) mDataSet.get(position));
                }
            }

            @Override
            public void onEditMenu(int position) {
                if (mDataSet.get(position) instanceof Playlist) {
                    showRenameDialog((Playlist) mDataSet.get(position));
                }
            }

            @Override
            public void onRemoveMenu(int position) {
                if (mDataSet.get(position) instanceof Playlist) {
                    databaseHelper.deletePlaylistById(((Playlist) mDataSet.get(position)).getId());
                    // The row is not removed from the list here; the posted event triggers the
                    // reload.
                    postUpdate();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        loadPlaylists();
    }

    private void loadPlaylists() {
        // The list is rebuilt from scratch each time so it always mirrors the database.
        mDataSet.clear();
        mDataSet.addAll(databaseHelper.getAllPlaylists());
        // One ad row goes at the adapter's banner position when the list reaches it.
        MainActivity.NativeBannersAdmobRepo repo = ((MainActivity) getActivity()).getNativeBannersAdmobRepo();
        // With N as the banner position, N playlists get no ad, while N+1 get the ad at index N,
        // before the last playlist; each reload takes a new ad and starts preloading another.
        if (repo != null && mDataSet.size() > OfflinePlaylistAdapter.NATIVE_BANNER_POSITION) {
            mDataSet.add(OfflinePlaylistAdapter.NATIVE_BANNER_POSITION, repo.getNextAdsAndPreload());
        }
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();
        // The empty view appears only when there are no playlists, since the ad is never added to
        // an empty list.
        viewEmptyList.setVisibility(mDataSet.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showPlaylistSongs(Playlist playlist) {
        MainActivity activity = (MainActivity) getActivity();
        String appName = getString(R.string.app_name);
        SongsFragment fragment = SongsFragment.newInstance(PlaylistType.PLAYLIST_SONG_OFFLINE);
        fragment.setPlaylistId(playlist.getId());
        // The activity and title are captured now, so the callback can pop the added fragment and
        // restore the title.
        fragment.setListener(() -> {
            activity.popFragment();
            activity.changeTitleToolbar(appName);
        });
        // The songs screen is added to this fragment's parent container, over this screen, rather
        // than replacing it.
        activity.addFragment((ViewGroup) getView().getParent(), fragment);
        activity.changeTitleToolbar(playlist.getName());
    }

    private void showRenameDialog(Playlist playlist) {
        EditText edtName = new EditText(getContext());
        edtName.setText(playlist.getName());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_rename_playlist_title)
                .setView(edtName)
                .setPositiveButton(R.string.dialog_ok_button, (dialog, which) -> {
                    String name = edtName.getText().toString().trim();
                    // An empty name leaves the playlist unchanged; Cancel has no listener and only
                    // closes the dialog.
                    if (!name.isEmpty()) {
                        databaseHelper.updatePlaylistNameById(playlist.getId(), name);
                        postUpdate();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null)
                .show();
    }

    private void postUpdate() {
        AppUpdateEvent event = new AppUpdateEvent();
        // The subscriber here reloads on any AppUpdateEvent and does not check the action.
        event.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUpdateEvent event) {
        // mAdapter is null before initData and getView is null once the view is destroyed; either
        // case skips the reload.
        if (mAdapter != null && getView() != null) {
            loadPlaylists();
        }
    }

    @Override
    public boolean onBackPress() {
        // Never uses the press, so Back falls through to the activity's default handling.
        return false;
    }
}
