/*
 * Shows playlists in an endless-scrolling RecyclerView list. Each row has a cover, a
 * circle-cropped owner avatar, a name, an author, a track count and a follower count. Binding puts
 * the owner's user id on the avatar container and the whole Playlists object on the row container.
 * Taps read those tags back, either to open ProfileActivity or to start playback through the
 * hosting CalmerixPlayerActivity. Starting playback also records the playlist name and id in
 * Globals.
 */
package com.calmerix.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.Playlists;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.util.CropCircleTransformation;
import com.calmerix.util.TLog;

import java.util.ArrayList;

public class GenericPlaylistAdapter extends EndlessRecyclerViewAdapter<GenericPlaylistAdapter.PlaylistsViewHolder, Playlists> {
    
    CalmerixPlayerActivity mActivity;
    Fragment mFragment;

    /**
     * The fragment's activity must be a CalmerixPlayerActivity, or the cast fails here.
     */
    public GenericPlaylistAdapter(Fragment fragment, ArrayList<Playlists> items) {
        super(fragment.getActivity(), items);
        this.mActivity = (CalmerixPlayerActivity) fragment.getActivity();
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_vertical_playlist, viewGroup, false);
        PlaylistsViewHolder vh = new PlaylistsViewHolder(v);
        
        return vh;
    }

    @Override
    public void onBindViewHolderImpl(PlaylistsViewHolder vh, int position) {
        
        Playlists pl = mItems.get(position);
        Glide.with(mActivity)
                .load(pl.getUser_images().getProfileImage().getMdpi())
                .bitmapTransform(new CropCircleTransformation(Glide.get(mActivity).getBitmapPool()))
                .into(vh.ivUser);
        vh.tvPlaylistName.setText(pl.getName());
        vh.tvAuthor.setText(pl.getUsername());
        vh.tvTracks.setText(mActivity.getString(R.string.playlist_view_number_tracks, pl.getNumber_of_songs()));
        // The follower count is passed twice: once to choose the plural form and once as the
        // format argument.
        vh.tvFollowers.setText(mActivity.getResources().getQuantityString(R.plurals.artist_profile_num_of_followers, pl.getFollowers(), pl.getFollowers()));

        // Only the first cover image is used, so the images list must hold at least one entry or
        // get(0) throws.
        Glide.with(mActivity)
                .load(pl.getImages().get(0).getMdpi())
                .into(vh.ivCover);

        // onAvatarTap casts this tag to String, so the user id must be a String there.
        vh.rlAvatarContainer.setTag(pl.getUserId());
        // The whole playlist is stored so the row tap has its songs, name and id without a lookup.
        vh.rlContainer.setTag(pl);
        
    }
    @Override
    public void notifyDataChanged(ArrayList<Playlists> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }
    public class PlaylistsViewHolder  extends RecyclerView.ViewHolder {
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
            ButterKnife.bind(this, v);
        }
        
        @OnClick(R.id.rlAvatarContainer)
        public void onAvatarTap(View v){
            Intent it = new Intent(mActivity, ProfileActivity.class);
            it.putExtra("user:id", (String) v.getTag());
            mActivity.startActivity(it);
        }
        
        @OnClick(R.id.rlContainer)
        public void onContainerTap(View v){
            Playlists pl = (Playlists)v.getTag();
            // Playlists without songs are ignored, since openPlayer starts from the first song.
            if (pl.getFirstSongs().size() != 0) {
                openPlayer(v, pl);
            }
            
        }
        public void openPlayer(View v, Playlists pl){
            TLog.d(this, "Opening Player with playlists... Song size: "+pl.getFirstSongs().size());
            
            SongData currentSong = mActivity.getCurrentPlayingSong();
            // Playback restarts only when nothing is playing or the current song is not the
            // playlist's first song, so tapping the playlist that is already playing leaves it
            // running.
            if(currentSong==null || currentSong.getId() != pl.getFirstSongs().get(0).getId()){
                // Globals are updated only on this path, so they keep naming the earlier playlist
                // when playback is left running.
                Globals.PLAYLIST_LOADED = pl.getName();
                Globals.PLAYLIST_LOADED_ID = pl.getId();
                mActivity.openPlayer(pl.getFirstSongs(), 0, true);
            }
            
        }
    }
}
