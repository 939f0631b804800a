/*
 * Shows song search results in a list whose frame also holds a spinner overlay and a hidden "no
 * content" overlay. The host SearchActivity is captured on attach, the views are built once the
 * activity exists, and setSongs later swaps in the results on the UI thread. Row actions reach the
 * fragment through an IArtistSong callback handed to the adapter; it drives playback on the
 * activity and opens InvestActivity. Playback state comes back through setSelectedSong and the
 * buffer notifications, which repaint the visible rows and tell the adapter so that later-bound
 * rows match.
 */
package com.calmerix.search;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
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
import com.calmerix.artist.IArtistSong;
import com.calmerix.invest.InvestActivity;
import com.calmerix.tools.TPToolTipRelativeLayout;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class SearchFragmentSongs extends Fragment {

	/**
	 * Transition name given to the tapped cover image when InvestActivity is opened from a cover
	 * click.
	 */
	public static final String EXTRA_IMAGE = "PlayerActivity:image";

	private FrameLayout mRootView;
	private SearchActivity mActivity;
	private String title;
	//LOCAL DATA
	private ListView mSearchResultsList;
	private SearchSongsAdapter adapter;
	private TPToolTipRelativeLayout tpToolTipRelativeLayout;
	private List<SongData> songs;
	private View loadingView;
	private AnimationAdapter animAdapter;
	private View errorLayout;
	/**
	 * Written into both Globals playlist fields whenever this result list is loaded into the
	 * player.
	 */
	private String PLAYLIST_TAG = "";

	/**
	 * Receives row actions from SearchSongsAdapter; every handler calls through mActivity, which
	 * onDetach sets back to null.
	 */
	private IArtistSong mCallback = new IArtistSong() {

		@Override
		public void playButtonClicked(SongData song, int position) {
			// Tapping the song already playing (same id) toggles pause and resume. Any other song
			// reloads the whole result list into the service and starts at the tapped index:
			// tapping row 3 while row 0 plays loads all results and plays position 3.
			SongData currentSong = mActivity.getCurrrentPlayingSong();
			if (currentSong != null && currentSong.getId() == song.getId()) {
				if (mActivity.isPlayingMusic())
					mActivity.pauseMusic();
				else
					mActivity.resumeMusic();
			} else {
				mActivity.loadSongsToService(songs);
				Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
				Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;
				// Shows the tapped row's loading bar before playback starts; notifyBufferEnd
				// clears it.
				notifyBufferStart(song);
				mActivity.playSongPosition(position);
			}
		}

		@Override
		public void songCoverClicked(SongData song, int position, ImageView image) {
			SongData currentSong = mActivity.getCurrrentPlayingSong();
			// Playback changes only for a different song; tapping the cover of the playing song
			// just opens its detail screen.
			if (currentSong == null || currentSong.getId() != song.getId()) {
				mActivity.loadSongsToService(songs);
				Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;
				Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
				mActivity.playSongPosition(position);
			}
			if (mActivity != null) {
				// The cover ImageView becomes the shared element under EXTRA_IMAGE, and the song
				// travels as the "extra_song_invest" extra.
				ActivityOptionsCompat options = ActivityOptionsCompat
						.makeSceneTransitionAnimation(mActivity, (View) image,
								EXTRA_IMAGE);
				Intent in = new Intent(mActivity, InvestActivity.class);
				in.putExtra("extra_song_invest", song);
				ActivityCompat.startActivity(mActivity, in, options.toBundle());
			}
		}

		@Override
		public void addSongToQueue(SongData song) {
			// Appends one song to the service queue without reloading the list, then confirms with
			// a short toast.
			mActivity.addSongToService(song);
			Toast.makeText(mActivity, getString(R.string.song_added_to_queue),
					Toast.LENGTH_SHORT).show();
		}
	};

	public SearchFragmentSongs() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; initView adds the overlays later because it needs mActivity to get
		// the inflater.
		mRootView = (FrameLayout) inflater.inflate(
				R.layout.fragment_search_child, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onAttach set mActivity and onCreateView set mRootView, and initView
		// dereferences both.
		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SearchActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private void initView() {
		mSearchResultsList = (ListView) mRootView
				.findViewById(R.id.fragment_discovery_search_child_list);
		tpToolTipRelativeLayout = (TPToolTipRelativeLayout) mRootView
				.findViewById(R.id.activity_main_tooltipRelativeLayout);
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Added on top of the list, this spinner keeps rotating until setSongs hides it.
		loadingView = inflater.inflate(R.layout.transparent_loading,
				mRootView, false);
		mRootView.addView(loadingView);
		ImageView loadingImage = (ImageView) loadingView
				.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);
		// Added after the spinner, so FrameLayout draws it above both the list and the spinner. It
		// starts hidden, with a default image and message.
		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));
		errorLayout.setVisibility(View.GONE);
		mRootView.addView(errorLayout);
		mSearchResultsList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// A plain row tap opens the detail screen for songs.get(position) with no
				// transition and no change to playback.
				if (mActivity != null) {
					Intent in = new Intent(mActivity, InvestActivity.class);
					in.putExtra("extra_song_invest",
							songs.get(position));
					mActivity.startActivity(in);
				}
			}
		});


	}

	private void setContent() {
				
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Posted to the root view so the adapter swap runs on the UI thread. The runnable relies on
	 * initView having created the spinner, the list and the error layout.
	 */
	public void setSongs(final List<SongData> songsList) {
		mRootView.post(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				songs = songsList;
				// Each result set gets a new adapter, wrapped so that rows swing in from the
				// bottom; the TPImageService scroll listener is attached each time.
				adapter = new SearchSongsAdapter(mActivity,
						R.layout.search_song_item, songs, tpToolTipRelativeLayout,
						mCallback);
				animAdapter = new SwingBottomInAnimationAdapter(adapter);
				animAdapter.setAbsListView(mSearchResultsList);
				mSearchResultsList.setAdapter(animAdapter);
				mSearchResultsList.setOnScrollListener(TPImageService.listener);
				// An empty list replaces the default overlay text with the search-error title and
				// message; any result hides the overlay again.
				if (songs.size() == 0){
					showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_search_title), getString(R.string.error_search_message));
				}else{
					hideErrorScreen();
				}
			}
		});
	}

	@Override
	public String toString() {
		return title;
	}

	public void setSongProgress(SongData song, int progress) {
	}

	/**
	 * First resets the play icon of every visible row, then gives the view tagged with the song's
	 * id a pause icon and a 500 ms rubber-band animation. Only visible children are changed
	 * directly, so the adapter also receives the song and is refreshed to draw recycled rows. A
	 * null song only clears the icons.
	 */
	public void setSelectedSong(SongData song) {
		for (int i = 0; i < mSearchResultsList.getChildCount(); i++) {
			View view = mSearchResultsList.getChildAt(i);
			ImageView playButton = (ImageView) view
					.findViewById(R.id.song_rectangle_item_play_button);
			if (playButton != null)
				playButton.setImageResource(R.drawable.botao_cover_play);
		}
		if (song != null) {
			View playButton = (View) mSearchResultsList
					.findViewWithTag(song.getId());
			if (playButton != null) {
				((ImageView) playButton)
						.setImageResource(R.drawable.botao_cover_pause);
				YoYo.with(Techniques.RubberBand).duration(500).playOn(playButton);
			}
		}
		if (adapter != null) {
			adapter.setCurrentPlayingSong(song);
			adapter.notifyDataSetChanged();
		}
	}

	public void notifyBufferStart(SongData song) {
		for (int i = 0; i < mSearchResultsList.getChildCount(); i++) {
			View view = mSearchResultsList.getChildAt(i);
			ProgressBar loading = (ProgressBar) view
					.findViewById(R.id.song_rectangle_item_play_button_loading);
			if (loading != null)
				loading.setVisibility(View.GONE);
		}
		if (song != null) {
			// The loading bar is looked up in the tagged view's parent, so it has to sit in the
			// same row container as the tagged view.
			View cover = (View) mSearchResultsList.findViewWithTag(song.getId());
			if (cover != null) {
				ProgressBar loading = (ProgressBar) ((View) cover.getParent())
						.findViewById(R.id.song_rectangle_item_play_button_loading);
				loading.setVisibility(View.VISIBLE);
			}
		}
		// Stored in the adapter so that rows bound later show the same buffering state.
		if (adapter != null)
			adapter.setCurrentBufferSong(song);
	}

	/**
	 * Undoes notifyBufferStart: hides every visible loading bar and clears the adapter's buffering
	 * song.
	 */
	public void notifyBufferEnd() {
		for (int i = 0; i < mSearchResultsList.getChildCount(); i++) {
			View view = mSearchResultsList.getChildAt(i);
			ProgressBar loading = (ProgressBar) view
					.findViewById(R.id.song_rectangle_item_play_button_loading);
			if (loading != null)
				loading.setVisibility(View.GONE);
		}
		if (adapter != null)
			adapter.setCurrentBufferSong(null);
	}
	
	/**
	 * An empty or null title or message hides its text view instead of leaving a blank line. The
	 * overlay then fades up over 500 ms with deceleration.
	 */
	private void showErrorScreen(int res,String title, String message){
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(res);
		if (TextUtils.isEmpty(title)){
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		}else{
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
			((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_title)).setText(title);
		}
		if (TextUtils.isEmpty(message)){
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
		}else{
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
			((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(message);
		}		
		errorLayout.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
	}
	private void hideErrorScreen(){
		errorLayout.setVisibility(View.GONE);
	}
}
