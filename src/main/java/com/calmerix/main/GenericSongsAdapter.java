/*
 * Fills a vertical song list and handles its taps. Each row shows the cover, the title and a
 * shortened play count. Each view holder receives a SongClicks callback built in
 * onCreateViewHolderImpl, and its click handler turns a tap into a row position.
 * onBindViewHolderImpl stores that position as a view tag, and the click handler reads it back. A
 * row tap opens the fragment's player with the adapter's whole current list, and the options
 * button shows a floating popup menu for the tapped song.
 */
package com.calmerix.main;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;

public class GenericSongsAdapter extends EndlessRecyclerViewAdapter<GenericSongsAdapter.DiscoverSongsViewHolder, SongData> {
    FragmentActivity mActivity;
    GenericRecyclerviewFragment<SongData> mFragment;

    /**
     * The fragment must already be attached, because both the base class and mActivity take its
     * getActivity() result here.
     */
    public GenericSongsAdapter(GenericRecyclerviewFragment fragment, ArrayList<SongData> items) {
        super(fragment.getActivity(), items);
        mActivity = fragment.getActivity();
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vertical_song, viewGroup, false);
        // Inflates one row view per holder, so the callback is shared by both tappable views of
        // that row.
        DiscoverSongsViewHolder vh = new DiscoverSongsViewHolder(v, new SongClicks() {
            @Override
            public void onRowTap(View v, int position) {
                TLog.d(this, "Opening player. passing: "+mItems.size()+" songs");
                // Passes the full item list together with the index, not the single song, so the
                // player receives every loaded song as well as the chosen one.
                mFragment.openPlayer(mItems, position);
            }

            @Override
            public void onOptionsTap(View v, int position) {
                PopupSongAdapter mAdapter;
                CalmerixFloatingMenu mFloatingMenu;

                // The 1 passed here matches the 1 given to SongPopupClickListener below.
                mAdapter = new PopupSongAdapter(mActivity, 1);
                mFloatingMenu = new CalmerixFloatingMenu(mActivity, v);
                mFloatingMenu.setAdapter(mAdapter);
                // Sets the popup width from the adapter's measured content.
                mFloatingMenu.setWidth(Utils.measureContentWidth(mActivity, mAdapter));
                mFloatingMenu.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_background));
                // The host activity must be a CalmerixPlayerActivity, or this cast throws when the
                // menu is built.
                mFloatingMenu.setOnItemClickListener(new SongPopupClickListener((CalmerixPlayerActivity)mActivity,
                        mItems.get(position), mFloatingMenu, 1));
                mFloatingMenu.show();
            }

        });

        return vh;
    }

    @Override
    public void onBindViewHolderImpl(DiscoverSongsViewHolder vh, int position) {
        SongData s = mItems.get(position);
        // While the small image loads, and if it does not arrive, the mini placeholder is shown.
        Glide.with(mActivity).load(s.getSmallImage()).placeholder(R.drawable.placeholder_mini).into(vh.ivCover);
        vh.tvTitle.setText(s.getTitle());
        int plays = s.getStats().getPlays();
        // Counts above 1000 are shown in thousands, cut down by integer division: 1500 becomes
        // "1K" and 999999 becomes "999K", while exactly 1000 is shown as "1000".
        if (plays > 1000) {
            plays /= 1000;
            vh.tvPlays.setText(plays + "K");
        }
        else
            vh.tvPlays.setText("" + plays);

        // Tags both clickable views with the bound position, because the holder keeps no position
        // of its own and onClick reads these tags.
        vh.moreOptions.setTag(position);
        vh.container.setTag(position);
    }


    public class DiscoverSongsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle, tvPlays;
        ImageView ivCover;
        View container;
        View moreOptions;
        SongClicks mClicks;

        public DiscoverSongsViewHolder(View v, SongClicks clicks) {
            super(v);
            mClicks = clicks;
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvPlays = (TextView) v.findViewById(R.id.tvPlays);
            ivCover = (ImageView) v.findViewById(R.id.ivCover);
            container = v.findViewById(R.id.rlContainer);
            moreOptions = v.findViewById(R.id.vMoreOptions);

            moreOptions.setOnClickListener(this);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Picks the callback by view id; the Integer cast relies on the tags set during
            // binding.
            switch (view.getId()) {
                case R.id.rlContainer: mClicks.onRowTap(view, (Integer)view.getTag()); break;
                case R.id.vMoreOptions: mClicks.onOptionsTap(view, (Integer)view.getTag()); break;
            }
        }
    }

    /**
     * Row callbacks get the clicked view and the adapter position taken from that view's tag.
     */
    interface SongClicks {
        void onOptionsTap(View v, int position);
        void onRowTap(View v, int position);
    }
}
