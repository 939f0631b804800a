/*
 * Shows chart songs in a paged RecyclerView. Each row gets a cover, title, artist, chart position
 * and a trend arrow, and stores its list index in the tags of the options icon and the row
 * container. Taps read that tag back to pick the song: a row tap opens the player with the whole
 * list and that index, and the options icon opens a floating song menu. notifyDataChanged swaps
 * the shared item list that both binding and tap handling read.
 */
package com.calmerix.home;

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
import com.calmerix.SongData;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
class ChartsAdapter extends EndlessRecyclerViewAdapter<ChartsAdapter.ChartsViewHolder, SongData> {

    FragmentActivity mActivity;
    GenericRecyclerviewFragment mFragment;


    /**
     * Reads the activity from the fragment, so the fragment must already be attached for mActivity
     * and the superclass context to be non-null.
     */
    public ChartsAdapter(GenericRecyclerviewFragment mFragment, ArrayList<SongData> items) {
        super(mFragment.getActivity(), items);
        mActivity = mFragment.getActivity();
        this.mFragment = mFragment;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    @Override
    public void notifyDataChanged(ArrayList<SongData> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_song_charts, viewGroup, false);
        return new ChartsViewHolder(v);
    }

    @Override
    public void onBindViewHolderImpl(ChartsViewHolder viewHolder, int position) {
        SongData s = mItems.get(position);
        viewHolder.tvTitle.setText(s.getTitle());
        // Expects artist, images, ranking and market info to be non-null for every song, since
        // each is dereferenced directly.
        viewHolder.tvArtist.setText(s.getArtist().getName());
        Glide.with(mActivity).load(s.getImages().getHdpi()).centerCrop().into(viewHolder.ivCover);

        // For example, a ranking position of 3 shows as "#3".
        viewHolder.tvRanking.setText("#" + s.getRanking().getPosition());

        // Visibility is reset first so that a row recycled from a zero-value song shows its arrow
        // again.
        double progressValue = s.getMarketInfo().getProgressValue();
        // recycled rows may have been hidden before
        viewHolder.ivVariationRanking.setVisibility(View.VISIBLE);
        // Zero hides the arrow, a positive value such as 2.5 sets song_seta_verde, and a negative
        // one sets song_seta_vermelha.
        if(progressValue == 0)
            viewHolder.ivVariationRanking.setVisibility(View.GONE);
        else if(progressValue > 0)
            viewHolder.ivVariationRanking.setBackgroundResource(R.drawable.song_seta_verde);
        else
            viewHolder.ivVariationRanking.setBackgroundResource(R.drawable.song_seta_vermelha);


        // The tags carry the adapter position into the tap handlers, which receive only the tapped
        // view.
        viewHolder.ivMoreOptions.setTag(position);
        viewHolder.rlContainer.setTag(position);
    }


    class ChartsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ivCover)
        ImageView ivCover;
        @Bind(R.id.tvTitle)
        TextView tvTitle;
        @Bind(R.id.tvArtist)
        TextView tvArtist;
        @Bind(R.id.tvRanking)
        TextView tvRanking;
        @Bind(R.id.ivVariationRanking)
        ImageView ivVariationRanking;
        @Bind(R.id.ivMoreOptions)
        ImageView ivMoreOptions;
        @Bind(R.id.rlContainer)
        RelativeLayout rlContainer;

        public ChartsViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @OnClick(R.id.ivMoreOptions)
        public void onMoreOptionsTap(View v){
            // The index comes from the tag set in onBindViewHolderImpl and selects the song from
            // the current mItems.
            int position = (Integer)v.getTag();
            PopupSongAdapter mAdapter = new PopupSongAdapter(mActivity, 1);
            CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mActivity, v);
            mFloatingMenu.setAdapter(mAdapter);
            // The width is measured from the adapter's content so that the menu fits its widest
            // item before show.
            mFloatingMenu.setWidth(Utils.measureContentWidth(mActivity, mAdapter));
            mFloatingMenu.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_background));
            // The host activity must be a CalmerixPlayerActivity, or this cast throws.
            mFloatingMenu.setOnItemClickListener(new SongPopupClickListener((CalmerixPlayerActivity) mActivity, mItems.get(position), mFloatingMenu, 1));
            mFloatingMenu.show();
            
        }

        @OnClick(R.id.rlContainer)
        public void onRowTap(View v){
            Integer tag = (Integer)v.getTag();
            // Passes the whole current list plus the tapped index, so the player can continue
            // through the chart from that song.
            mFragment.mActivity.openPlayer(mItems, tag, true);
        }
    }
}
