/*
 * Shows artists in a horizontal list for the player screen. Each row gets the name, genre title, a
 * center-cropped profile image and, when the artist has a circle, fan and amount figures that hide
 * themselves at zero. The row container carries the artist slug as its tag, and one shared click
 * listener reads it back to open the artist screen.
 */
package com.calmerix.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.Artist;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.util.TLog;

import java.util.ArrayList;

public class HorizontalArtistAdapter extends RecyclerView.Adapter<HorizontalArtistAdapter.HorizontalArtistViewHolder> {

    /**
     * The activity serves as the image loader's context and as the launcher of the artist screen.
     */
    CalmerixPlayerActivity act;
    /**
     * Held by reference, so changes made to this list by its owner show up on the next count or
     * bind.
     */
    ArrayList<Artist> mItems;

    public HorizontalArtistAdapter(CalmerixPlayerActivity act, ArrayList<Artist> mItems) {
        this.act = act;
        this.mItems = mItems;
    }

    @Override
    public HorizontalArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_horizontal_artist, parent, false);
        return new HorizontalArtistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HorizontalArtistViewHolder holder, int position) {
        // The position indexes straight into the list, so it must stay below the current size.
        Artist artist = mItems.get(position);
        holder.tvArtistName.setText(artist.getName());
        // The genre is dereferenced without a check, so every artist here needs a genre.
        holder.tvGenre.setText(artist.getGenre().getTitle());

        Glide.with(act)
                .load(artist.getImages().getProfileImage().getMdpi())
                .centerCrop()
                .into(holder.ivCover);

        // The slug is stored on the container so the shared listener can tell which row was
        // tapped.
        holder.rlContainer.setTag(artist.getSlug());
        holder.rlContainer.setOnClickListener(artistsClickListener);

        //-----
        //SET STATS
        //-----
        if (artist.getCircle() != null) {
            // Concatenating with an empty string turns the numeric pledger count into text.
            holder.tvFans.setText("" + artist.getCircle().getStats().getPledgers());
            // With zero pledgers, both the number and its label are hidden; otherwise both are
            // shown again, because a recycled holder may have hidden them earlier.
            if (artist.getCircle().getStats().getPledgers() == 0) {
                holder.tvFans.setVisibility(View.GONE);
                holder.tvFansLabel.setVisibility(View.GONE);
            } else {
                holder.tvFans.setVisibility(View.VISIBLE);
                holder.tvFansLabel.setVisibility(View.VISIBLE);
            }

            // Whole amounts print without a fraction: 12.0 rounds to 12, which equals the amount,
            // so the row shows the symbol then "12"; 12.5 rounds to 13, which does not match, so
            // the raw value "12.5" is shown.
            if (Math.round(artist.getCircle().getStats().getAmount()) == artist.getCircle().getStats().getAmount()) {
                holder.tvAmount.setText(artist.getCircle().getCurrency().getSymbol() + Math.round(artist.getCircle().getStats().getAmount()));
            } else {
                holder.tvAmount.setText(artist.getCircle().getCurrency().getSymbol() + artist.getCircle().getStats().getAmount());
            }

            // A zero amount hides the amount and its label, and any other amount shows them again,
            // for the same reason as the fans.
            if (artist.getCircle().getStats().getAmount() == 0) {
                holder.tvAmount.setVisibility(View.GONE);
                holder.tvAmountLabel.setVisibility(View.GONE);
            } else {
                holder.tvAmount.setVisibility(View.VISIBLE);
                holder.tvAmountLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // With no circle, the stats views are hidden so a recycled holder shows no old values.
            holder.tvFans.setVisibility(View.GONE);
            holder.tvFansLabel.setVisibility(View.GONE);
            holder.tvAmount.setVisibility(View.GONE);
            holder.tvAmountLabel.setVisibility(View.GONE);
            TLog.d(CalmerixPlayerActivity.class, "CALMERIX CIRCLE STATS IS NULL. WHY?");
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the row's views, which the binder fills by id when the holder is created.
     */
    class HorizontalArtistViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ivCover)ImageView ivCover;
        @Bind(R.id.rlContainer)LinearLayout rlContainer;
        @Bind(R.id.tvArtistName)TextView tvArtistName;
        @Bind(R.id.tvGenre)TextView tvGenre;
        @Bind(R.id.tvFans)TextView tvFans;
        @Bind(R.id.tvFansLabel)TextView tvFansLabel;
        @Bind(R.id.tvAmount)TextView tvAmount;
        @Bind(R.id.tvAmountLabel)TextView tvAmountLabel;

        public HorizontalArtistViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    //--------
    //ONCLICK LISTENERS
    //--------

    View.OnClickListener artistsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the slug tag set in onBindViewHolder and passes it under the
            // "artist:slug" key.
            Intent intent = new Intent(act, ArtistActivity.class);
            intent.putExtra("artist:slug", (String)v.getTag());
            act.startActivity(intent);
        }
    };

}
