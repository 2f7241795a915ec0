/*
 * Lists radio stations, read as Song objects, with NativeAdvanced ads between them in one
 * RecyclerView. getItemViewType separates ads from stations, and ad rows reuse
 * SongAdapter.AdViewHolder and SongAdapter.bindNativeAd, so they stay collapsed until loaded, just
 * as in SongAdapter. The data changes only through updateData, and a tap on a station reports its
 * bound position to the listener.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows radio stations (Song rows: title and location) mixed with NativeAdvanced ad rows.
 * Listener positions index the whole list.
 */
public class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface StationListener {
        void onSelect(int position);
    }

    /**
     * There is no load-more type, so every element that is not an ad is treated as a station.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_ADS = 1;

    private final List<Object> mDataset = new ArrayList<>();
    private final Context context;
    private StationListener mListener;

    public StationAdapter(Context context) {
        this.context = context;
    }

    public void setListener(StationListener listener) {
        mListener = listener;
    }

    /**
     * Copies the elements; the caller notifies the change.
     */
    public void updateData(List<Object> dataset) {
        mDataset.clear();
        mDataset.addAll(dataset);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_NATIVE_ADS) {
            // The ad row layout and holder are shared with SongAdapter, so both lists show ads in
            // the same way.
            return new SongAdapter.AdViewHolder(inflater.inflate(R.layout.row_native_banner_admob, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.row_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Object item = mDataset.get(position);
        if (item instanceof NativeAdvanced) {
            SongAdapter.bindNativeAd((NativeAdvanced) item, holder.itemView);
            // The return stops an ad row from reaching the station cast below.
            return;
        }
        // Every element that is not a NativeAdvanced must be a Song; any other object throws
        // ClassCastException here.
        ViewHolder stationHolder = (ViewHolder) holder;
        Song station = (Song) item;
        stationHolder.tvTitle.setText(station.getTitle());
        stationHolder.tvLocation.setText(station.getLocation());
        // A failed or missing image load shows the broken-image drawable.
        Glide.with(context).load(station.getArtworkUrl())
                .centerCrop()
                .error(R.drawable.ic_broken_image_80px)
                .into(stationHolder.imvThumb);
        // mListener is read at click time, and the position is the value captured when the row was
        // bound.
        stationHolder.viewRoot.setOnClickListener(v -> {
            if (mListener != null) mListener.onSelect(position);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position) instanceof NativeAdvanced ? VIEW_TYPE_NATIVE_ADS : VIEW_TYPE_ITEM;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public ImageView imvThumb;
        public TextView tvTitle;
        public TextView tvLocation;

        public ViewHolder(View v) {
            super(v);
            viewRoot = v.findViewById(R.id.view_root);
            imvThumb = v.findViewById(R.id.imv_thumb);
            tvTitle = v.findViewById(R.id.tv_title);
            tvLocation = v.findViewById(R.id.tv_location);
        }
    }
}
