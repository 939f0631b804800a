/*
 * Binds a list of playlists into discovery rows and forwards taps to the IPlaylistsClick callback.
 * Each row shows a title, duration, owner avatar and cover, and taps on the avatar, play button,
 * cover and options icon each go to that callback. Rows are recycled through a ViewHelper stored
 * as the view's tag. On each bind the play icon becomes pause for the playlist whose id equals
 * Globals.PLAYLIST_LOADED_ID. The spinner shows when the song set through setCurrentBufferSong
 * matches the playlist's first song.
 */
package com.calmerix.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.calmerix.main.BaseActivity;
import com.calmerix.playlist.IPlaylistsClick;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class DiscoveryPlaylistsAdapter extends ArrayAdapter<Playlists> {

	private SongData currentBufferSong;
	private SongData currentPlayingSong;
	private BaseActivity mContext;
	/**
	 * ArrayAdapter keeps this same list, so playlists appended with add, as the endless adapter
	 * does, are counted by getCount and returned by getItem here.
	 */
	private List<Playlists> mLista;
	private int mResource;
	
	private IPlaylistsClick mCallback;

	public DiscoveryPlaylistsAdapter(BaseActivity context, int layoutResourceId, 
			List<Playlists> objects, IPlaylistsClick callback) {
		super(context, layoutResourceId, objects);
		mContext = context;
		mResource = layoutResourceId;
		mLista = objects;
		mCallback = callback;
		
	}
	
	/**
	 * Only stores the song; the spinner follows it when rows are next bound through getView.
	 */
	public void setCurrentBufferSong(SongData s){
		currentBufferSong = s;
	}

	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public Playlists getItem(int index) {
		return mLista.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled view is reused when given; otherwise a row is inflated and its child views
		// looked up once and cached in a ViewHelper tag, so later binds skip findViewById.
		View view = convertView;
		final Playlists playlist = mLista.get(position);
		ViewHelper helper = null;
		if (view == null) {
			helper = new ViewHelper();
			LayoutInflater inflater = mContext.getLayoutInflater();
			view = inflater.inflate(R.layout.row_discovery_playlists, parent, false);

			helper.tvTitle = (TPFontableTextView) view.findViewById(R.id.tvTitle);
			helper.tvSubtitle = (TPFontableTextView) view.findViewById(R.id.tvSubtitle);
			helper.rlContainer = (RelativeLayout) view.findViewById(R.id.rlContainer); 
			helper.ivMoreOptions = (ImageView) view.findViewById(R.id.ivMoreOptions);
			helper.ivPlay = (ImageView) view.findViewById(R.id.ivPlay); 
			helper.ivCover = (ImageView) view.findViewById(R.id.ivCover);
			helper.loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
			helper.ivProfile = (ImageView) view.findViewById(R.id.ivProfile);		
			
			
			view.setTag(helper);
		}
		
		helper = (ViewHelper) view.getTag();
		
		// Favorite playlists show a star followed by the owner's username instead of the playlist
		// name.
		if (playlist.isFavorite()){
			helper.tvTitle.setText("\u2605 " + playlist.getUsername());
		} else {
			helper.tvTitle.setText(playlist.getName());
		}
		helper.tvSubtitle.setText(playlist.getDuration());
		
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, playlist.getUser_images().getProfileImage()), helper.ivProfile, CalmerixApplication.userImagesLoader);
		// The cover is the first entry of getImages, so each playlist needs at least one image or
		// get(0) throws.
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, playlist.getImages().get(0)), helper.ivCover, CalmerixApplication.coverImagesLoader);
		
		// Listeners are set again on every bind so a recycled row reports the playlist it now
		// shows, not the one it was first built for.
		helper.ivProfile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mCallback.avatarClicked(playlist.getUserId());				
			}
		});
		
		helper.ivPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.playButtonClicked(playlist);				
			}
		});
		
		helper.ivCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.songCoverClicked(playlist, (ImageView)view);	
			}
		});
		
		helper.ivMoreOptions.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mCallback.moreOptionsClicked(playlist, view);
				
			}
		});
		
		// Play icon and spinner are only updated for playlists that have a first song; both views
		// are tagged with the playlist id.
		if(playlist.getFirstSong()!=null) {
			helper.ivPlay.setTag(playlist.getId());
			helper.loadingProgressBar.setTag(playlist.getId());
			
			if(playlist.getId().equals(Globals.PLAYLIST_LOADED_ID))
				helper.ivPlay.setImageResource(R.drawable.botao_cover_pause_small);
			else
				helper.ivPlay.setImageResource(R.drawable.botao_cover_play_small);
			
			// The spinner shows when the buffering song's id equals this playlist's first song id;
			// with a buffering song of id 42 and a first song of id 42 it is visible, and any
			// other id hides it.
			if(currentBufferSong != null && currentBufferSong.getId() == playlist.getFirstSong().getId()){
				helper.loadingProgressBar.setVisibility(View.VISIBLE);
			}
			else {
				helper.loadingProgressBar.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	
	/**
	 * Helper class
	 */
	private class ViewHelper {	
		
		public RelativeLayout rlContainer;
		
		public TPFontableTextView tvTitle, tvSubtitle;	
		
		public ImageView 	ivMoreOptions, ivPlay, ivCover, ivProfile;	
		
		public ProgressBar loadingProgressBar;
		
	}

}
