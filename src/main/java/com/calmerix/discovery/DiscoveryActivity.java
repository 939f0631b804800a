/*
 * Hosts the discovery screens in one container, swapping between a discovery fragment (id 6) and a
 * genres fragment (id 7), and tracks whichever is shown in currentFragment so that menu actions
 * and player events reach it. While resumed it starts and binds the music service, registers
 * mCallback over the AIDL interface, and mirrors the service's playing state onto the floating
 * player menu and the fragment's selected song. onPause unregisters the callback and unbinds.
 * Incoming intents can carry a search query, genre and country filters, or a request to open the
 * player. Fragments and other code call back through public helpers and the static mainActivity
 * reference to feed songs to the service and adjust the action bar.
 */
package com.calmerix.discovery;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.Globals;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.invest.InvestActivity;
import com.calmerix.main.BaseActivity;
import com.calmerix.player.PlayerActivity;
import com.calmerix.search.SearchActivity;
import com.calmerix.services.CalmerixMusicService;
import com.calmerix.util.TLog;

import java.util.List;
import java.util.Map;

import pt.fenvenor.utils.TPDialogUtils;
import pt.fenvenor.views.TPFontableTextView;

public class DiscoveryActivity extends BaseActivity {

	/**
	 * Menu resource id that onCreateOptionsMenu inflates; 0 means the action bar shows no items.
	 * It is set through setActionBarMenuResource.
	 */
	private int currentMenu = 0;
	private boolean isFirstSearch = true;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate; showPush,
	 * investButtonClick and performUniversalSearch use it, so they need onCreate to have run.
	 */
	public static DiscoveryActivity mainActivity = null;
	/**
	 * Fragment last placed by openFragment or restored by a back-stack pop; the menu and callback
	 * code tests or assumes its type before casting.
	 */
	private Fragment currentFragment;
	
	/**
	 * State codes compared against getCurrentPlayingState() from the service. onServiceConnected
	 * branches on 3 and 2, and releaseService checks 1; in onServiceConnected any other value,
	 * including 4, takes the last branch.
	 */
	public static final int MEDIA_PLAYER_PLAYING = 3;
	public static final int MEDIA_PLAYER_PAUSED = 2;
	public static final int MEDIA_PLAYER_STOPPED = 1;
	public static final int MEDIA_PLAYER_BUFFERING = 4;
	
	/**
	 * AIDL proxy to the service, null until onServiceConnected and again after
	 * onServiceDisconnected; the public helpers either check it for null or catch any exception
	 * from using it.
	 */
	private ICalmerixMusicService mpInterface;

