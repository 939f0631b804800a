/*
 * Shows the artist's songs taken from the hosting ArtistActivity, plus an empty-state layout when
 * there are none. onAttach stores the activity and onActivityCreated reads the songs from it and
 * builds the list; this has to happen before any callback or notify method runs. The IArtistSong
 * callback turns row taps into playback commands: it loads the whole list into the service,
 * records PLAYLIST_TAG in Globals and plays by position. setSelectedSong, notifyBufferStart and
 * notifyBufferEnd update the visible rows directly and also inform the adapter, so rows bound
 * later show the same state.
 */
package com.calmerix.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.User;
import com.calmerix.player.PlayerActivity;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class ArtistSongsFragment extends Fragment {
	
	/**
	 * Transition name that pairs the tapped cover with PlayerActivity's shared element.
	 */
	public static final String EXTRA_IMAGE = "PlayerActivity:image";
	
	private ArtistActivity mActivity;
	private ListView mSongsList;
	private AnimationAdapter animAdapter;
	private ArrayList<SongData> mSongs;
	private String mTitle;
	private User currentUser;
	private FrameLayout mRootView;
	private View errorLayout;
	private ArtistSongsAdapter adapter;
	
	/**
	 * Written to both Globals playlist fields whenever this list is loaded into the service.
	 */
	private String PLAYLIST_TAG = "";
	private IArtistSong mCallback = new IArtistSong(){

		@Override
		public void playButtonClicked(SongData song, int position) {
			// Tapping the current song toggles pause and resume. Any other song replaces the
			// service queue with this list, shows its spinner at once and plays from the tapped
			// position.
			SongData currentSong = mActivity.getCurrrentPlayingSong();
			
			if(currentSong != null && currentSong.getId() == song.getId()){
				if(mActivity.isPlayingMusic()){
					mActivity.pauseMusic();
				}
				else{
					mActivity.resumeMusic();
				}
			}
			else{
				mActivity.loadSongsToService(mSongs);
				Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
				Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;
				notifyBufferStart(song);
				mActivity.playSongPosition(position);
			}	
		}

		@Override
		public void songCoverClicked(SongData song, int position, ImageView image) {
			SongData currentSong = mActivity.getCurrrentPlayingSong();
			
			// The song is started only if it is not already current; the player screen opens in
			// either case.
			if(currentSong == null || currentSong.getId() != song.getId()){
				mActivity.loadSongsToService(mSongs);
				Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
				Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;
				mActivity.playSongPosition(position);
			}
			
			if(mActivity != null){
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, image, EXTRA_IMAGE);
				Intent intent = new Intent(mActivity, PlayerActivity.class);
				ActivityCompat.startActivity(mActivity, intent, options.toBundle());
			}
		}

		@Override
		public void addSongToQueue(SongData song) {
			// Appends one song to the existing service queue without replacing it, unlike a play
			// tap.
			mActivity.addSongToService(song);
			Toast.makeText(mActivity, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment.
	 */
	public ArtistSongsFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_artist_songs,
				container, false);
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Without a song response the list and adapter are never created, and setSelectedSong then
		// does nothing.
		if(mActivity.getSong() != null){
			// The cast requires getData to return an ArrayList.
			mSongs = (ArrayList<SongData>) mActivity.getSong().getData();
			initView();
			setContent();
		}
	}
	
	private void initView() {
		
		mSongsList = (ListView) mRootView.findViewById(R.id.fragment_artist_songs_list);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with mRootView as parent only for its layout params; it is added below as the
		// last child, so the FrameLayout draws it over the list.
		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));
		
		errorLayout.setVisibility(View.GONE);
		mRootView.addView(errorLayout);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to an ArtistActivity.
		mActivity = (ArtistActivity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	
	@Override
	public String toString() {
		return mTitle;
	}
	
	public void setSelectedSong(SongData song) {
		if (mSongsList != null) {
			// First resets the play icon on every visible row, so only the matching row can end up
			// showing pause.
			for (int i = 0; i < mSongsList.getChildCount(); i++) {
				ImageView item = (ImageView) mSongsList.getChildAt(i).findViewById(R.id.song_rectangle_item_play_button);
				if (item != null) {
					item.setImageResource(R.drawable.botao_cover_play);
				}
			}
			
			if (song != null) {
				
				// Finds the view the adapter tagged with this song's id; only visible rows can be
				// found.
				View item = (View) mSongsList.findViewWithTag(song.getId());
				if (item != null) {			
					((ImageView) item).
						setImageResource(R.drawable.botao_cover_pause);
					
					// Gives the matched icon a 500 ms rubber-band bounce.
					YoYo.with(Techniques.RubberBand)
					.duration(500).playOn(item);
				}
			}
			
			// The adapter is told as well, so rows that scroll into view later get the right icon.
			if (adapter != null) {
				adapter.setCurrentPlayingSong(song);
			}
		}
	}
	
	public void notifyBufferStart(SongData song) {
		for(int i = 0; i < mSongsList.getChildCount(); i++){
			View view = mSongsList.getChildAt(i);
			
			ProgressBar item = (ProgressBar) view.findViewById(R.id.song_rectangle_item_play_button_loading);
			
			if (item != null) {			
				item.setVisibility(View.GONE);
			}
		}
		
		if(song != null){
			// Searches the tagged view's parent for the spinner, so it works whichever of the
			// row's two id-tagged views is found first.
			View item = (View) mSongsList.findViewWithTag(song.getId());
			if (item != null) {			
				((ProgressBar) ((View) item.getParent()).findViewById(R.id.song_rectangle_item_play_button_loading)).
					setVisibility(View.VISIBLE);
			}
		}
		
		if (adapter != null) {
			// Rows bound later show the spinner for this song.
			adapter.setCurrentBufferSong(song);
		}
	}
	
	/**
	 * Hides every visible spinner and clears the adapter's buffering song, so no row shows loading
	 * afterwards.
	 */
	public void notifyBufferEnd(){
		for(int i = 0; i < mSongsList.getChildCount(); i++){
			ProgressBar item = (ProgressBar) mSongsList.getChildAt(i).
					findViewById(R.id.song_rectangle_item_play_button_loading);
			if (item != null) {			
				item.setVisibility(View.GONE);
			}
		}
		
		if (adapter != null) {
			adapter.setCurrentBufferSong(null);
		}
		
	}

	public void setSongProgress(SongData song, int progressValue) {
		
	}
	
	private void showErrorScreen(int resourceId, String errorTitle,
			String errorMessage) {
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(resourceId);
		
		
		// An empty or null title hides the title view; the message is handled the same way below.
		if (TextUtils.isEmpty(errorTitle)) {
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
			((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
		}
		
		if (TextUtils.isEmpty(errorMessage)) {
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
			((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
		}
				
		errorLayout.setVisibility(View.VISIBLE);
		
		// Fades the error layout up into view over 500 ms, slowing toward the end.
		YoYo.with(Techniques.FadeInUp).interpolate(new DecelerateInterpolator()).duration(500).playOn(errorLayout);
	}
	
	private void hideErrorScreen() {
		errorLayout.setVisibility(View.GONE);
	}
	
	private void setContent() {
	
		// Menu type 1 is passed through to each row's popup menu.
		adapter = new ArtistSongsAdapter(mActivity, R.layout.artist_song_item, mSongs, mCallback, 1);
		// Wraps the adapter so rows swing in from the bottom; the animation adapter is given the
		// list view before it is set on the list.
		animAdapter = new SwingBottomInAnimationAdapter(adapter);
		animAdapter.setAbsListView(mSongsList);
		mSongsList.setAdapter(animAdapter);
		mSongsList.setOnScrollListener(TPImageService.listener);
		
		// An empty list shows the error screen with a title and message, replacing the text set in
		// initView.
		if (mSongs.size() == 0) {
			showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_songs_title), getString(R.string.error_songs_message));
		} else {
			hideErrorScreen();
		}
	}
}
