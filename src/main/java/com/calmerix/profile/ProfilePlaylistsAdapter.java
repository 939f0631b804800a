/*
 * Binds a list of Playlists objects to rows of row_profile_playlists and forwards clicks on the
 * row, play button, cover and options icon to an IPlaylistsClick callback. Rows fall into two
 * sections: playlists whose amIFollowing() is false are section 0, and followed ones are section
 * 1. following_playlist_index records the first followed playlist so that a header can be shown
 * above it; it is computed in the constructor and again after every notifyDataSetChanged. The
 * source mode decides whether the play and options controls are active. setCurrentBufferSong and
 * Globals.PLAYLIST_LOADED_ID decide each row's play/pause icon and loading spinner.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Playlists;
import com.calmerix.playlist.IPlaylistsClick;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class ProfilePlaylistsAdapter extends ArrayAdapter<Playlists>{


    /**
     * Source mode where the options icon gets a click listener and the play button stays visible.
     */
    public static final int SOURCE_PROFILE = 1;
    /**
     * With any source other than SOURCE_PROFILE, such as this one, getView hides the play button
     * and the options icon.
     */
    public static final int SOURCE_ADD = 2;

    private Activity mContext;
    private List<Playlists> mLista;
    private  IPlaylistsClick mCallback;
    private int source;
    /**
     * Position of the first followed playlist, used both as the start of section 1 and as the row
     * that shows the header.
     */
    private int following_playlist_index;
    /**
     * Song being buffered; a row whose first song has the same id shows the loading spinner.
     */
    private SongData currentBufferSong;

	public ProfilePlaylistsAdapter(Activity context, List<Playlists> list, IPlaylistsClick callback, int source) {
		super(context, R.layout.row_profile_playlists, list);
		this.mContext = context;
		this.mLista = list;
        this.mCallback = callback;
        this.source = source;
        // Computed here so the header row is known before the first getView.
        updateIndex();
	}

    /**
     * Scans from the front and stops at the first followed playlist; when none is followed the
     * field keeps its earlier value, which starts at 0. Example: for [not followed, not followed,
     * followed] the index becomes 2.
     */
    public void updateIndex(){
        for(int i=0;i<mLista.size();i++) {
            Playlists p = mLista.get(i);
            if (p.amIFollowing()) {
                following_playlist_index = i;
                break;
            }
        }
    }

    /**
     * Only stores the song; rows pick it up on their next getView, so the list must be refreshed
     * for the spinner to change.
     */
    public void setCurrentBufferSong(SongData song){
        this.currentBufferSong = song;
    }

    @Override
    public int getCount() {
        return mLista.size();
    }

    @Override
    public Playlists getItem(int position) {
        return mLista.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Recomputed after the parent call because items may have been added or removed; the index
        // is only read when rows are next bound.
        updateIndex();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHelper holder;
		View v = convertView;
        final Playlists playlist = mLista.get(position);
		// A recycled row reuses the holder stored in its tag, which avoids findViewById on every
		// bind.
		if (v == null) {
            holder = new ViewHelper();
			LayoutInflater inflater = mContext.getLayoutInflater();
			v = inflater.inflate(R.layout.row_profile_playlists, parent, false);

            holder.tvTitle = (TPFontableTextView) v.findViewById(R.id.tvTitle);
            holder.tvSubtitle = (TPFontableTextView) v.findViewById(R.id.tvSubtitle);
		    holder.rlContainer = (RelativeLayout) v.findViewById(R.id.rlContainer);
            holder.ivMoreOptions = (ImageView) v.findViewById(R.id.ivMoreOptions);
            holder.ivPlay = (ImageView) v.findViewById(R.id.profile_watch_item_play_button);
            holder.ivCover = (ImageView) v.findViewById(R.id.profile_watch_item_cover_image);
            // Looks up the same view id as ivPlay, so both fields refer to one ImageView.
            holder.songPlayButton = (ImageView) v.findViewById(R.id.profile_watch_item_play_button);
            holder.loadingProgressBar = (ProgressBar) v.findViewById(R.id.profile_watch_item_play_button_loading);
            holder.rlHeader = (RelativeLayout) v.findViewById(R.id.rlHeader);
            v.setTag(holder);
		} else {
            holder = (ViewHelper) v.getTag();
		}

		holder.tvTitle.setText(playlist.getName());
		holder.tvSubtitle.setText(playlist.getDuration());

        // Only the first image of the playlist is used as the cover, so get(0) needs at least one
        // image.
        TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, playlist.getImages().get(0)), holder.ivCover, CalmerixApplication.coverImagesLoader);

        // Listeners are set on every bind so that a recycled row reports the playlist at its
        // current position.
        holder.rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.containerClicked(playlist);

            }
        });

        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.playButtonClicked(playlist);
            }
        });

        holder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.songCoverClicked(playlist,(ImageView) view);
            }
        });

        if(source == SOURCE_PROFILE) {
            holder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.moreOptionsClicked(playlist, view);
                }
            });
        }else{
            // The source is fixed for the adapter's lifetime, so every row takes the same branch.
            holder.ivPlay.setVisibility(View.GONE);
            holder.ivMoreOptions.setVisibility(View.INVISIBLE);
        }


        // The button and spinner are tagged with the playlist id, and their state is set only for
        // playlists that have a first song.
        if(playlist.getFirstSong() != null) {
            holder.songPlayButton.setTag(playlist.getId());
            holder.loadingProgressBar.setTag(playlist.getId());
            // Shows the pause icon for the playlist that is currently loaded and the play icon for
            // any other.
            if(playlist.getId().equals(Globals.PLAYLIST_LOADED_ID))
                holder.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);
            else
                holder.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
            // The spinner is visible only while the buffered song is this playlist's first song.
            if (currentBufferSong != null && currentBufferSong.getId() == playlist.getFirstSong().getId()) {
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
            }else
                holder.loadingProgressBar.setVisibility(View.GONE);
        }

        // The header shows only on the first followed row: the position must equal the stored
        // index, and that row must be in section 1. Example: for [not followed, followed,
        // followed] only row 1 gets the header.
        if(following_playlist_index ==  position && getSectionForPosition(position) > 0)
            holder.rlHeader.setVisibility(View.VISIBLE);
        else
            holder.rlHeader.setVisibility(View.GONE);

		return v;
	}

    /**
     * Holds a row's child views and is stored as the row's tag.
     */
    private class ViewHelper {
        public TPFontableTextView tvTitle;
        public TPFontableTextView tvSubtitle;
        public ImageView ivCover;
        RelativeLayout rlHeader;
        public ImageView ivPlay;
        public ImageView ivMoreOptions;
        public RelativeLayout rlContainer;
        public ProgressBar loadingProgressBar;
        public ImageView songPlayButton;
    }

    /**
     * Section 0 starts at row 0; any other section starts at the first followed playlist.
     */
    public int getPositionForSection(int section) {
        if(section == 0 )
            return 0;
        else
            return following_playlist_index;
    }

    /**
     * Returns 1 for followed playlists and 0 for all others.
     */
    public int getSectionForPosition(int position) {
        if(mLista.get(position).amIFollowing())
            return 1;
        else
            return 0;
    }
}
