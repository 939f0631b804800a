/*
 * Shows songs in a horizontal list on the player screen, with each row giving the artist name, the
 * title and a cover image. The row's position is stored as its tag, and on a tap the whole list is
 * handed to the activity together with that position, so playback starts from the tapped song.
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
import com.calmerix.SongData;
import com.calmerix.player.CalmerixPlayerActivity;

import java.util.ArrayList;

public class HorizontalSongAdapter extends RecyclerView.Adapter<HorizontalSongAdapter.HorizontalSongViewHolder> {

    CalmerixPlayerActivity act;
    /**
     * Held by reference; the click handler passes this same list on to the player.
     */
    ArrayList<SongData> mItems;

    public HorizontalSongAdapter(CalmerixPlayerActivity act, ArrayList<SongData> mItems) {
        this.act = act;
        this.mItems = mItems;
    }

    @Override
    public HorizontalSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_horizontal_song, parent, false);
        return new HorizontalSongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HorizontalSongViewHolder holder, int position) {
        SongData song = mItems.get(position);
        // The artist is dereferenced without a check, so every song needs one.
        holder.tvArtistName.setText(song.getArtist().getName());
        holder.tvSongName.setText(song.getTitle());
        Glide.with(act)
                .load(song.getImages().getMdpi())
                .into(holder.ivCover);

        // The position boxes to an Integer tag, recording the position at bind time for this
        // holder.
        holder.rlContainer.setTag(position);
        holder.rlContainer.setOnClickListener(songsClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class HorizontalSongViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ivCover)ImageView ivCover;
        @Bind(R.id.tvArtistName)TextView tvArtistName;
        @Bind(R.id.tvSongName)TextView tvSongName;
        @Bind(R.id.rlContainer)RelativeLayout rlContainer;

        public HorizontalSongViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    //--------
    //ONCLICK LISTENERS
    //--------

    View.OnClickListener songsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is unboxed back to an int, so it must hold the Integer set at bind; for
            // example, tapping the third row passes index 2 along with the full list.
            int pos = (int)v.getTag();
            act.openPlayer(mItems, pos, true);
        }
    };

}
