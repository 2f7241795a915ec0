/*
 * Shows one of two playlist lists, featured or genre, chosen by the type argument, in a
 * single-column RecyclerView with native ad items mixed in. It also opens a playlist's songs in a
 * child fragment stacked over the list. FeaturedPresenter fetches the playlists and calls back
 * into this view through showPlayList, showLoading, hideLoading and showPlaylistSong. mDataSet
 * mirrors the adapter's items, ads included, so a clicked position maps to the same object. A
 * shared ad counter decides when choosing a playlist also shows an interstitial.
 */
package com.zalvizo.animemusic.views.featured;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.PlaylistAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.songs.SongsFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends BaseFragment implements FeaturedContract.View {

  /**
   * Each list, featured or genre, has its own. It stays -1 until the first ad is inserted and is
   * set only once.
   */
  private int FIRST_ADS_POSITION = -1;
  private static boolean IS_REFRESH_ADS = false;

  private PlaylistType playlistType = PlaylistType.PLAYLIST_FEATURE;
  private SwipeRefreshLayout mSwipeRefresh;
  private RecyclerView mRecyclerView;
  private PlaylistAdapter mAdapter;
  private RecyclerView.LayoutManager mLayoutManager;
  /**
   * Holds the same items as the adapter, ads included, so a clicked position indexes the same
   * object; the swipe-refresh listener also checks it for emptiness.
   */
  private List<Object> mDataSet = new ArrayList<>();
  private FeaturedPresenter presenter;
  private View mContainerFragment;
  /**
   * Stays null unless ads are on, configs exist and the top-list banner flag is not 1; while it is
   * null, addNativeAds inserts no ads.
   */
  private MainActivity.NativeBannersAdmobRepo nativeBannersRepo;

  /**
   * The type is passed as an int through the arguments so it survives re-creation; onCreate turns
   * it back into a PlaylistType, using 0 when the argument is absent.
   */
  public static FeaturedFragment newInstance(int type) {
    FeaturedFragment fragment = new FeaturedFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("playlist_type", type);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    playlistType = PlaylistType.valueOf(getArguments().getInt("playlist_type", 0));
    if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
      Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
      if (configs != null && configs.getIsTopListBanner() != 1) {
        // The cast assumes the hosting activity is MainActivity, which owns the shared native ad
        // repository.
        nativeBannersRepo = ((MainActivity) getContext()).getNativeBannersAdmobRepo();
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The presenter is built and given this view here, before initData starts a request, because
    // FeaturedPresenter calls the view without a null check.
    presenter = new FeaturedPresenter(getContext());
    presenter.setView(this);
    return inflater.inflate(R.layout.fragment_featured, container, false);
  }

  @Override public void initView(View view) {
    mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
    mRecyclerView = view.findViewById(R.id.rcv_list);
    mContainerFragment = view.findViewById(R.id.container_fragment);
    // A span count of 1 gives a single-column list.
    mLayoutManager = new GridLayoutManager(getContext(), 1);
  }

  @Override public void initData() {
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mAdapter = new PlaylistAdapter(getContext());
    mAdapter.setListener(new PlaylistAdapter.PlaylistListener() {
      @Override public void onSelectPlay(int position) {
        // Positions that hold an ad rather than a Playlist cannot be opened.
        if (!(mDataSet.get(position) instanceof Playlist)) {
          Toasty.error(getContext(), "Cannot select playlist", Toast.LENGTH_SHORT, true).show();
          return;
        }
        Playlist playlist = (Playlist) mDataSet.get(position);
        presenter.showPlaylist(playlist);
        changeToolbarTitle(playlist.getName());
        //log fabric
        EventLog.choosePlaylist(playlist.getId(), playlist.getName(), getContext());
        if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()){
          // The counter counts playlist choices toward an interstitial: with a rate of 3, choices
          // raise it to 1, 2, then 3, which shows the ad and resets it to 0, so every third choice
          // shows one.
          int choosePlaylistCounter = SharedPreferenceHelper.getInstance(getContext()).getChoosePlaylistCounter();
          Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
          SharedPreferenceHelper.getInstance(getContext()).saveChoosePlaylistCounter(choosePlaylistCounter+1);
          if (choosePlaylistCounter+1>=configs.getChoosePlaylistAdsRate()){
            //log fabric
            EventLog.intersOnChoosePlaylist(getContext());
            AdManager.getInstance(getContext()).showInterstitial();
            SharedPreferenceHelper.getInstance(getContext()).saveChoosePlaylistCounter(0);
          }
        }
      }

      @Override public void onSelectMenu(int position) {

      }
    });

    mRecyclerView.setAdapter(mAdapter);
    mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // A pull reloads only when nothing has loaded yet; when data is present it just stops the
        // spinner.
        if (mDataSet.isEmpty()) {
          presenter.getPlaylist();
        } else {
          mSwipeRefresh.setRefreshing(false);
        }
      }
    });

    presenter.getPlaylist();
  }

  @Override public boolean onBackPress() {
    if (!isAdded()) {
      return false;
    }
    boolean result = false;
    // Each child BaseFragment is asked in turn; the title is reset after every ask, and the loop
    // stops at the first one that handles the press.
    for (Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment instanceof BaseFragment) {
        result = ((BaseFragment) fragment).onBackPress();
        changeToolbarTitle(getString(R.string.app_name));
        if (result) {
          break;
        }
      }
    }
    return result;
  }

  @Override public void showPlayList(PlaylistModel model) {
    // The list and the adapter both get the freshly built items, so their positions stay aligned.
    mDataSet.clear();
    List<Object> dataSet;
    // The presenter's one response carries both lists, and the type picks which one to show.
    if (playlistType == PlaylistType.PLAYLIST_FEATURE) {
      dataSet = addNativeAds(model.getFeaturePlaylists());

    } else {
      dataSet = addNativeAds(model.getGenresPlaylists());

    }
    mDataSet.addAll(dataSet);
    mAdapter.updateData(dataSet);
    mAdapter.notifyDataSetChanged();
  }

  @Override public void showLoading() {
    mSwipeRefresh.setRefreshing(true);
  }

  @Override public void hideLoading() {
    mSwipeRefresh.setRefreshing(false);
  }

  @Override public void showPlaylistSong(int playlistId) {
    SongsFragment fragment = SongsFragment.newInstance(PlaylistType.PLAYLIST_SONG_ONLINE);
    fragment.setPlaylistId(playlistId);
    fragment.setListener(new FragmentListener() {
      @Override public void onBack() {
        hidePlaylistSong();
        changeToolbarTitle(getString(R.string.app_name));
      }
    });

    replaceFragment(fragment);
    mContainerFragment.setVisibility(View.VISIBLE);
  }

  @Override public void hidePlaylistSong() {
    removeFragment();
    mContainerFragment.setVisibility(View.GONE);
  }

  private void replaceFragment(BaseFragment fragment) {
    final FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.container_fragment, fragment);
    // Adding to the back stack lets removeFragment pop the songs screen later, after which
    // hidePlaylistSong hides the container again.
    transaction.addToBackStack("song_fragment");
    transaction.commit();
  }

  private void removeFragment() {
    FragmentManager fragmentManager = getChildFragmentManager();
    // Popping only when an entry exists means a hide with nothing shown leaves the stack
    // untouched.
    if (fragmentManager.getBackStackEntryCount() > 0) {
      fragmentManager.popBackStack();
    }
  }

  private void changeToolbarTitle(String title) {
    // The activity toolbar is changed only under MainActivity; setTitle runs in both cases.
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).changeTitleToolbar(title);
    }
    setTitle(title);
  }

  /**
   * Returns the playlists in order with an ad item placed before playlist index 0 and then every 6
   * playlists, so 13 playlists give ad, p0 to p5, ad, p6 to p11, ad, p12. If either of the first
   * two is a reward playlist not yet unlocked, the first ad goes before index 2 instead, which
   * puts ads before indexes 2, 8 and 14.
   */
  private List<Object> addNativeAds(List<Playlist> playlists) {
    List<Object> items = new ArrayList<>();
    boolean isShowAds =
        SharedPreferenceHelper.getInstance(getContext()).getIsShowAds();

    if (isShowAds) {
      int firstAdPosition = 0;
      for (int i = 0; i < playlists.size(); i++) {

        if (nativeBannersRepo != null){
          try {
            // push the first ad below the top two items if either is a locked rewarded playlist
            if (i == 0) {
              Playlist p1 = playlists.get(0);
              boolean isRewarded1 = SharedPreferenceHelper.getInstance(getContext())
                  .checkIsRewardedPlaylist(p1.getId());

              Playlist p2 = playlists.get(1);
              boolean isRewarded2 = SharedPreferenceHelper.getInstance(getContext())
                  .checkIsRewardedPlaylist(p2.getId());

              if ((playlists.get(0).isReward() == 1 && !isRewarded1) || (playlists.get(1).isReward() == 1 && !isRewarded2)) {
                firstAdPosition = 2;
              }
            }
            // Exactly firstAdPosition playlists come before the first ad, so that number is also
            // the ad's adapter position, which refreshAdsItem relies on.
            if (i == firstAdPosition) {
              if (FIRST_ADS_POSITION < 0) {
                FIRST_ADS_POSITION = firstAdPosition;
              }
              items.add(nativeBannersRepo.getNextAdsAndPreload());
              firstAdPosition += 6;
            }
          } catch (Exception ignored) {
          }
        }
        items.add(playlists.get(i));
      }
    } else {
      for (int i = 0; i < playlists.size(); i++) {
        items.add(playlists.get(i));
      }
    }
    return items;
  }

  @Override public void refreshAdsItem() {
    // Redraws only the first ad item of this list, at the position recorded in addNativeAds.
    mAdapter.notifyItemChanged(FIRST_ADS_POSITION);
  }

}
