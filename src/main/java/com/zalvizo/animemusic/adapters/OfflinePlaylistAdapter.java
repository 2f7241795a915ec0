/*
 * Feeds a RecyclerView from one mixed list holding Playlist entries and NativeAdvanced ad objects,
 * and picks each row's layout from the element's runtime class. getItemViewType maps an element to
 * a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * same element back to fill the row. Playlist rows report taps and popup-menu choices to a
 * PlaylistListener by adapter position. Ad rows get the ad inflated into them at once, or later
 * when the ad reports it has loaded. updateData replaces the list contents but never notifies the
 * RecyclerView, so the caller has to trigger the refresh.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OfflinePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any element that is not a NativeAdvanced is cast to Playlist during binding, so the list may
     * hold only these two kinds.
     */
    private List<Object> mDataset = new ArrayList<>();
    private Context context;
    public static final int NATIVE_BANNER_POSITION = 9;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_BANNER = 1;

    private PlaylistListener mListener;

    public void setListener(PlaylistListener listener) {
        mListener = listener;
    }

    public OfflinePlaylistAdapter(Context c) {
        context = c;
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the passed list do
     * not reach the rows until updateData is called again.
     */
    public void updateData(List<Object> dataset) {
        mDataset.clear();
        mDataset.addAll(dataset);
    }

    public static class NativeBannerViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public RelativeLayout rankingContainer;

        public NativeBannerViewHolder(View v, Context context) {
            super(v);
            viewRoot = v;

            rankingContainer = viewRoot.findViewById(R.id.ranking);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns only VIEW_TYPE_ITEM or
        // VIEW_TYPE_NATIVE_BANNER; any other value falls through to null.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_offline_playlist, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_BANNER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_native_banner_admob, parent, false);
            return new NativeBannerViewHolder(v, context);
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
            // The listener gets the position captured when this row was bound, so it indexes
            // mDataset as it stood at that bind.
            playlistHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setListener is called are ignored.
                    if (mListener != null) {
                        mListener.onSelect(position);
                    }
                }
            });

            playlistHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, playlistHolder.btnMenu);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.playlist_offline_menu, popup.getMenu());
                    // PopupMenu.setGravity exists only from API 23, so older devices keep the
                    // default placement.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popup.setGravity(Gravity.RIGHT);  // show menu to left of anchor
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_edit: {
                                    if (mListener != null) {
                                        mListener.onEditMenu(position);
                                    }
                                    break;
                                }
                                case R.id.menu_remove: {
                                    if (mListener != null) {
                                        mListener.onRemoveMenu(position);
                                    }
                                    break;
                                }
                            }
                            // Returns true for every item, which marks the click as consumed even
                            // for ids other than edit and remove.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        } else if (holder instanceof NativeBannerViewHolder) {
            final NativeAdvanced nativeAd = (NativeAdvanced) mDataset.get(position);
            final NativeBannerViewHolder nativeBannerHolder = (NativeBannerViewHolder) holder;
            // Ad rows in this list never show the ranking area, so it is hidden on every bind.
            nativeBannerHolder.rankingContainer.setVisibility(View.GONE);
            // A loaded ad is inflated at once. Otherwise the load callback inflates it into the
            // root view of this bound holder.
            if (nativeAd.isLoaded()) {
                nativeAd.inflate(nativeBannerHolder.viewRoot);
            } else {
                nativeAd.setOnLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        nativeAd.inflate(nativeBannerHolder.viewRoot);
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
        // Only the element's class decides the row type: NativeAdvanced gives a banner row and
        // everything else gives a playlist row.
        if (mDataset.get(position) instanceof NativeAdvanced) {
            return VIEW_TYPE_NATIVE_BANNER;
        }
        return VIEW_TYPE_ITEM;
    }
    /**
     * Looks up the playlist row's child views by id inside the inflated raw_offline_playlist
     * layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public ImageView imvThumb;
        public TextView tvTitle;
        public View btnMenu;

        public ViewHolder(View v) {
            super(v);
            viewRoot = v.findViewById(R.id.view_root);
            imvThumb = v.findViewById(R.id.imv_thumb);
            tvTitle = v.findViewById(R.id.tv_title);
            btnMenu = v.findViewById(R.id.btn_menu);
        }
    }

    /**
     * Every position passed here indexes the whole mixed list, ad entries included, not just the
     * playlists.
     */
    public interface PlaylistListener {
        void onSelect(int position);
        void onEditMenu(int position);
        void onRemoveMenu(int position);
    }
}
