/*
 * Shows a profile's playlists as a list: the profile owner's own playlists first, then the ones
 * they follow. On attach the host ProfileActivity is stored, and initView runs after the activity
 * exists. initView then calls loadWatchListContent, which requests the lists and fills the view
 * through getPlaylistsCallback and setContent. Playing a playlist fetches its songs and hands them
 * to the activity, with the shared Globals.PLAYLIST_LOADED_ID marking which row shows buffering
 * and pause state. Deletion removes the row locally first, and a server failure restores the list
 * from mPlaylistsOriginal. Every web callback checks mActivity, because onDetach clears it while
 * requests may still be running.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Playlist;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.database.User;
import com.calmerix.playlist.IPlaylistMenuClick;
import com.calmerix.playlist.IPlaylistsClick;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.popup.PlaylistPopupClickListener;
import com.calmerix.popup.PopupPlaylistAdapter;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class ProfileWatchListFragment extends Fragment {


	public static final String EXTRA_IMAGE = "PlayerActivity:image";

	/**
	 * Returned by toString; stays null until setTitle is called.
	 */
	private String mTitle;

	/**
	 * Live list bound to the adapter; deletions change it directly.
	 */
	private ArrayList<Playlists> mPlaylists;
	/**
	 * Snapshot of the last confirmed list, used to undo a local deletion the server rejects.
	 */
	private ArrayList<Playlists> mPlaylistsOriginal;
	/**
	 * Created only by setContent when the list is non-empty, so it is null until a non-empty load
	 * completes.
	 */
	private ProfilePlaylistsAdapter adapter;
	private ProfilePlaylistsEndlessAdapter adapterEndless;
	/**
	 * Wraps adapter to animate rows in; the ListView is bound to this wrapper, not to adapter
	 * itself.
	 */
	private AnimationAdapter animAdapter;
	/**
	 * Set in onAttach and cleared in onDetach; callbacks that may arrive after detach test it
	 * before touching views.
	 */
	private ProfileActivity mActivity;

	/**
	 * The user whose profile is shown, which may differ from the signed-in user; it can be
	 * injected with setCurrentUser or is taken lazily from the activity.
	 */
	private User mCurrentUser;
	private FrameLayout mRootView;
	private ListView lvPlaylists;
	private RelativeLayout mLoadingView;
	private View errorLayout;
	private SwipeRefreshLayout mSwipe;

	/**
	 * Shared by the first load and pull-to-refresh, so both end the same way: spinner stopped,
	 * content or error shown, loading view hidden.
	 */
	private AppWebServiceCallback getPlaylistsCallback = new AppWebServiceCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSucess(Object response, Object tag) {
			if (mActivity != null) {

				// The response is an array whose slot 0 holds the profile's own playlists and slot
				// 1 the followed ones; the order of addAll keeps own playlists first.
				PlaylistData userPlaylists = (PlaylistData) ((Object[]) response)[0];
				PlaylistData followingPlaylists = (PlaylistData) ((Object[]) response)[1];
				mPlaylists = (ArrayList<Playlists>) userPlaylists.getData();
				mPlaylists.addAll(followingPlaylists.getData());
				// One Calendar instance is read inside the loop, so every playlist gets the same
				// load time.
				Calendar cal = Calendar.getInstance();
				for (Playlists pl : mPlaylists) {
					pl.setLastTimeStamp(cal.getTimeInMillis());
				}

				// A separate list, so later removals from mPlaylists leave this snapshot intact.
				mPlaylistsOriginal = new ArrayList<Playlists>();
				mPlaylistsOriginal.addAll(mPlaylists);

				if (mSwipe != null)
					mSwipe.setRefreshing(false);

				// setContent may show the empty-state screen, and hiding the loading view
				// afterwards reveals either that or the list.
				setContent();
				hideLoadingView();
			}
		}

		@Override
		public void onProgress(float percentage, Object tag) {
		}

		@Override
		public void onFailure(int failCode, String message, Object tag) {
			if (mActivity != null) {
				Log.e("Calmerix Error", message);
				if (mSwipe != null)
					mSwipe.setRefreshing(false);
				// The empty title makes showErrorScreen hide the title view, so only the generic
				// message appears.
				showErrorScreen(R.drawable.error_image, "",
						getString(R.string.error_generic));
				hideLoadingView();
			}
		}
	};

	private IPlaylistsClick mCallback = new IPlaylistsClick() {

		@Override
		public void avatarClicked(String user_id) {
			// This action is disabled
		}

		@Override
		public void playButtonClicked(final Playlists pl) {
			playPlaylist(pl);
		}

		@Override
		public void songCoverClicked(final Playlists pl, ImageView image) {
			playPlaylist(pl);
		}

		@Override
		public void moreOptionsClicked(final Playlists pl, View v) {
			// 1: own playlist on own profile, 2: any other playlist
			int type = 2;
			if (mCurrentUser.getUserID().compareTo(
					CalmerixApplication.getCurrentUser().getUserID()) == 0) {
				if (pl.getUserId()
						.compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0) {
					type = 1;
				}
			}
			// The type decides which menu entries the popup adapter builds, and the same type goes
			// to the click listener so both agree.
			ArrayAdapter<String> mAdapter = new PopupPlaylistAdapter(mActivity,
					type, pl);
			final CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(
					mActivity, v);
			mFloatingMenu.setAdapter(mAdapter);
			// The width comes from measuring the adapter's items, so the popup fits its longest
			// entry.
			mFloatingMenu.setWidth(Utils.measureContentWidth(mActivity,
					mAdapter));
			mFloatingMenu
					.setOnItemClickListener(new PlaylistPopupClickListener(
							mActivity, pl, mFloatingMenu, mMenuCallback, type));
			mFloatingMenu.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.popup_background));
			mFloatingMenu.show();
		}

		@Override
		public void containerClicked(Playlists pl) {
			Intent mIntent = new Intent(mActivity, PlaylistActivity.class);
			// The activity is started for a result with request code 11, so the reply comes back
			// to ProfileActivity, not to this fragment.
			mIntent.putExtra("playlist:init", 1);
			mIntent.putExtra("playlist", pl.getId());
			mIntent.putExtra("user_id", mCurrentUser.getUserID());
			mIntent.putExtra("title", pl.getName());
			mActivity.startActivityForResult(mIntent, 11);
		}
	};

	private IPlaylistMenuClick mMenuCallback = new IPlaylistMenuClick() {

		@Override
		public void changeName() {
			// A rename changes the row's text only, so redrawing the existing adapter is enough.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void delete(Playlists pl) {
			// The row is removed before the server is asked, and the reply then either confirms
			// the snapshot (playlistDeleted) or rolls back to it (playlistNotDeleted).
			deletePlaylist(pl);
			AppWebServiceRequester.startRequest(mActivity, 76,
					2, new AppWebServiceCallback() {
						

						@Override
						public <T> void onSucess(Object response, Object tag) {
							playlistDeleted();
						}

						@Override
						public void onProgress(float percentage, Object tag) {
						}

						@Override
						public void onFailure(int failCode, String message,
								Object tag) {
							playlistNotDeleted();
						}

					}, null, new Pair<String, String>("access_token",
							CalmerixApplication.getCalmerixCredentials()
									.getAccessToken()), new Pair<String, String>(
							"playlist_id", pl.getId()),new Pair<String, String>("lang",mActivity.getString(R.string.lang)));

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = (FrameLayout) inflater.inflate(
				R.layout.fragment_profile_watchlist, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs mActivity, for the inflater and for the current user, so it runs here and
		// not in onCreateView.
		initView();
	}

	private void initView() {

		lvPlaylists = (ListView) mRootView
				.findViewById(R.id.fragment_profile_songs_list);

		mSwipe = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe);
		// Refresh sends the same request as loadWatchListContent but skips the network check and
		// the loading view; the swipe spinner is stopped by the shared callback.
		mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				AppWebServiceRequester.startRequest(
						mActivity,
						71,
						0,
						getPlaylistsCallback,
						null,
						new Pair<String, String>("access_token",
								CalmerixApplication.getCalmerixCredentials()
										.getAccessToken()),
						new Pair<String, String>("user", mCurrentUser
								.getUserID()),
						new Pair<String, String>("fields",
								"images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested,links"),
						new Pair<String, String>("image_size",
								"@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),new Pair<String, String>("lang",getString(R.string.lang)));
			}
		});
		mSwipe.setColorSchemeResources(R.color.calmerix_red);

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The error page is inflated once and layered over the list inside the root FrameLayout;
		// showErrorScreen only reconfigures and reveals it.
		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView,
				false);
		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image))
				.setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(
				View.GONE);
		((TPFontableTextView) errorLayout
				.findViewById(R.id.page_error_layout_message))
				.setText(getString(R.string.no_songs_error));
		errorLayout.setVisibility(View.GONE);
		mRootView.addView(errorLayout);

		mLoadingView = (RelativeLayout) mRootView
				.findViewById(R.id.profile_watchlist_loading_view);

		// Runs at the end, after mLoadingView and errorLayout exist, because both are touched on
		// every outcome of the load.
		loadWatchListContent();
	}

	/**
	 * Does nothing while detached. Offline, it shows the network error. Otherwise it resolves the
	 * user, and if no user can be found it returns quietly with the loading view left as it was.
	 */
	public void loadWatchListContent() {
		if (mActivity != null) {
			if (!TPNetworkUtils
					.checkInternetConnectionToast(mActivity, false, "")) {
				hideLoadingView();
				showErrorScreen(R.drawable.error_net,
						getString(R.string.error_internet_title),
						getString(R.string.error_internet_message));
			} else {

				// Initialize the variables
				if (mCurrentUser == null) {
					mCurrentUser = mActivity.getCurrentUser();
				}

				if (mCurrentUser != null) {
					showLoadingView();
					AppWebServiceRequester.startRequest(
							mActivity,
							71,
							0,
							getPlaylistsCallback,
							null,
							new Pair<String, String>("access_token",
									CalmerixApplication.getCalmerixCredentials()
											.getAccessToken()),
							new Pair<String, String>("user", mCurrentUser
									.getUserID()),
							new Pair<String, String>("fields",
									"images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested,links"),
							new Pair<String, String>("image_size",
									"@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),new Pair<String, String>("lang",getString(R.string.lang)));
				}
			}
		}

	}

	/**
	 * Rebuilds the adapter on every load, so a refresh replaces the old rows instead of merging
	 * into them.
	 */
	private void setContent() {
		if (mPlaylists.size() == 0) {
			// Comparing the profile owner with the signed-in user picks the empty-state wording,
			// "you have no playlists" versus "this user has none".
			if (mCurrentUser.getUserID().compareTo(
					CalmerixApplication.getCurrentUser().getUserID()) == 0) {
				showErrorScreen(R.drawable.no_content_error_image,
						getString(R.string.error_me_playlist_empty_title),
						getString(R.string.error_me_playlist_empty_message));
			} else {
				showErrorScreen(R.drawable.no_content_error_image,
						getString(R.string.error_playlist_empty_title),
						getString(R.string.error_playlist_empty_message));
			}
		} else {
			hideErrorScreen();
			adapter = new ProfilePlaylistsAdapter(mActivity, mPlaylists,
					mCallback, 1);
			animAdapter = new SwingBottomInAnimationAdapter(adapter);
			animAdapter.setAbsListView(lvPlaylists);
			lvPlaylists.setAdapter(animAdapter);
			// Uses the image service's shared scroll listener, which governs image loading while
			// the list scrolls.
			lvPlaylists.setOnScrollListener(TPImageService.listener);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ProfileActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * A click on the playlist that is already loaded toggles pause and resume instead of
	 * reloading. A playlist with zero songs only shows a toast. Any other playlist replaces the
	 * queue.
	 */
	public void playPlaylist(final Playlists pl) {
		if (Globals.PLAYLIST_LOADED_ID.equals(pl.getId())) {
			if (mActivity.isPlayingMusic()) {
				mActivity.pauseMusic();
			} else {
				mActivity.resumeMusic();
			}
		} else {
			if (pl.getNumber_of_songs() == 0){
				Toast.makeText(mActivity, getString(R.string.error_playlist_empty_playlist), Toast.LENGTH_SHORT).show();
			}else{
				mActivity.clearPlaylist();
				// The globals are set before notifyBufferStart because that method finds the row
				// to mark by looking for the tag equal to PLAYLIST_LOADED_ID.
				Globals.PLAYLIST_LOADED = pl.getName();
				Globals.PLAYLIST_LOADED_ID = pl.getId();
				notifyBufferStart(pl.getFirstSong());
				AppWebServiceRequester.startRequest(mActivity,
						72, 1,
						new AppWebServiceCallback() {

							@Override
							public <T> void onSucess(final Object response,
									Object tag) {
								// Each song is tagged with its playlist id, so later song events
								// can be linked back to this playlist.
								Playlist resposta = (Playlist) ((Object[]) response)[0];
								for (final SongData song : resposta.getSongs()) {
									song.setPlaylistId(resposta.getId());
								}
								Globals.PLAYLIST_LOADED = pl.getName();
								Globals.PLAYLIST_LOADED_ID = pl.getId();
								// If the fragment detached while the request ran, the songs are
								// dropped and nothing plays.
								if (mActivity != null) {
									mActivity.loadSongsToService(resposta.getSongs());
									mActivity.playSongPosition(0);
								}
							}

							@Override
							public void onProgress(float percentage, Object tag) {

							}

							@Override
							public void onFailure(int failCode, String message,
									Object tag) {
								// The state is reset only if this playlist is still the loaded
								// one. If the user started playlist B while A's request was
								// pending, a failure for A leaves B's globals and spinner
								// untouched.
								if (pl.getId().equals(Globals.PLAYLIST_LOADED_ID)) {
									Globals.PLAYLIST_LOADED = "";
									Globals.PLAYLIST_LOADED_ID = "";
									notifyBufferEnd();
								}
							}
						}, null,
						new Pair<String, String>("access_token",
								CalmerixApplication.getCalmerixCredentials()
										.getAccessToken()),
						new Pair<String, String>("playlist_id", pl.getId()),
						new Pair<String, String>(
								"fields",
								"biography,links,images,artist,market,am_i_following,followers,html5url,location,in_market,is_invested,links"),
						new Pair<String, String>("image_size",
								"@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),new Pair<String, String>("lang",getString(R.string.lang)));
			}
		}
	}

	/**
	 * Resets the play icon on every visible row, then marks only the row tagged with the loaded
	 * playlist id as paused. Rows outside the screen are not children, so they are not touched
	 * here.
	 */
	public void setSelectedSong(SongData song) {
		for (int i = 0; i < lvPlaylists.getChildCount(); i++) {
			ImageView item = (ImageView) lvPlaylists.getChildAt(i).findViewById(
					R.id.profile_watch_item_play_button);
			if (item != null) {
				item.setImageResource(R.drawable.botao_cover_play);
			}
		}
		if (song != null) {
			// A null song means nothing is playing, so every icon stays on play.
			View item = lvPlaylists.findViewWithTag(Globals.PLAYLIST_LOADED_ID);
			if (item != null) {
				((ImageView) item).setImageResource(R.drawable.botao_cover_pause);
				YoYo.with(Techniques.RubberBand).duration(500).playOn(item);
			}
		}
	}

	/**
	 * Like setSelectedSong, this clears every visible spinner first so only one row shows
	 * buffering. The adapter also records the song, so rows bound later while scrolling can show
	 * the same state.
	 */
	public void notifyBufferStart(SongData song) {
		if (lvPlaylists != null) {
			for (int i = 0; i < lvPlaylists.getChildCount(); i++) {
				View view = lvPlaylists.getChildAt(i);
				ProgressBar item = (ProgressBar) view
						.findViewById(R.id.profile_watch_item_play_button_loading);
				if (item != null) {
					item.setVisibility(View.GONE);
				}
			}

			if (song != null) {
				View item = lvPlaylists.findViewWithTag(Globals.PLAYLIST_LOADED_ID);
				if (item != null) {
					((ProgressBar) ((View) item.getParent())
							.findViewById(R.id.profile_watch_item_play_button_loading))
							.setVisibility(View.VISIBLE);
				}
			}
			if (adapter != null)
				adapter.setCurrentBufferSong(song);
		}
	}

	public void notifyBufferEnd() {
		for (int i = 0; i < lvPlaylists.getChildCount(); i++) {
			ProgressBar item = (ProgressBar) lvPlaylists.getChildAt(i)
					.findViewById(R.id.profile_watch_item_play_button_loading);
			if (item != null) {
				item.setVisibility(View.GONE);
			}
		}
		if (adapter != null)
			adapter.setCurrentBufferSong(null);
	}

	public void setCurrentUser(User user) {
		mCurrentUser = user;
	}

	/**
	 * The rotation repeats until the view is hidden, and the swipe layout is hidden so a refresh
	 * can't start during the first load.
	 */
	public void showLoadingView() {
		ImageView loadingImage = (ImageView) mLoadingView
				.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);
		mLoadingView.setVisibility(View.VISIBLE);
		if (mSwipe != null)
			mSwipe.setVisibility(View.GONE);

	}

	public void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
		if (mSwipe != null)
			mSwipe.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty title or message hides that text view instead of showing a blank line, so callers
	 * pass "" to leave one out.
	 */
	private void showErrorScreen(int resourceId, String errorTitle,
			String errorMessage) {
		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image))
				.setImageResource(resourceId);
		if (TextUtils.isEmpty(errorTitle)) {
			errorLayout.findViewById(R.id.page_error_layout_title)
					.setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_title)
					.setVisibility(View.VISIBLE);
			((TPFontableTextView) errorLayout
					.findViewById(R.id.page_error_layout_title))
					.setText(errorTitle);
		}

		if (TextUtils.isEmpty(errorMessage)) {
			errorLayout.findViewById(R.id.page_error_layout_message)
					.setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_message)
					.setVisibility(View.VISIBLE);
			((TPFontableTextView) errorLayout
					.findViewById(R.id.page_error_layout_message))
					.setText(errorMessage);
		}
		errorLayout.setVisibility(View.VISIBLE);
		// The fade runs on every call, including when the error page is already visible.
		YoYo.with(Techniques.FadeInUp).duration(500)
				.interpolate(new DecelerateInterpolator()).playOn(errorLayout);
	}

	private void hideErrorScreen() {
		errorLayout.setVisibility(View.GONE);
	}

	@Override
	public String toString() {
		return mTitle;
	}

	/**
	 * The index is read before removal. Subtracting the first visible position turns an adapter
	 * position into a child index: with the playlist at 7 and row 5 at the top, it is child 2.
	 * getChildAt returns null for off-screen rows, and those skip the animation.
	 */
	public void deletePlaylist(final Playlists pl) {
		int index = mPlaylists.indexOf(pl);
		mPlaylists.remove(pl);

		if (lvPlaylists.getChildAt(index - lvPlaylists.getFirstVisiblePosition()) != null) {
			Animation anim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_out);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Refreshing only after the slide-out finishes lets the old row animate away
					// before the list rebinds and moves it.
					adapter.notifyDataSetChanged();
					if (mPlaylists.size() == 0) {
						if (mCurrentUser.getUserID().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0) {
							showErrorScreen(R.drawable.no_content_error_image,
									getString(R.string.error_me_playlist_empty_title),
									getString(R.string.error_me_playlist_empty_message));
						} else {
							showErrorScreen(R.drawable.no_content_error_image,
									getString(R.string.error_playlist_empty_title),
									getString(R.string.error_playlist_empty_message));
						}
					}
				}
			});
			lvPlaylists.getChildAt(index - lvPlaylists.getFirstVisiblePosition())
					.startAnimation(anim);
		} else {
			// The row isn't on screen, so there is nothing to animate and the list refreshes at
			// once.
			adapter.notifyDataSetChanged();
			if (mPlaylists.size() == 0) {
				if (mCurrentUser.getUserID().compareTo(
						CalmerixApplication.getCurrentUser().getUserID()) == 0) {
					showErrorScreen(R.drawable.no_content_error_image,
							getString(R.string.error_me_playlist_empty_title),
							getString(R.string.error_me_playlist_empty_message));
				} else {
					showErrorScreen(R.drawable.no_content_error_image,
							getString(R.string.error_playlist_empty_title),
							getString(R.string.error_playlist_empty_message));
				}
			}
		}
	}

	/**
	 * The server confirmed the deletion, so the snapshot now matches the live list and a later
	 * rollback won't bring the playlist back.
	 */
	public void playlistDeleted() {
		mPlaylistsOriginal.clear();
		mPlaylistsOriginal.addAll(mPlaylists);
	}

	/**
	 * Restores the whole snapshot, so every unconfirmed removal since the last confirmation
	 * returns. With three playlists and one deleted, a failure puts all three back. The
	 * empty-state screen is hidden first, because the restored list is not empty.
	 */
	public void playlistNotDeleted() {
		if (mPlaylists.size() == 0) {
			hideErrorScreen();
		}
		mPlaylists.clear();
		mPlaylists.addAll(mPlaylistsOriginal);
		adapter.notifyDataSetChanged();
	}

}
