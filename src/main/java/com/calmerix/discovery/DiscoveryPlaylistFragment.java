/*
 * Shows a grid of discovery playlists fetched from a web service in one of two sort orders,
 * switched by two tab labels, with pull-to-refresh, a loading overlay and an error panel. onAttach
 * stores the host activity, onCreateView resets the sort to Trending, and onActivityCreated builds
 * the panels and listeners before issuing the first request, so initView must run before
 * loadPlaylists touches loadingView or errorLayout. Each request carries currentPage, and a
 * callback whose tag no longer matches currentPage is dropped, so a late answer for the old tab
 * cannot overwrite the new one. Tapping play on a cell either toggles the loaded playlist or
 * fetches its songs and hands them to the activity, while notifyBufferStart, notifyBufferEnd and
 * setSelectedSong update the progress and play/pause icons on visible cells.
 */
package com.calmerix.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Playlist;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.database.User;
import com.calmerix.playlist.IPlaylistsClick;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.popup.PlaylistPopupClickListener;
import com.calmerix.popup.PopupPlaylistAdapter;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class DiscoveryPlaylistFragment extends Fragment {
	
	/**
	 * PAGE_* values are what the request callbacks compare against their tag; SORT_* values choose
	 * the sort string in getSelectedType, so the two pairs share numbers but are read in different
	 * places.
	 */
	public static final int PAGE_TRENDING = 1;
	public static final int SORT_TRENDING = 1;
	
	public static final int PAGE_RECOMMENDED = 2;
	public static final int SORT_RECOMMENDED = 2;

	private String title;

	private GridView gvPlaylists;
	private SwipeRefreshLayout mRefreshLayout;
	private LinearLayout typePanel;
	private RelativeLayout mainPanel;

	/**
	 * type and currentPage are changed together by the tab handlers; changing only one would send
	 * one sort while accepting responses for the other page.
	 */
	private int type = SORT_TRENDING;
	public int currentPage = PAGE_TRENDING;

	private View mRootView;

	DiscoveryActivity mActivity;

	private DiscoveryPlaylistsAdapter adapter;
	private DiscoveryPlaylistsEndlessAdapter adapterEndless;
	/**
	 * Holds the first page from setPlaylistList plus every page later appended through
	 * playlistAdapterCallback.
	 */
	private ArrayList<Playlists> mPlaylists;
	private User currentUser;

	private View loadingView;
	private View errorLayout;
	
	private TextView tvRecommended;
	private TextView tvTrending;

    private AnimationAdapter animAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_discovery_playlists,
				container, false);

		// The rebuilt tabs mark Trending, so the sort starts there again.
		type = SORT_TRENDING;
		currentPage = PAGE_TRENDING;

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		setContent();
	}

	private void initView() {
		// Needs mActivity, which onAttach sets, because the inflater below is taken from the
		// activity.
		gvPlaylists = (GridView) mRootView.findViewById(R.id.fragment_discovery_list);
		mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_discovery_swipe_refresh);
		typePanel = (LinearLayout) mRootView.findViewById(R.id.fragment_discovery_list_type_panel);
		mainPanel = (RelativeLayout) mRootView.findViewById(R.id.fragment_discovery_main_panel);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



		// Inflated against the root view only for layout parameters; it is actually added to
		// mainPanel on the next lines and starts hidden.
		errorLayout = inflater.inflate(R.layout.page_error_layout, (ViewGroup) mRootView, false);
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_playlists_error));

		errorLayout.setVisibility(View.GONE);
		mainPanel.addView(errorLayout);

		// Added after the error layout, so in the RelativeLayout the loading overlay is drawn
		// above it.
		loadingView = inflater.inflate(R.layout.transparent_loading, mainPanel, false);
		mainPanel.addView(loadingView);
		ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);

		Animation anim= AnimationUtils.loadAnimation(mActivity,R.anim.rotation);
		// The spinner rotates endlessly and only disappears when loadingView is set to GONE by a
		// callback.
		anim.setRepeatCount(Animation.INFINITE);

		loadingImage.startAnimation(anim);

		// A swipe reloads without the overlay, since the refresh indicator already shows progress.
		mRefreshLayout.setOnRefreshListener(refreshListener);
		mRefreshLayout.setColorSchemeResources(R.color.calmerix_red);
		
		tvRecommended = (TextView) mRootView.findViewById(R.id.tvRecommended);
		tvTrending = (TextView) mRootView.findViewById(R.id.tvTrending);
		tvRecommended.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the tab already selected does nothing, so no duplicate request is sent;
				// the grid and error panel are hidden so the old tab's content is not seen under
				// the overlay.
				if(currentPage != PAGE_RECOMMENDED){
					currentPage = PAGE_RECOMMENDED;
					tvTrending.setTextColor(getResources().getColor(R.color.calmerix_gray));
					tvRecommended.setTextColor(getResources().getColor(R.color.white));
					type = SORT_RECOMMENDED;
					gvPlaylists.setVisibility(View.INVISIBLE);
					errorLayout.setVisibility(View.INVISIBLE);
					loadPlaylists(true);
				}
			}
		});
		
		tvTrending.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentPage != PAGE_TRENDING){
					currentPage = PAGE_TRENDING;
					tvTrending.setTextColor(getResources().getColor(R.color.white));
					tvRecommended.setTextColor(getResources().getColor(R.color.calmerix_gray));
					type = SORT_TRENDING;
					gvPlaylists.setVisibility(View.INVISIBLE);
					errorLayout.setVisibility(View.INVISIBLE);
					loadPlaylists(true);
				}
			}
		});
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadPlaylists();
		}
	};

	private void setContent() {

		try {
			// Takes the first stored user; any exception is only logged and loading still goes
			// ahead.
			if(CalmerixApplication.databaseBinder.userSet.size() > 0){
				currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
			}
		} catch (Exception ex) {
			Log.e("Calmerix Error", "setContent: " + ex.getMessage());
		}
		loadPlaylists();
	}

	public void loadPlaylists(){
		loadPlaylists(false);
	}

	/**
	 * Always asks for page 1 with 10 items in the sort from getSelectedType; later pages are left
	 * to the endless adapter built in setPlaylistList.
	 */
	public void loadPlaylists(boolean showLoadingView){
		if (showLoadingView) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// currentPage is passed after the callback and comes back as the tag. Example: Trending is
		// requested (tag 1), the user taps Recommended before the answer, currentPage becomes 2,
		// so the answer tagged 1 is only logged and ignored. A null tag is always accepted.
		AppWebServiceRequester.startRequest(mActivity, 83, 0, new AppWebServiceCallback() {

			@Override
			public <T> void onSucess(Object response, Object tag) {
				// Ignore responses that belong to a page no longer selected
				if( tag == null || currentPage == ((Integer)tag).intValue() ){
					loadingView.setVisibility(View.GONE);
					gvPlaylists.setVisibility(View.VISIBLE);
					mRefreshLayout.setRefreshing(false);
					
					// With no response or a detached fragment, the spinner is already stopped and
					// the grid shown, but the grid content is left unchanged.
					if(response == null || mActivity == null) {
						return;
					}
		
					// The PlaylistData is read from the first element of the response array.
					PlaylistData playlist = (PlaylistData) ((Object[])response)[0];
					setPlaylistList(playlist);
				} else {
					TLog.d(this, "N\u00e3o pertence!");
				}
			}

			@Override
			public void onFailure(int failCode, String message, Object tag) {
				// Same tag check as on success; a matching failure hides the grid and fades the
				// error panel in.
				if( tag == null || currentPage == ((Integer)tag).intValue() ){
					Log.e("Calmerix Error", "getDiscoverySongsCallback: " + failCode);
					loadingView.setVisibility(View.GONE);
					mRefreshLayout.setRefreshing(false);
					gvPlaylists.setVisibility(View.INVISIBLE);
					
					errorLayout.setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeInUp)
                            .duration(500)
                            .interpolate(new DecelerateInterpolator())
                            .playOn(errorLayout);
				} else {
					TLog.d(this, "N\u00e3o pertence!");
				}
			}

			@Override
			public void onProgress(float percentage, Object tag) {
			}
		}, currentPage, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
           new Pair<String, String>("sort", getSelectedType()),
           new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
           new Pair<String, String>("lang", getString(R.string.lang)),
           new Pair<String, String>("per_page", String.valueOf(10)),
           new Pair<String, String>("page", String.valueOf(1)));
	}

	/**
	 * For non-empty data, stamps every playlist with one shared current time and chains the
	 * adapters: base adapter, wrapped by the swing-in animation adapter, wrapped by the endless
	 * adapter that fetches further pages with the same sort string. Empty data, or a detached
	 * fragment, clears the grid's adapter and scroll listener and shows the error panel.
	 */
	private void setPlaylistList(final PlaylistData playlistData) {

		if (mActivity != null && playlistData.getData().size() > 0) {
            Calendar now = Calendar.getInstance();
            for( Playlists playlist : playlistData.getData() ){
                playlist.setLastTimeStamp(now.getTimeInMillis());
            }

            adapter = new DiscoveryPlaylistsAdapter(mActivity, R.layout.row_discovery_playlists, playlistData.getData(), mCallback );

            animAdapter = new SwingBottomInAnimationAdapter( adapter );
            // The animation wrapper is given the grid it animates before being wrapped again.
            animAdapter.setAbsListView(gvPlaylists);

            adapterEndless = new DiscoveryPlaylistsEndlessAdapter(mActivity, animAdapter, playlistAdapterCallback, getSelectedType());
            gvPlaylists.setAdapter(adapterEndless);
            // Image loading keeps running during scroll and fling (both flags false); scroll
            // events are forwarded to gridScrollListener.
            gvPlaylists.setOnScrollListener(new PauseOnScrollListener(TPImageService.imageLoader, false, false, gridScrollListener));

            // Rebuilt on each load, so pages appended under the previous sort are not kept.
            mPlaylists = new ArrayList<Playlists>();
            for (int i = 0; i < playlistData.getData().size(); i++) {
                mPlaylists.add(playlistData.getData().get(i));
            }
            if (playlistData.getData().size() > 0) {
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(500)
                        .interpolate(new DecelerateInterpolator())
                        .playOn(errorLayout);
            }
        } else {
            gvPlaylists.setAdapter(null);
            gvPlaylists.setOnScrollListener(null);

            errorLayout.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeInUp)
                    .duration(500)
                    .interpolate(new DecelerateInterpolator())
                    .playOn(errorLayout);
        }
		// Stops the swipe indicator on every path through this method.
		mRefreshLayout.setRefreshing(false);
	}


	//
	// Interfaces
	//

	// Adapter Callback

	private IPlaylistsClick mCallback = new IPlaylistsClick() {
		
		// Started through the activity, so the result with request code 11 is delivered to the
		// activity rather than to this fragment.
		@Override
		public void songCoverClicked(Playlists pl, ImageView image) {
			Intent mIntent = new Intent(mActivity, PlaylistActivity.class);
			mIntent.putExtra("playlist:init", 1);
			mIntent.putExtra("playlist", pl.getId());
			mIntent.putExtra("user_id", pl.getUserId());
			mIntent.putExtra("title", pl.getName());
			mActivity.startActivityForResult( mIntent, 11);
		}
		
		@Override
		public void playButtonClicked(Playlists pl) {
			playPlaylist(pl);
		}
		
		@Override
		public void moreOptionsClicked(Playlists pl, View v) {
			// The same value is given to both the popup adapter and its click listener.
			int type = 2;
			ArrayAdapter<String> mAdapter = new PopupPlaylistAdapter(mActivity, type, pl);
			CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mActivity , v);
			
			mFloatingMenu.setAdapter(mAdapter);
			// The menu width is measured from the adapter's content.
			mFloatingMenu.setWidth(Utils.measureContentWidth(mActivity, mAdapter));
			mFloatingMenu.setOnItemClickListener(new PlaylistPopupClickListener(mActivity, pl, mFloatingMenu, null, type));
			mFloatingMenu.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_background));
			mFloatingMenu.show();
		}
		
		@Override
		public void avatarClicked(String user_id) {
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			intent.putExtra("user:id", user_id);
			// Unlike the cover click, this starts the activity through the fragment.
			startActivity(intent);
		}

		@Override
		public void containerClicked(Playlists pl) {
			// Do nothing
		}
	};

	// Enables pull-to-refresh only when the grid is scrolled to the top
	private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Refresh is enabled only when the first item is visible with its top at or below the
			// grid top. Example: first item top at -12 px gives false, so a downward swipe scrolls
			// the grid instead of refreshing.
			if (firstVisibleItem == 0 && visibleItemCount > 0) {
				final int currentFirstVisibleItem = absListView.getChildAt(0).getTop();
				if (currentFirstVisibleItem >= 0) {
					mRefreshLayout.setEnabled(true);
				}
				else {
					mRefreshLayout.setEnabled(false);
				}
			}
			else {
				mRefreshLayout.setEnabled(false);
			}
		}
	};

	private DiscoveryPlaylistsEndlessAdapter.IDiscoveryPlaylistAdapter playlistAdapterCallback = new DiscoveryPlaylistsEndlessAdapter.IDiscoveryPlaylistAdapter() {
		@Override
		public void addPlaylists(List<Playlists> pls) {
			// Pages that arrive after detach are not appended; mPlaylists exists by then because
			// the endless adapter is only created in setPlaylistList.
			if( mActivity != null ) {
				mPlaylists.addAll(pls);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a DiscoveryActivity, otherwise this cast throws ClassCastException.
		mActivity = (DiscoveryActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so the request callbacks can tell the fragment is detached through their
		// mActivity checks.
		mActivity = null;
	}


	/**
	 * Three cases: the playlist already loaded toggles pause and resume; a playlist with zero
	 * songs shows a toast; otherwise the queue is cleared and the playlist's songs are requested
	 * and played from the first.
	 */
	public void playPlaylist(Playlists pl){
		if(Globals.PLAYLIST_LOADED_ID.equals(pl.getId())){
			if(mActivity.isPlayingMusic()){
				mActivity.pauseMusic();
			} else {
				mActivity.resumeMusic();
			}
		} else if(pl.getNumber_of_songs() == 0){
			Toast.makeText(mActivity, getString(R.string.error_playlist_empty_playlist), Toast.LENGTH_SHORT).show();
		} else {
			mActivity.clearPlaylist();
			// Set before the request so notifyBufferStart can find the cell tagged with the new
			// ID.
			Globals.PLAYLIST_LOADED = pl.getName();
			Globals.PLAYLIST_LOADED_ID = pl.getId();

			notifyBufferStart(pl.getFirstSong());

			AppWebServiceRequester.startRequest(mActivity, 72, 1, new AppWebServiceCallback() {

				@Override
				public <T> void onSucess(Object response, Object tag) {
					Playlist resposta = (Playlist) ((Object[]) response) [0] ;
					for (SongData song : resposta.getSongs()) {
						// Each song is marked with the id of the playlist it came from.
						song.setPlaylistId(resposta.getId());
					}

					Globals.PLAYLIST_LOADED = pl.getName();
					Globals.PLAYLIST_LOADED_ID = pl.getId();

					TLog.d(this, "Id da PL: "+ pl.getId());
					TLog.d(this, "Id loaded: "+ Globals.PLAYLIST_LOADED_ID);

					// If detached, the globals keep the new playlist but no songs are handed to
					// the service.
					if (mActivity == null) {
						return;
					}
					mActivity.loadSongsToService(resposta.getSongs());
					mActivity.playSongPosition(0);
				}

				@Override
				public void onFailure(int failCode, String message, Object tag) {
					// Only the buffering indicators are cleared here.
					notifyBufferEnd();
				}

				@Override
				public void onProgress(float percentage, Object tag) {

				}
			}, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
			   new Pair<String, String>("playlist_id", pl.getId()),
			   new Pair<String, String>("fields", "biography,links,images,artist,market,am_i_following,followers,html5url,location,in_market,is_invested,links"),
			   new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
			   new Pair<String, String>("lang", getString(R.string.lang)));
		}
	}

	/**
	 * Hides the progress bar on every visible cell, then shows it in the cell holding the view
	 * tagged with the loaded playlist ID; only on-screen children are touched, and the adapter is
	 * also told the buffered song.
	 */
	public void notifyBufferStart(SongData song){
		// Changes the song being buffered
		if( gvPlaylists != null ) {

			for (int i = 0; i < gvPlaylists.getChildCount(); i++) {
				View view = gvPlaylists.getChildAt(i);
				ProgressBar item = (ProgressBar) view.findViewById(R.id.pbLoading);

				if (item != null) {
					item.setVisibility(View.GONE);
				}
			}

			if(song != null){
				// The tagged view is an inner view of the cell, so the progress bar is looked up
				// in its parent.
				View item = gvPlaylists.findViewWithTag(Globals.PLAYLIST_LOADED_ID);
				if (item != null) {
					View parent = (View) item.getParent();
					((ProgressBar) parent.findViewById(R.id.pbLoading)).setVisibility(View.VISIBLE);
				}
			}

			// Defines that the song is buffered
			if (adapter != null) {
				adapter.setCurrentBufferSong(song);
			}
		}
	}

	public void notifyBufferEnd(){
		// Hides every loading indicator still visible
		for (int i = 0; i < gvPlaylists.getChildCount(); i++) {
			ProgressBar item = (ProgressBar) gvPlaylists.getChildAt(i).findViewById(R.id.pbLoading);

			if (item != null) {
				item.setVisibility(View.GONE);
			}
		}

		// Notify the adapter that is no longer needed the song buffering
		if (adapter != null) {
			adapter.setCurrentBufferSong(null);
		}
	}

	public void setSelectedSong(SongData song){
		// Resets every visible play icon before marking the loaded playlist.
		for (int i = 0; i < gvPlaylists.getChildCount(); i++) {
			ImageView item = (ImageView) gvPlaylists.getChildAt(i).findViewById(R.id.ivPlay);
			if (item != null) {
				item.setImageResource(R.drawable.botao_cover_play);
			}
		}

		if(song != null){
			// Here the view tagged with the loaded ID is treated as the play ImageView itself,
			// which gets the pause icon and a rubber-band animation.
			View item = gvPlaylists.findViewWithTag(Globals.PLAYLIST_LOADED_ID);
			TLog.d(this, "Playlsit Loaded ID: " + Globals.PLAYLIST_LOADED_ID);
			if (item != null) {
				((ImageView) item).setImageResource(R.drawable.botao_cover_pause);

				YoYo.with(Techniques.RubberBand)
						.duration(500)
						.playOn(item);
			}
		}

	}

	/**
	 * Returns this so the title can be set while constructing the fragment; toString returns it.
	 */
	public DiscoveryPlaylistFragment setTitle(String title) {
		this.title = title;
		return this;
	}
	
	/**
	 * Any type other than SORT_TRENDING and SORT_RECOMMENDED yields an empty sort string.
	 */
	public String getSelectedType(){
		// The result is sent as the "sort" request parameter and also handed to the endless
		// adapter.
		String selectedType = "";
		switch (type) {
		case SORT_TRENDING: {
			// Trending
			selectedType = "popular_day";
		}
			break;

		case SORT_RECOMMENDED: {
			// Recommended
			selectedType = "popular_recommended";
		}
			break;

		default:
			break;
		}
		return selectedType;
	}

	@Override
	public String toString() {

		// Null if setTitle was never called.
		return title;
	}
}
