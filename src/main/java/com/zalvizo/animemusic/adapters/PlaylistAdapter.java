/*
 * Backs a RecyclerView list of playlists interleaved with native ad objects. getItemViewType picks
 * each row type from the element's class, onCreateViewHolder inflates the layout for that type,
 * and onBindViewHolder casts the element back to fill either a playlist row or an ad row. A
 * playlist flagged as reward-only that SharedPreferenceHelper does not list as claimed first opens
 * a RewardVideoDialog and plays only after the reward. Other playlist taps go straight to the
 * PlaylistListener. Ad rows show the ad once it has loaded and hide themselves if loading fails.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.FormatNumber;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.format.Native;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.dialogs.RewardVideoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Playlist rows and ad objects share one list, so positions count both; binding casts
     * non-playlist elements to Native.
     */
    private List<Object> mDataset = new ArrayList<>();
    private Context context;
    public static final int NATIVE_ADS_POSITION = 1;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_ADMOB_ADS = 1;
    private final int VIEW_TYPE_NATIVE_FAN_ADS = 2;

    private PlaylistListener mListener;

    public void setListener(PlaylistListener listener) {
        mListener = listener;
    }

    public PlaylistAdapter(Context c) {
        context = c;
    }

    /**
     * The contents are copied, and the RecyclerView is not notified here.
     */
    public void updateData(List<Object> dataset) {
        mDataset.clear();
        mDataset.addAll(dataset);
    }

    /**
     * Both ad layouts use this holder. viewRoot is the whole inflated row, and its visibility is
     * switched by the load and error callbacks.
     */
    public static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup adView;
        public View viewRoot;
        private ImageView failedLoad;

        public NativeAdsViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.ad_view);
            viewRoot = v;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type maps to its own layout file, and an unknown type returns null.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_playlist_v2, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_ADMOB_ADS) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_native_playlist_admob, parent, false);
            return new NativeAdsViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_FAN_ADS) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_native_banner_playlist, parent, false);
            return new NativeAdsViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        //check type
        if (holder instanceof ViewHolder) {
            final ViewHolder playlistHolder = (ViewHolder) holder;
            final Playlist playlist = (Playlist) mDataset.get(position);

            playlistHolder.tvTitle.setText(playlist.getName());
            playlistHolder.tvNumListen.setText(FormatNumber.format(playlist.getPlaybackCount()));
            playlistHolder.tvNumFavorite.setText(FormatNumber.format(playlist.getFavoritingsCount()));
            playlistHolder.tvCreatedAt.setText(playlist.getCreatedAtDate());
            playlistHolder.mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The claimed flag is read again at click time, so an unlock earned after
                        // this row was bound still takes effect without a rebind.
                        boolean isClaimed = SharedPreferenceHelper.getInstance(context).checkIsRewardedPlaylist(playlist.getId());
                        // For example, isReward 1 and not claimed opens the dialog. isReward 1 and
                        // already claimed, or isReward 0, plays directly.
                        if (playlist.isReward() == 1 && !isClaimed) {
                            RewardVideoDialog dialog = new RewardVideoDialog(context, playlist.getId());
                            dialog.setListener(new RewardVideoDialog.DialogListener() {
                                @Override
                                public void onRewarded() {
                                    // The selection proceeds only once the reward is granted;
                                    // closing or watching alone does nothing.
                                    mListener.onSelectPlay(position);
                                }

                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onWatch() {

                                }
                            });
                            // The dialog-open event is logged before the dialog is shown.
                            EventLog.rewardVideoDialogOpen(context);
                            dialog.show();
                        } else {
                            mListener.onSelectPlay(position);
                        }
                    }
                }
            });
            // The thumbnail is loaded center-cropped, and the broken-image drawable is shown if
            // the load fails.
            Glide.with(context).load(playlist.getThumbnail())
                    .centerCrop()
                    .error(R.drawable.ic_broken_image_80px)
                    .into(playlistHolder.imvThumb);
            // Both branches set visibility because a recycled holder keeps whatever the previous
            // row left visible.
            if (playlist.isNew() == 1) {
                playlistHolder.tvTagNew.setVisibility(View.VISIBLE);
            } else {
                playlistHolder.tvTagNew.setVisibility(View.GONE);
            }

            if (playlist.isReward() == 1) {
                playlistHolder.tvTagSpecial.setVisibility(View.VISIBLE);
                playlistHolder.unlockContainer.setVisibility(View.VISIBLE);
            } else {
                playlistHolder.tvTagSpecial.setVisibility(View.GONE);
                playlistHolder.unlockContainer.setVisibility(View.GONE);
            }

            // This check runs after the reward branch above, so the unlock container ends up
            // visible only when isReward is 1 and the playlist is not yet claimed. The special tag
            // stays visible either way.
            boolean isClaimed = SharedPreferenceHelper.getInstance(context).checkIsRewardedPlaylist(playlist.getId());
            if (isClaimed) {
                playlistHolder.unlockContainer.setVisibility(View.GONE);
            }

        } else {
            // Any holder that is not a playlist ViewHolder is treated as an ad row, and its
            // element is cast to Native.
            final Native nativeAd = (Native) mDataset.get(position);
            final NativeAdsViewHolder nativeAdsViewHolder = (NativeAdsViewHolder) holder;
            // A loaded ad is shown at once. Otherwise load and error callbacks are registered, and
            // they act on this bound holder.
            if (nativeAd.isLoaded()) {
                nativeAdsViewHolder.viewRoot.setVisibility(View.VISIBLE);
                nativeAd.inflate(nativeAdsViewHolder.viewRoot);
            } else {
                nativeAd.setOnLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        nativeAdsViewHolder.viewRoot.setVisibility(View.VISIBLE);
                        nativeAd.inflate(nativeAdsViewHolder.viewRoot);
                        return null;
                    }
                });
                nativeAd.setOnError(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // A failed ad hides its whole row, and failedLoad is shown only if it has
                        // been set.
                        nativeAdsViewHolder.viewRoot.setVisibility(View.GONE);
                        if (nativeAdsViewHolder.failedLoad != null) {
                            nativeAdsViewHolder.failedLoad.setVisibility(View.VISIBLE);
                        }
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only NativeAdvanced elements become ad rows, using the AdMob layout; every other element
        // is bound as a Playlist.
        if (mDataset.get(position) instanceof NativeAdvanced) {
            return VIEW_TYPE_NATIVE_ADMOB_ADS;
        }
        return VIEW_TYPE_ITEM;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mainContent;
        public ImageView imvThumb;
        public TextView tvTagNew;
        public TextView tvTagSpecial;
        public TextView tvTitle;
        public TextView tvNumListen;
        public TextView tvNumFavorite;
        public TextView tvCreatedAt;
        public LinearLayout unlockContainer;

        public ViewHolder(View v) {
            super(v);
            mainContent = v.findViewById(R.id.main_content);
            imvThumb = v.findViewById(R.id.imv_thumb);
            tvTitle = v.findViewById(R.id.tv_title);
            tvNumListen = v.findViewById(R.id.tv_num_listen);
            tvNumFavorite = v.findViewById(R.id.tv_num_favorite);
            tvCreatedAt = v.findViewById(R.id.created_at);
            unlockContainer = v.findViewById(R.id.unlock_container);
            tvTagNew = v.findViewById(R.id.tag_new);
            tvTagSpecial = v.findViewById(R.id.tag_special);
        }
    }

    /**
     * Positions passed here index the full mixed list, ad entries included.
     */
    public interface PlaylistListener {
        void onSelectPlay(int position);
        void onSelectMenu(int position);
    }
}
