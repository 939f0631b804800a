/*
 * Shows artists in an endless-scrolling RecyclerView list. Each row has a name, a genre title, a
 * circle-cropped profile image and a circle amount with its currency symbol. Binding stores the
 * artist slug as the container's tag. A tap on that container reads the tag back and starts
 * ArtistActivity with it under the "artist:slug" extra. notifyDataChanged swaps the whole item
 * list and redraws every row.
 */
package com.calmerix.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.Artist;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.util.CropCircleTransformation;

import java.util.ArrayList;

public class GenericArtistAdapter extends EndlessRecyclerViewAdapter<GenericArtistAdapter.GenericArtistsViewHolder, Artist> {
    
    FragmentActivity mActivity;
    Fragment mFragment;

    /**
     * The fragment must already be attached, since its activity is used for the base class, for
     * Glide and for starting activities.
     */
    public GenericArtistAdapter(Fragment fragment, ArrayList<Artist> items) {
        super(fragment.getActivity(), items);
        this.mActivity = fragment.getActivity();
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_vertical_artists, viewGroup, false);
        GenericArtistsViewHolder vh = new GenericArtistsViewHolder(v);
        
        return vh;
    }

    @Override
    public void onBindViewHolderImpl(GenericArtistsViewHolder vh, int position) {
        Artist a = mItems.get(position);
        vh.tvArtist.setText(a.getName());
        // Concatenating with an empty string turns the title into text, giving "null" if the title
        // is null.
        vh.tvGenre.setText(""+a.getGenre().getTitle());
        Glide.with(mActivity)
                .load(a.getImages().getProfileImage().getMdpi())
                .bitmapTransform(new CropCircleTransformation(Glide.get(mActivity).getBitmapPool()))
                .placeholder(R.drawable.placeholder_user_mini)
                .into(vh.ivAvatar);

        // Only positive amounts are shown. Zero or negative clears the text, so a recycled row
        // does not keep an earlier artist's value.
        if (a.getCircle().getStats().getAmount() > 0) {
            float amount = a.getCircle().getStats().getAmount();
            // Whole numbers drop their decimals: 5.0 is shown as "5", while 5.5 is passed on as a
            // float for the format string to render.
            if(amount == Math.round(amount)){
                vh.tvCircle.setText(mActivity.getString(R.string.profile_artist_row_circle,
                        a.getCircle().getCurrency().getSymbol(), "" + Math.round(amount)));
            } else {
                vh.tvCircle.setText(mActivity.getString(R.string.profile_artist_row_circle,
                        a.getCircle().getCurrency().getSymbol(), amount));
            }

        }else{
            vh.tvCircle.setText("");
        }
        // The tag is how the click handler learns which artist the row shows, since the holder
        // keeps no reference to the item.
        vh.artistContainer.setTag(a.getSlug());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void notifyDataChanged(ArrayList<Artist> items) {
        // The given list itself becomes the adapter's data, so later changes to it show on the
        // next refresh.
        this.mItems = items;
        notifyDataSetChanged();
    }
    
    public class GenericArtistsViewHolder  extends RecyclerView.ViewHolder {
        @Bind(R.id.tvArtist)
        TextView tvArtist;
        @Bind(R.id.tvGenre)
        TextView tvGenre;
        @Bind(R.id.ivProfile)
        ImageView ivAvatar;
        @Bind(R.id.tvCircle)
        TextView tvCircle;
        @Bind(R.id.artistContainer)
        RelativeLayout artistContainer;
        
        public GenericArtistsViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
        
        @OnClick(R.id.artistContainer)
        public void onArtistContainerClick(View v){
            Intent intent = new Intent(mActivity, ArtistActivity.class);
            intent.putExtra("artist:slug", (String)v.getTag());
            mActivity.startActivity(intent);
        }
    }
}
