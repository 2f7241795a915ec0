/*
 * Renders one RecyclerView list out of three kinds of element: Song objects, NativeAdvanced ads
 * and a shared sentinel object for the load-more row. getItemViewType sorts each element by its
 * class or by identity with the sentinel, onCreateViewHolder inflates the matching row, and
 * onBindViewHolder fills song rows and hands ad rows to bindNativeAd, which StationAdapter reuses.
 * None of updateData, insertData, addLoadmoreItem or removeLoadmoreItem call a notify method, so
 * the caller must notify after each of them. songType decides which popup actions a song row
 * offers.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.FormatNumber;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Song rows mixed with NativeAdvanced ad rows, and a load-more row at the end while a page
 * loads. Listener positions index the whole list, ad rows included.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selects the popup action a song row shows: SONG_ONLINE shows add-to-playlist and
     * SONG_OFFLINE shows remove.
     */
    public enum SongType {
        SONG_ONLINE,
        SONG_OFFLINE
    }

    public interface AdapterListener {
        void onSelectPlay(int position);

        void onEdit(int position);

        void onRemove(int position);

        void onAddToPlaylist(int position);
    }

    /**
     * A single static instance, so every SongAdapter shares it. Rows are matched by reference, and
     * any plain Object other than this one would be bound as a Song.
     */
    private static final Object LOAD_MORE_ITEM = new Object();

    /**
     * Any element that is neither a NativeAdvanced nor the sentinel gets VIEW_TYPE_ITEM, which
     * onBindViewHolder binds as a Song.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_ADS = 1;
    private final int VIEW_TYPE_LOAD_MORE = 2;

    private final List<Object> mDataset = new ArrayList<>();
    private final Context context;
    private final PlaylistType playlistType;
    /**
     * Stays SONG_ONLINE unless setSongType is called, so add-to-playlist is the default menu
     * action.
     */
    private SongType songType = SongType.SONG_ONLINE;
    private AdapterListener mListener;

    public SongAdapter(Context context, PlaylistType playlistType) {
        this.context = context;
        this.playlistType = playlistType;
    }

    public void setSongType(SongType songType) {
        this.songType = songType;
    }

    public void setListener(AdapterListener listener) {
        mListener = listener;
    }

    /**
     * Copies the elements; the caller notifies the change.
     */
    public void updateData(List<Object> dataset) {
        mDataset.clear();
        mDataset.addAll(dataset);
    }

    /**
     * Appends after everything already held. A load-more row that is still present would end up
     * mid-list, so call removeLoadmoreItem first.
     */
    public void insertData(List<Object> dataset) {
        mDataset.addAll(dataset);
    }

    public void addLoadmoreItem() {
        mDataset.add(LOAD_MORE_ITEM);
    }

    /**
     * remove(Object) drops only the first element equal to the sentinel. Plain Object equality is
     * identity, so no Song or ad is removed, and nothing changes when the sentinel is absent.
     */
    public void removeLoadmoreItem() {
        mDataset.remove(LOAD_MORE_ITEM);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_NATIVE_ADS) {
            return new AdViewHolder(inflater.inflate(R.layout.row_native_banner_admob, parent, false));
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            // The load-more row needs no view lookups, so it reuses the ad holder class.
            return new AdViewHolder(inflater.inflate(R.layout.row_loadmore, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Object item = mDataset.get(position);
        // The branch follows the element rather than the holder. The holder check then leaves
        // load-more rows, which hold an AdViewHolder, with nothing to bind.
        if (item instanceof NativeAdvanced) {
            bindNativeAd((NativeAdvanced) item, holder.itemView);
        } else if (holder instanceof ViewHolder) {
            ViewHolder songHolder = (ViewHolder) holder;
            // Every element of the item view type must be a Song here; any other object throws
            // ClassCastException.
            Song song = (Song) item;
            songHolder.tvTitle.setText(song.getTitle());
            songHolder.tvNumListen.setText(FormatNumber.format(song.getPlaybackCount()));
            songHolder.tvNumFavorite.setText(FormatNumber.format(song.getFavoritingsCount()));
            songHolder.tvCreatedAt.setText(song.getCreatedAtDate());
            songHolder.tvTagNew.setVisibility(song.isNew() ? View.VISIBLE : View.GONE);
            // Rank is hidden in every other list type. Setting GONE explicitly stops a recycled
            // row from keeping a rank from an earlier bind.
            if (playlistType == PlaylistType.PLAYLIST_BEST) {
                songHolder.tvRank.setVisibility(View.VISIBLE);
                songHolder.tvRank.setText(String.valueOf(song.getTodayRank()));
            } else {
                songHolder.tvRank.setVisibility(View.GONE);
            }
            // A failed or missing artwork load shows the broken-image drawable, cropped to fill
            // the thumbnail.
            Glide.with(context).load(song.getArtworkUrl())
                    .centerCrop()
                    .error(R.drawable.ic_broken_image_80px)
                    .into(songHolder.imvThumb);
            // mListener is read when the click happens, so a listener set after binding still
            // receives it. The position passed is the one captured at bind time.
            songHolder.viewRoot.setOnClickListener(v -> {
                if (mListener != null) mListener.onSelectPlay(position);
            });
            songHolder.btnMenu.setOnClickListener(v -> {
                // A new PopupMenu is built on each tap, so the visibility set below always
                // reflects the current songType.
                PopupMenu popup = new PopupMenu(context, songHolder.btnMenu);
                popup.getMenuInflater().inflate(R.menu.song_menu, popup.getMenu());
                // Online songs can be added to a playlist, stored ones removed from theirs.
                popup.getMenu().findItem(R.id.menu_add_playlist).setVisible(songType == SongType.SONG_ONLINE);
                popup.getMenu().findItem(R.id.menu_remove).setVisible(songType == SongType.SONG_OFFLINE);
                popup.setOnMenuItemClickListener(menuItem -> {
                    if (mListener != null) {
                        if (menuItem.getItemId() == R.id.menu_add_playlist) {
                            mListener.onAddToPlaylist(position);
                        } else if (menuItem.getItemId() == R.id.menu_remove) {
                            mListener.onRemove(position);
                        }
                    }
                    // Returning true consumes the menu click even when no listener is set.
                    return true;
                });
                popup.show();
            });
        }
    }

    /**
     * Binds an ad row, which stays collapsed until its ad has loaded, so an ad without fill leaves
     * no gap.
     */
    static void bindNativeAd(final NativeAdvanced nativeAd, final View row) {
        // Only the inner R.id.root view is hidden. The row itself is still bound, so the ad can be
        // inflated into it later.
        final View content = row.findViewById(R.id.root);
        if (nativeAd.isLoaded()) {
            content.setVisibility(View.VISIBLE);
            nativeAd.inflate(row);
        } else {
            content.setVisibility(View.GONE);
            // setOnLoaded stores one hook per ad. A later bind of the same unloaded ad replaces
            // the hook, so the row passed last is the one filled when the hook runs.
            nativeAd.setOnLoaded(() -> {
                content.setVisibility(View.VISIBLE);
                nativeAd.inflate(row);
                // Callable requires a return value; null is returned because there is no result.
                return null;
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mDataset.get(position);
        if (item instanceof NativeAdvanced) {
            return VIEW_TYPE_NATIVE_ADS;
        } else if (item == LOAD_MORE_ITEM) {
            return VIEW_TYPE_LOAD_MORE;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Ad and load-more rows: nothing to look up.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Looks up each child view once when the row is created, so a bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public ImageView imvThumb;
        public TextView tvTitle;
        public TextView tvRank;
        public TextView tvTagNew;
        public TextView tvNumListen;
        public TextView tvNumFavorite;
        public TextView tvCreatedAt;
        public View btnMenu;

        public ViewHolder(View v) {
            super(v);
            viewRoot = v.findViewById(R.id.view_root);
            imvThumb = v.findViewById(R.id.imv_thumb);
            tvTitle = v.findViewById(R.id.tv_title);
            tvRank = v.findViewById(R.id.tv_rank);
            tvTagNew = v.findViewById(R.id.tag_new);
            tvNumListen = v.findViewById(R.id.tv_num_listen);
            tvNumFavorite = v.findViewById(R.id.tv_num_favorite);
            tvCreatedAt = v.findViewById(R.id.created_at);
            btnMenu = v.findViewById(R.id.btn_menu);
        }
    }
}
