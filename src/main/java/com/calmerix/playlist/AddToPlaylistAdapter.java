/*
 * Feeds the user's playlists into the add-to-playlist list, one row per Playlists item. The
 * EndlessRecyclerViewAdapter base calls onCreateViewHolderImpl and onBindViewHolderImpl. Binding
 * fills the row's texts, loads the avatar and the cover with Glide, and tags the container with
 * the row's Playlists. A tap on the container reads that tag and hands the playlist to the
 * fragment's addToPlaylist.
 */
package com.calmerix.playlist;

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
import com.calmerix.database.Playlists;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.util.CropCircleTransformation;

import java.util.ArrayList;

public class AddToPlaylistAdapter extends EndlessRecyclerViewAdapter<AddToPlaylistAdapter.PlaylistsViewHolder, Playlists> {

    PlaylistActivity mActivity;
    AddToPlaylistFragment mFragment;

    public AddToPlaylistAdapter(AddToPlaylistFragment f, ArrayList<Playlists> items) {
        super(f.getActivity(), items);
        // Assumes the fragment sits in a PlaylistActivity; any other host fails this cast.
        mActivity = (PlaylistActivity) f.getActivity();
        mFragment = f;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
        // The row is inflated against the parent for its layout params but is not attached,
        // because the RecyclerView attaches rows itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vertical_playlist, viewGroup, false);
        PlaylistsViewHolder vh = new PlaylistsViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolderImpl(PlaylistsViewHolder vh, int i) {
        Playlists pl = mItems.get(i);

        Glide.with(mActivity).load(pl.getUser_images().getProfileImage().getMdpi()).bitmapTransform(new CropCircleTransformation(Glide.get(mActivity).getBitmapPool())).into(vh.ivUser);
        vh.tvPlaylistName.setText(pl.getName());
        vh.tvAuthor.setText(pl.getUsername());
        vh.tvTracks.setText(mActivity.getString(R.string.playlist_view_number_tracks, pl.getNumber_of_songs()));
        // The follower count is passed twice: once to pick the plural form and once as the format
        // argument. A count of 1 gives the singular text and 5 gives the plural.
        vh.tvFollowers.setText(mActivity.getResources().getQuantityString(R.plurals.artist_profile_num_of_followers, pl.getFollowers(), pl.getFollowers()));
        // Needs at least one entry in the playlist's images. The mdpi size shown here is one of
        // the sizes the fragment requests.
        Glide.with(mActivity).load(pl.getImages().get(0).getMdpi()).into(vh.ivCover);
        vh.rlAvatarContainer.setTag(pl.getUserId());
        // Tagging the container with the bound playlist lets a recycled row report the item it
        // shows now, not the one it was created for.
        vh.rlContainer.setTag(pl);
    }

    public class PlaylistsViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.rlContainer)
        RelativeLayout rlContainer;

        @Bind(R.id.ivCover)
        ImageView ivCover;

        @Bind(R.id.rlAvatarContainer)
        RelativeLayout rlAvatarContainer;

        @Bind(R.id.ivUser)
        ImageView ivUser;

        @Bind(R.id.tvPlaylistName)
        TextView tvPlaylistName;

        @Bind(R.id.tvAuthor)
        TextView tvAuthor;

        @Bind(R.id.tvTracks)
        TextView tvTracks;

        @Bind(R.id.tvFollowers)
        TextView tvFollowers;

        public PlaylistsViewHolder(View v) {
            super(v);
            // ButterKnife.bind runs the generated ViewBinder, which fills the @Bind fields and
            // wires the click handler.
            ButterKnife.bind(this, v);
        }

        @OnClick(R.id.rlContainer)
        public void onContainerTap(View v) {
            mFragment.addToPlaylist((Playlists) v.getTag());
        }
    }

    @Override
    public void notifyDataChanged(ArrayList<Playlists> items){
        this.mItems = items;
        notifyDataSetChanged();
    }
}