	/**
	 * Intent extra keys that handleIntent reads to pass in the discovery tab, genre and country.
	 */
	public static final String	TAB	= "discoery:tab";
	public static final String	GENRE	= "discoery:genre";
	public static final String	COUNTRY	= "discoery:country";
	public String				discoveryTab, discoveryGenre, discoveryCountry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageLayout(R.layout.activity_container);
		setMenuSelected(0);
		addGameBar();
		mainActivity = this;
		// The root discovery fragment is not added to the back stack, so Back with an empty stack
		// leaves the activity rather than showing an empty container.
		openFragment(6, false);
		// Only open_player is read from the launching intent here; handleIntent runs for intents
		// delivered later through onNewIntent.
		if (getIntent().hasExtra("open_player")) {
			Intent it = new Intent(this, PlayerActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * A search action first sends the query on to SearchActivity, then the filter extras are
	 * reread and applied.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			performUniversalSearch(query);
		}

		// Each call overwrites all three fields, so an extra that is missing from this intent
		// leaves its field null.
		discoveryTab = intent.getStringExtra(TAB);
		discoveryGenre = intent.getStringExtra(GENRE);
		discoveryCountry = intent.getStringExtra(COUNTRY);

		// Only non-empty values reach the fragment, and only while the discovery fragment is
		// showing; with the genres fragment current the values stay only in the fields.
		if (currentFragment instanceof DiscoveryFragment) {
			if (!TextUtils.isEmpty(discoveryGenre)) ((DiscoveryFragment) currentFragment).setGenre(discoveryGenre);
			if (!TextUtils.isEmpty(discoveryCountry)) ((DiscoveryFragment) currentFragment).setCountry(discoveryCountry);
		}
		
		if (intent.hasExtra("open_player")) {
			Intent it = new Intent(this, PlayerActivity.class);
			startActivity(it);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent it = new Intent(this, CalmerixMusicService.class);
		// startService keeps the service running after onPause unbinds; a bind with
		// BIND_AUTO_CREATE alone would let it be destroyed once its last client unbinds. The bind
		// then delivers the interface to mConnection.
		startService(it); // just in case, we need the service so start it!
		bindService(new Intent(this, CalmerixMusicService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so each resume makes a fresh connection and callback
		// registration.
		releaseService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again whenever setActionBarMenuResource invalidates the menu; clearing first keeps
		// items from an earlier resource from piling up.
		if (currentMenu == 0) menu.clear();
		else {
			menu.clear();
			getMenuInflater().inflate(currentMenu, menu);

			// The save menu replaces its item's action view with a text view showing the item
			// title. A tap calls saveGenres and casts currentFragment, so this menu must only be
			// set while the genres fragment is current.
			if (currentMenu == R.menu.menu_discover_genres_save) {
				TPFontableTextView myCustomView = (TPFontableTextView) ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar_menu_text, null);
				MenuItem item = menu.findItem(R.id.action_discovery_genres_save);
				myCustomView.setText(item.getTitle());
				item.setEnabled(true);
				MenuItemCompat.setActionView(item, myCustomView);
				myCustomView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((DiscoveryGenresFragment) currentFragment).saveGenres();
					}
				});
			} else if (currentMenu == R.menu.menu_discover_filters || currentMenu == R.menu.menu_discover_search) {
				// Ties the SearchView to this activity's searchable configuration, so a submitted
				// query comes back as an ACTION_SEARCH intent that handleIntent passes to
				// performUniversalSearch.
				SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
				MenuItem searchItem = menu.findItem(R.id.action_discovery_search);
				SearchView searchView = (SearchView) searchItem.getActionView();
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_discovery_genres:
			// Opens the genres fragment on the back stack so Back returns to discovery; the item
			// is still passed to the base class afterwards.
			openFragment(7, true);
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded game bar and does nothing else.
		if (isGameBarExpanded()) collapseGameBar();
		else {
			FragmentManager fm = getSupportFragmentManager();
			// popBackStackImmediate runs the pop synchronously, so findFragmentById already
			// returns the restored fragment. With an asynchronous pop it would still return the
			// fragment being removed, and currentFragment would point at the wrong one.
			if (fm.getBackStackEntryCount() > 0) { fm.popBackStackImmediate(); currentFragment = fm.findFragmentById(R.id.activity_container); } // Let the fragment handle back stack pops.
			else super.onBackPressed(); // Back stack is empty, so handle it normally and exit the activity.
		}
	}

	/**
	 * On connect, the UI is brought in line with whatever the service is already doing, because
	 * playback can be under way before this activity resumes.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service. We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			mpInterface = ICalmerixMusicService.Stub.asInterface(service);
			try {
				// Hands mCallback to the service so that later state changes arrive through its
				// control and notify methods.
				mpInterface.registerCallBack(mCallback);
				// Playing (3): select the current song and show the floating menu. Paused (2):
				// clear the selection but keep the menu. Any other state: clear the selection and
				// hide the menu unless it is already gone.
				if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PLAYING) {
					setCurrentPlayingMusic();
					showFloatingMenu();
				}
				else if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PAUSED) {
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment) currentFragment).setSelectedSong(null);
						((DiscoveryFragment) currentFragment).notifyBufferEnd();
					}
					showFloatingMenu();
				}
				else {
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment) currentFragment).setSelectedSong(null);
						((DiscoveryFragment) currentFragment).notifyBufferEnd();
					}
					if (playerButton.getVisibility() != View.GONE) hideFloatingMenu();
				}
			} catch (Exception ex) {
				Log.e("Calmerix Error", "onServiceConnected: " + ex.getMessage());
			}
			Log.d("Calmerix", "onServiceConnected: " + className.getClassName());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Dropping the proxy makes the null-checking helpers skip their calls until the next
			// connection.
			mpInterface = null;
			Log.e("Calmerix Error", "onServiceDisconnected: " + className.getClassName());
		}
	};

	/**
	 * Binder passed to the service. Only resume, pause, stop and the notify methods do work; the
	 * rest are empty or return defaults to satisfy the interface. Calls can arrive off the main
	 * thread, so every UI change is posted with runOnUiThread.
	 */
	private ICalmerixMusicService mCallback = new ICalmerixMusicService.Stub() {

		@Override
		public void registerCallBack(ICalmerixMusicService cb) throws RemoteException {
		}

		@Override
		public void unregisterCallBack(ICalmerixMusicService cb) throws RemoteException {
		}

		@Override
		public void clearPlaylist() throws RemoteException {
		}

		@Override
		public void playFile(int filePos) throws RemoteException {
		}

		@Override
		public void resume(final SongData resumeSong) throws RemoteException {
			// The resumed song becomes the fragment's selection and its buffering indicator is
			// ended.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment)currentFragment).setSelectedSong(resumeSong);
						((DiscoveryFragment)currentFragment).notifyBufferEnd();
					}
				}
			});
		}

		@Override
		public void pause() throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment) currentFragment).setSelectedSong(null);
						((DiscoveryFragment) currentFragment).notifyBufferEnd();
					}
				}
			});
		}

		@Override
		public void stop() throws RemoteException {
			// The loaded-playlist markers in Globals are cleared on the calling thread before the
			// UI update is posted.
			Globals.PLAYLIST_LOADED = "";
			Globals.PLAYLIST_LOADED_ID = "";
			TLog.d(this, "Setting the loaded id to empty!!");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stopping hides the floating player menu and clears the selection; unlike
					// pause, it does not call notifyBufferEnd.
					hideFloatingMenu();
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment)currentFragment).setSelectedSong(null);
					}
				}
			});
		}

		@Override
		public void skip() throws RemoteException {
		}

		@Override
		public void previous() throws RemoteException {
		}

		@Override
		public void seekTo(int mSec) throws RemoteException {
		}

		@Override
		public void addSongToPlaylist(SongData song) throws RemoteException {
		}

		@Override
		public void addSongs(List<SongData> songs, boolean clear) throws RemoteException {
		}

		@Override
		public void setParams(Map params) throws RemoteException {
		}

		@Override
		public int getCurrentPlayingState() throws RemoteException {
			return 0;
		}

		@Override
		public SongData getCurrentPlayingSong() throws RemoteException {
			return null;
		}

		@Override
		public int getSongDuration() throws RemoteException {
			return 0;
		}

		@Override
		public int getCurrentSongPosition() throws RemoteException {
			return 0;
		}

		@Override
		public void notifyCurrentPlayingSong(SongData currentSongPlaying) throws RemoteException {
			Log.d("Calmerix", "DiscoveryActivity newSongPlaying: " + currentSongPlaying.getTitle());
			final SongData song = currentSongPlaying;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFloatingMenu();
					try {
					mpInterface.getCurrentPlayingSong();
					} catch (Exception ex) {
						Log.e("Calmerix Error", "notifyCurrentPlayingSong: " + ex.getMessage());
					}
					// The notified song becomes the fragment's selection, and buffering is marked
					// as ended.
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment) currentFragment).setSelectedSong(song);
						((DiscoveryFragment)currentFragment).notifyBufferEnd();
					}
				}
			});
		}

		@Override
		public void notifyCurrentSongPosition(int newSongPosition) throws RemoteException {
		}

		@Override
		public void notifyBufferStart(final SongData currentSongPlaying) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment)currentFragment).notifyBufferStart(currentSongPlaying);
					}
				}
			});
		}

		@Override
		public void notifyBufferEnd(final SongData currentSongPlaying) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment)currentFragment).notifyBufferEnd();
					}
				}
			});
		}

		@Override
		public void notifyCurrentSongProgress(final SongData currentSongPlaying, final int progress) throws RemoteException {
			// Each progress report goes with its song to setSongProgress on the discovery
			// fragment; while the genres fragment is current, reports are only logged.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("Calmerix", "PROGRESS: " + progress);
					if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
						((DiscoveryFragment)currentFragment).setSongProgress(currentSongPlaying, progress);
					}
				}
			});
		}

		@Override
		public int getPid() {
			// Returns this process's id; releaseService instead asks the service proxy for its
			// pid.
			return android.os.Process.myPid();
		}

		@Override
		public List<SongData> getCurrentPlaylist() throws RemoteException {
			return null;
		}

	};
	
	/**
	 * If the service reports stopped (1), its pid is read before unregistering and that process is
	 * killed after unbinding. In any other state, or if a remote call throws, pid stays -1 and
	 * only the unbind happens. For example, state 2 (paused) leaves pid at -1, so the process is
	 * left running.
	 */
	private void releaseService() {
		int pid = -1;
		try {
			if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_STOPPED) pid = mpInterface.getPid();
			mpInterface.unregisterCallBack(mCallback);
		} catch (Exception ex) {
			Log.e("Calmerix Error", "onServiceDisconnected: " + ex.getMessage());
		}
		// Detach our existing connection.
		unbindService(mConnection);
		if (pid != -1) {
			try {
				android.os.Process.killProcess(pid);
			} catch (Exception ex) {
				Log.e("Calmerix Error", "killProcess: " + ex.getMessage());
			}
		}
	}
	
	private OnClickListener investButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DiscoveryActivity.mainActivity, InvestActivity.class);
			DiscoveryActivity.mainActivity.startActivity(intent);
		}
	};

	/**
	 * A null or empty title falls back to the app name. The dialog is shown on mainActivity, so an
	 * instance must already have been created.
	 */
	public static void showPush(String title, String message) {
		if (title == null || title.equals("")) title = mainActivity.getResources().getString(R.string.app_name);
		TPDialogUtils.showAlert(mainActivity, title, message);
	}
	
	/**
	 * A failure, including an unbound service, is only logged, as in the other playlist helpers
	 * below.
	 */
	public void clearPlaylist() {
		try {
			mpInterface.clearPlaylist();
		} catch (Exception ex) {
			Log.e("Calmerix", "ERROR loadSongsToService: " + ex.getMessage());
		}
	}
	
	public void loadSongsToService(List<SongData> songs) {
		try {
			// Passes clear=true, where addSongsToService passes false; otherwise the two methods
			// are identical.
			mpInterface.addSongs(songs, true);
			Log.d("Calmerix", "loadSongsToService: " + songs.size());
		} catch (Exception ex) {
			Log.e("Calmerix", "ERROR loadSongsToService: " + ex.getMessage());
		}
	}
	
	public void playSongPosition(int pos) {
		try {
			mpInterface.playFile(pos);
			Log.d("Calmerix", "playSongPosition: " + pos);
		} catch (Exception ex) {
			Log.e("Calmerix", "ERROR playSongPosition: " + ex.getMessage());
		}
	}
	
	public void addSongsToService(List<SongData> songs) {
		try {
			mpInterface.addSongs(songs, false);
			Log.d("Calmerix", "addSongsToService: " + songs.size());
		} catch (Exception ex) {
			Log.e("Calmerix", "ERROR addSongsToService: " + ex.getMessage());
		}
	}
	
	public void addSongToService(SongData song) {
		try {
			mpInterface.addSongToPlaylist(song);
			Log.d("Calmerix", "addSongToService: 1");
		} catch (Exception ex) {
			Log.e("Calmerix", "ERROR addSongToService: " + ex.getMessage());
		}
	}
	
	/**
	 * Replaces the container with a new fragment for id 6 (discovery) or 7 (genres), records it in
	 * currentFragment and tags it with its bare class name.
	 */
	public void openFragment(int id, boolean addToStack) {

		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		switch (id) {
		case 6:
			fragment = new DiscoveryFragment();
			// open_on_ranking becomes a fragment argument and is removed from the activity intent,
			// so discovery fragments created later from the same intent open normally.
			if (getIntent().hasExtra("open_on_ranking")) {
				Bundle b = new Bundle();
				b.putBoolean("open_on_ranking", true);
				fragment.setArguments(b);
				getIntent().removeExtra("open_on_ranking");
			}
			break;
		case 7:
			fragment = new DiscoveryGenresFragment();
			break;
		default:
			break;
		}

		// Set before the commit, which runs asynchronously, so currentFragment names the new
		// fragment before it is attached.
		currentFragment = fragment;
		transaction.replace(R.id.activity_container, fragment, fragment.getClass().getName());

		// The back stack name uses toString, which adds a prefix: "class
		// com.calmerix.discovery.DiscoveryGenresFragment". The tag above is the bare name
		// "com.calmerix.discovery.DiscoveryGenresFragment".
		if (addToStack) transaction.addToBackStack(fragment.getClass().toString());
		transaction.commit();
	}

	public void setActionBarTitleText(String title) {
		setActionBarTitle(title);
	}

	/**
	 * Storing the id and invalidating the menu makes onCreateOptionsMenu rebuild the action bar
	 * from this resource.
	 */
	public void setActionBarMenuResource(int menu) {
		currentMenu = menu;
		invalidateOptionsMenu();
	}

	public void showUpActionBar() {
		showActionBarUp();
	}
	
	/**
	 * Returns null when unbound or when the remote call fails.
	 */
	public SongData getCurrrentPlayingSong() {
		SongData data = null;
		if (mpInterface != null) {
			try {
				data = mpInterface.getCurrentPlayingSong();
			} catch (Exception ex) {
				Log.e("Calmerix Error", "getCurrrentPlayingSong: " + ex.getMessage());
			}
		}
		return data;
	}
	
	public void pauseMusic() {
		try {
			if (mpInterface != null) mpInterface.pause();
		} catch (Exception ex) {
			Log.e("Calmerix Error", "pauseMusic: " + ex.getMessage());
		}
	}
	
	/**
	 * True only when bound and the state is 3; being unbound, an error, or any other state gives
	 * false.
	 */
	public boolean isPlayingMusic() {
		try {
			if (mpInterface != null) {
				if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PLAYING) return true;
				else return false;
			}
		} catch (Exception ex) {
			Log.e("Calmerix Error", "isPlayingMusic: " + ex.getMessage());
		}
		return false;
	}
	
	public void resumeMusic() {
		try {
			// Asks the service to resume with a null song argument.
			if (mpInterface != null) mpInterface.resume(null);
		} catch (Exception ex) {
			Log.e("Calmerix Error", "isPlayingMusic: " + ex.getMessage());
		}
	}
	
	/**
	 * Called from onServiceConnected while playing, to show the service's current song as
	 * selected.
	 */
	private void setCurrentPlayingMusic() {
		try {
			SongData song = mpInterface.getCurrentPlayingSong();
			if (currentFragment != null && currentFragment instanceof DiscoveryFragment) {
				((DiscoveryFragment) currentFragment).setSelectedSong(song);
				((DiscoveryFragment)currentFragment).notifyBufferEnd();
			}
		} catch (Exception ex) {
			Log.e("Calmerix Error", "setCurrentPlayingMusic: " + ex.getMessage());
		}
	}
	
	private void performUniversalSearch(String s) {
		Intent searchIntent = new Intent(mainActivity, SearchActivity.class);
		searchIntent.putExtra("searchTerm", s);
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing SearchActivity in the task the target and
		// closes the activities above it, so the new searchTerm reaches it.
		searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(searchIntent);
	}
}
