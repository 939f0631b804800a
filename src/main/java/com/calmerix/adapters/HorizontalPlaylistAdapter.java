/*
 * Shows playlists in a horizontal list on the player screen, with each row giving the name, a
 * track count and a cover image. The playlist object itself is stored as the row's tag, and a
 * single shared listener hands it to the activity to open it in the player.
 */
package com.calmerix.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.database.Playlists;
import com.calmerix.player.CalmerixPlayerActivity;

import java.util.ArrayList;

public class HorizontalPlaylistAdapter extends RecyclerView.Adapter<HorizontalPlaylistAdapter.HorizontalPlaylistViewHolder> {

    CalmerixPlayerActivity act;
    /**
     * Kept by reference, so its size and contents are read live on every count and bind.
     */
    ArrayList<Playlists> mItems;

    public HorizontalPlaylistAdapter(CalmerixPlayerActivity act, ArrayList<Playlists> mItems) {
        this.act = act;
        this.mItems = mItems;
    }

    @Override
    public HorizontalPlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_horizontal_playlist, parent, false);
        return new HorizontalPlaylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HorizontalPlaylistViewHolder holder, int position) {
        Playlists p = mItems.get(position);
        holder.tvPlaylistName.setText(p.getName());
        // The song count is formatted into the track-count string resource through the activity's
        // resources.
        holder.tvTracks.setText(act.getString(R.string.discover_artists_row_tracks, p.getNumber_of_songs()));

        // Only the first image is used, so every playlist needs at least one image.
        Glide.with(act)
                .load(p.getImages().get(0).getMdpi())
                .into(holder.ivCover);

        // The whole playlist is stored on the container, so the click listener needs no position
        // lookup.
        holder.rlContainer.setTag(p);
        holder.rlContainer.setOnClickListener(playlistClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class HorizontalPlaylistViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ivCover)ImageView ivCover;
        @Bind(R.id.tvTracks)TextView tvTracks;
        @Bind(R.id.tvPlaylistName)TextView tvPlaylistName;
        @Bind(R.id.rlContainer)
        RelativeLayout rlContainer;

        public HorizontalPlaylistViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    //--------
    //ONCLICK LISTENERS
    //--------

    View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on the tag set in onBindViewHolder always being a Playlists object.
            Playlists p = (Playlists)v.getTag();
            act.openPlayerPlaylist(p);
        }
    };

}
