/*
 * Runs the full-screen player. On resume it starts and binds the music service, then registers
 * mCallback so the service can push song changes, buffering and position back to this screen; on
 * pause it unregisters and unbinds. When the service reports a current song, refreshLayout fills
 * in the title, artist, cover, market value and invest button, and sends three web requests whose
 * first user's picture becomes a ranking badge. The shared list view takes the place of the player
 * area to show either the service's queue or one of the three ranking arrays, and the back button
 * swaps it out again. A song named by slug extras is fetched from the server and parked in
 * pendingPlaySong until the service is bound, and while resumed a per-user Firebase node of popups
 * is shown as dialogs.
 */
package com.calmerix.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nvanbenschoten.motion.ParallaxImageView;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.Popup;
import com.calmerix.database.User;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.discovery.IDiscoverySong;
import com.calmerix.invest.InvestActivity;
import com.calmerix.main.NavigationDrawerFragment;
import com.calmerix.player.UserListAdapter.UserListInterface;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.services.CalmerixBehaviourService;
import com.calmerix.services.CalmerixMusicService;
import com.calmerix.tools.TPToolTipRelativeLayout;
import com.calmerix.tools.TPToolTipView;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPTimeUtils;
import pt.fenvenor.views.TPFontableTextView;

/**
 * Player screen. It binds to CalmerixMusicService in onResume and unbinds in onPause, and it hears
 * about playback through mCallback. The top area switches between the player (mainContainer) and
 * one shared ListView that shows either the queue or a top-users list.
 */
public class PlayerActivity extends ActionBarActivity implements OnItemClickListener {


	/**
	 * Playback state codes, compared with the value the service returns from
	 * getCurrentPlayingState. The numbering is not in declaration order: stopped is 1, paused is 2
	 * and playing is 3.
	 */
	public static final int		MEDIA_PLAYER_STOPPED				= 1;
	public static final int		MEDIA_PLAYER_PLAYING				= 3;
	public static final int		MEDIA_PLAYER_PAUSED					= 2;

	/**
	 * Holds the same string that queueListClick passes as the shared-element transition name when
	 * it relaunches this activity.
	 */
	@SuppressLint("InlinedApi")
	public static final String	EXTRA_IMAGE							= "PlayerActivity:image";

	/**
	 * Keys for the intent extras. onCreate reads only the song slug and the artist slug, and it
	 * loads the song only when both are non-empty.
	 */
	public static final String	ARTIST_EXTRA_SONG_ID				= "song:id";
	public static final String	ARTIST_EXTRA_SONG_SLUG				= "song:slug";
	public static final String	ARTIST_EXTRA_ARTIST_SLUG			= "artist:slug";

	/**
	 * A new reference is built on each onResume, and its listener is removed in onPause, so at
	 * most one popup listener is attached while the screen is in the foreground.
	 */
	private Firebase			refPopups;

	/**
	 * Proxy to the bound service. It is null until onServiceConnected runs and is set back to null
	 * by onServiceDisconnected. The play, next, previous and queue handlers check it before
	 * calling.
	 */
	private ICalmerixMusicService	mpInterface;

	private ParallaxImageView	background;
	private ImageView			album;
	private ImageView			playBtn;
	private ImageView			previousBtn;
	private ImageView			nextBtn;
	private ImageView			mostListen;
	private ImageView			mostEarn;
	private ImageView			mostShare;
	private ImageView			investOutcome;
	private TextView			musicTitle;
	private TextView			musicArtist;
	private TextView			musicDuration;
	private TextView			musicCurrentTime;
	private TextView			musicValue;
	private SeekBar				musicProgress;

	private Button				investBtn;

	private ListView	list;

	private RelativeLayout	mainContainer;
	private RelativeLayout	mostListenWrapper;
	private RelativeLayout	mostEarnWrapper;
	private RelativeLayout	mostShareWrapper;

	private TPToolTipView					myToolTipView;
	private TPToolTipRelativeLayout			toolTipRelativeLayout;

	private ImageView			closeBtn;
	private ImageView			playlistBtn;
	private ImageView			moreOptionsBtn;
	private ImageView			backBtn;

	/**
	 * True only between the start and the end of a user drag on the seek bar. onProgressChanged
	 * uses it to choose between seeking the service and just updating the elapsed-time label.
	 */
	private boolean				manualChanging;

	/**
	 * The three ranking arrays below are each set by their own refreshLayout request and stay null
	 * until that request succeeds. The showMost*List methods wrap them with Arrays.asList.
	 */
	private User		topBelievers[];
	private User[]		topListeners;
	private User[]		topViral;

	/**
	 * Holds one of the MEDIA_PLAYER_* codes. It is read from the service on connect and forced to
	 * playing by notifyCurrentPlayingSong. refreshLayout uses it to pick the play button's
	 * selected state.
	 */
	private int	currentPlayingState;

	private TextView pageTitle;

	private UserListAdapter		userListAdapter;
	/**
	 * Once showQueue has created it, this field stays set, so setSelectedSong and the buffering
	 * methods keep passing the current and buffering song to it even after the list is hidden.
	 */
	private QueueAdapter		queueAdapter;
	private NavigationDrawerFragment	mNavigationDrawerFragment;

	/**
	 * Loading overlay, shown from onCreate until refreshLayout finishes its UI update.
	 */
	private View		mLoadingView;

	// Floating Menu
	CalmerixFloatingMenu	mFloatingMenu;

	// Action Bar title
	private TPFontableTextView	mActionBarTextView;

	private String			artistSlug;
	private String			songSlug;
	/**
	 * Set on connect when the service is not stopped, and again on each notifyCurrentPlayingSong.
	 * refreshLayout and the floating-menu actions read it directly, so they depend on a song
	 * having been reported.
	 */
	private SongData		currentPlayingSong;
	/**
	 * Snapshot of the service's queue taken by showQueue. queueListClick indexes into it with the
	 * clicked row position, which matches the adapter built from the same list.
	 */
	private List<SongData>	songs;
	/**
	 * A song fetched from the server that is waiting for the service binding. Whichever of
	 * onServiceConnected and getSongDetailsCallback sees both the song and a bound service queues
	 * it alone, plays it and clears this field.
	 */
	private SongData pendingPlaySong;

	/**
	 * Callback stub handed to the service through registerCallBack. Its calls can arrive on a
	 * thread other than the UI thread, so the handlers that touch views post through
	 * runOnUiThread. Its control and query methods do nothing and return 0 or null; the notify
	 * methods, resume, pause and stop are the ones that change this screen.
	 */
	private ICalmerixMusicService	mCallback			= new ICalmerixMusicService.Stub()
	{		
		@Override
		public void seekTo(int miliSeconds) throws RemoteException {
		}
		
		@Override
		public void resume(final SongData song) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The service resumed: the play button is marked as playing, the row for this
					// song is highlighted and any buffering spinner is cleared.
					playBtn.setSelected(true);
					setSelectedSong(song);
					notifyBufferEnded();
				}
			});
		}
		
		@Override
		public void previous() throws RemoteException {
			
		}
		
		@Override
		public void pause() throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					playBtn.setSelected(false);
					// Passing null resets every visible row's icon to play, and no row gets the
					// pause icon.
					setSelectedSong(null);
					notifyBufferEnded();
				}
			});
		}
		
		@Override
		public void stop() throws RemoteException {
			// When the service stops, the player screen closes.
			finish();
		}
		
		@Override
		public void skip() throws RemoteException {
			
		}
		
		@Override
		public void playFile(int pos) throws RemoteException {
			
		}
		
		@Override
		public void unregisterCallBack(ICalmerixMusicService cb) throws RemoteException {
		}
		
		@Override
		public void registerCallBack(ICalmerixMusicService cb) throws RemoteException {
		}
		
		@Override
		public void addSongs(List<SongData> songs, boolean clear) throws RemoteException {
		}
		
		@Override
		public void addSongToPlaylist(SongData song) throws RemoteException {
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
		public void notifyCurrentPlayingSong(final SongData song) throws RemoteException {
			// The field is assigned before the UI post, so refreshLayout below, and the runnable
			// it posts, read the new song.
			currentPlayingSong = song;

			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setSelectedSong(song);
					notifyBufferEnded();
				}
			});

			// The state is set to playing before refreshLayout, so the play-button check at the
			// end of its runnable selects the button.
			currentPlayingState = PlayerActivity.MEDIA_PLAYER_PLAYING;
			refreshLayout();
		}
		
		@Override
		public void notifyCurrentSongPosition(int songPosition) throws RemoteException {
			// songPosition is in the same unit as the max taken from getSongDuration in
			// refreshLayout. Because manualChanging is false outside a drag, this change makes
			// onProgressChanged update the elapsed-time label instead of seeking.
			musicProgress.setProgress(songPosition);
		}
		
		@Override
		public void notifyBufferStart(final SongData song) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The qualified call is needed because this stub has its own notifyBufferStart
					// with the same signature, and an unqualified call would resolve to the stub
					// method.
					PlayerActivity.this.notifyBufferStart(song);
				}
			});
		}
		
		@Override
		public void notifyBufferEnd(final SongData song) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notifyBufferEnded();
				}
			});
		}
		
		@Override
		public void notifyCurrentSongProgress(SongData song, int progress) throws RemoteException {
		}
		
		@Override
		public int getPid() {
			return 0;
		}
		
		@Override
		public List<SongData> getCurrentPlaylist() throws RemoteException {
			return null;
		}
		
		@Override
		public void clearPlaylist() throws RemoteException
		{
		}
		
	};

	private ServiceConnection	mConnection			= new ServiceConnection() {

		// Called when the connection with the service is established
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the raw binder in the AIDL interface, whether the service is local or remote.
			mpInterface = ICalmerixMusicService.Stub.asInterface(service);

			try {
				// The callback is registered before the state is read, so a song change that
				// happens after this point still reaches mCallback.
				mpInterface.registerCallBack(mCallback);
				
				currentPlayingState = PlayerActivity.this.mpInterface.getCurrentPlayingState();
				// When the player is stopped there is no current song, so the layout is not filled
				// and the loading overlay stays visible until a song is reported.
				if (currentPlayingState != MEDIA_PLAYER_STOPPED) {
					currentPlayingSong = PlayerActivity.this.mpInterface.getCurrentPlayingSong();
					refreshLayout();
				}
				
				// Covers the case where the server returned the song before the binding was ready:
				// the song is queued as a one-item list that replaces the existing queue, and
				// index 0 is played.
				if (pendingPlaySong != null) {
					ArrayList<SongData> songs = new ArrayList<SongData>();
					songs.add(pendingPlaySong);
					mpInterface.addSongs(songs, true);
					mpInterface.playFile(0);
					pendingPlaySong = null;
				}
				
			} catch (Exception ex) {
				// Any failure stops the rest of this block, so a pending song that was not yet
				// queued stays in pendingPlaySong.
				Log.e("Calmerix Error", "onServiceConnected: " + ex.getMessage());
			}
			Log.d("Calmerix", "onServiceConnected: " + className.getClassName());
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// With the proxy cleared, the null-checking button handlers ignore clicks until the
			// next bind.
			mpInterface = null;
			Log.e("Calmerix Error", "onServiceDisconnected: " + className.getClassName());
		}
	};
	private boolean				toolTipIsVisible	= false;

	/*
	 * ----------------------------> Request Callback <----------------------------
	 */

	private AppWebServiceCallback	getSongDetailsCallback	= new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object response, Object tag) {
			// The response is treated as an array whose first element is the requested SongData.
			// An empty array closes the player, because there is nothing to play.
			Object[] items = (Object[]) response;

			if (items.length > 0) {
				pendingPlaySong = (SongData) items[0];
				// If the service is not bound yet, the song waits in pendingPlaySong and
				// onServiceConnected plays it. If queuing throws here, the exception is ignored
				// and the song stays pending.
				if (mpInterface != null) {
					ArrayList<SongData> songs = new ArrayList<SongData>();
					songs.add(pendingPlaySong);
					try {
						mpInterface.addSongs(songs, true);
						mpInterface.playFile(0);
						pendingPlaySong = null;
					} catch (Exception ex) {
					}
				}
			} else {
				finish();
			}
		}

		@Override
		public void onFailure(int failCode, String message, Object tag) {
			// A failed lookup also closes the player.
			finish();
		}

		@Override
		public void onProgress(float percentage, Object tag) {

		}
	};

	/**
	 * Attached only by the showMost*List methods, whose list adapter is a
	 * SwingBottomInAnimationAdapter around a UserListAdapter. The handler unwraps that adapter to
	 * map the row position to a User and opens that user's profile.
	 */
	private OnItemClickListener	userListClick	= new OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position,
														long id) {

													AnimationAdapter adapterFirst = (AnimationAdapter) parent
															.getAdapter();
													UserListAdapter adapterUsers = (UserListAdapter) adapterFirst
															.getDecoratedBaseAdapter();

													User user = adapterUsers.getItem(position);
													Intent intent = new Intent(PlayerActivity.this, ProfileActivity.class);
													// The selected User goes to the profile screen under
													// the "user:entity" extra key.
													intent.putExtra("user:entity", user);
													startActivity(intent);
												}
											};

	private OnItemClickListener	queueListClick	= new OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> listParent, View item, int location, long id) {
												final SongData song = songs.get(location);
												
												// Tapping the song that is already playing does not
												// restart it. It triggers the back button handler,
												// which hides the queue and shows the player again.
												if (currentPlayingSong != null
														&& currentPlayingSong.getId() == song.getId()) {
													backBtn.performClick();
												} else {
													// play the song
													try {
														// Any other row asks the service to play that index
														// of its current queue. A failure is only logged,
														// and the relaunch below still happens.
														mpInterface.playFile(location);
														Log.d("Calmerix", "playSongPosition: " + location);
													} catch (Exception ex) {
														Log.e("Calmerix", "ERROR playSongPosition: " + ex.getMessage());
													}
													
													//open player
													ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PlayerActivity.this,
															item, "PlayerActivity:image");
													// The player is restarted with the tapped row as the
													// shared element, and this instance is finished so
													// only one player stays on the back stack.
													Intent intent = new Intent(PlayerActivity.this, PlayerActivity.class);
													ActivityCompat.startActivity(PlayerActivity.this, intent, options.toBundle());
													finish();
												}
											}
										};



	/**
	 * Follow and unfollow send the same request, with the access token and the user's id, and
	 * differ only in the "follow" value, "1" or "0". Success is ignored and a failure shows the
	 * server message in a toast.
	 */
	private UserListInterface	userListAdapterCallback	= new UserListInterface() {

															@Override
															public void followUser(final User user) {
																AppWebServiceRequester.startRequest(
																		PlayerActivity.this,
																		15,
																		2,
																		new AppWebServiceCallback() {

																			@Override
																			public <T> void onSucess(Object response, Object tag) {

																			}

																			@Override
																			public void onFailure(int failCode, String message, Object tag) {
																				Toast.makeText(PlayerActivity.this, message,
																						Toast.LENGTH_SHORT).show();

																			}

																			@Override
																			public void onProgress(float percentage, Object tag) {

																			}
																		}, null,
																		new Pair<String, String>("access_token", CalmerixApplication
																				.getCalmerixCredentials().getAccessToken()),
																		new Pair<String, String>("user", String.valueOf(user
																				.getUserID())), new Pair<String, String>("follow",
																				"1"));

															}

															@Override
															public void unfollowUser(final User user) {
																AppWebServiceRequester.startRequest(
																		PlayerActivity.this,
																		15,
																		2,
																		new AppWebServiceCallback() {

																			@Override
																			public <T> void onSucess(Object response, Object tag) {

																			}

																			@Override
																			public void onFailure(int failCode, String message, Object tag) {
																				Toast.makeText(PlayerActivity.this, message,
																						Toast.LENGTH_SHORT).show();
																			}

																			@Override
																			public void onProgress(float percentage, Object tag) {

																			}
																		}, null,
																		new Pair<String, String>("access_token", CalmerixApplication
																				.getCalmerixCredentials().getAccessToken()),
																		new Pair<String, String>("user", String.valueOf(user
																				.getUserID())), new Pair<String, String>("follow",
																				"0"));

															}
														};
	
	private ValueEventListener refPopupsEventListener = new ValueEventListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onDataChange(DataSnapshot snapshot) {
			// Returns early when the popups node holds no value, for example when it is absent or
			// was cleared.
			if (!(snapshot.getValue() != null && snapshot != null && snapshot.getValue() != null)) {
				return;
			}
	       
	        Log.d("Calmerix", snapshot.getValue().toString());
	       
	        Popup popup = new Popup();
	       
	        // The node is read as a map from each child key to that child's field map.
	        HashMap<String, HashMap<String, Object>> input = (HashMap<String, HashMap<String, Object>>) snapshot.getValue();
	        Iterator<String> iter = input.keySet().iterator();
	       
	        if (iter.hasNext()) {
	                // The first child's key becomes the popup id, as its data is the first value.
	                popup.setId(iter.next().toString());
	        }
	       
	        // Only the first child's fields are used, so when the node holds several popups, one
	        // dialog is shown per change.
	        ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String,Object>>(input.values());
	       
	        HashMap<String, Object> mData = arr.get(0);
	       
			if (mData != null) {
				// type and title are read without a containsKey check, so every popup entry is
				// expected to carry both. All the other fields are optional.
				String type = mData.get("type").toString();
				
				popup.setTitle(mData.get("title").toString());
				
				// The first paragraph is read only for the "challenge" type, with case ignored;
				// paragraphs two and three are taken whenever they exist.
				if (type.equalsIgnoreCase("challenge")) {
					popup.setFirstParagraph(mData.get("first_paragraph").toString());
				}
				
				if (mData.containsKey("second_paragraph")) {
					popup.setSecondParagraph(mData.get("second_paragraph").toString());
				}
				
				if (mData.containsKey("third_paragraph")) {
					popup.setThirdParagraph(mData.get("third_paragraph").toString());
				}
				
				if (mData.containsKey("image")) {
					popup.setImage(mData.get("image").toString());
				}
				
				if (mData.containsKey("coins")) {
					popup.setCoins(mData.get("coins").toString());
				}
				
				if (mData.containsKey("level")) {
					popup.setLevel(mData.get("level").toString());
				}
				
				// The dialog is shown with whatever optional fields were present; missing ones are
				// left unset on the Popup.
				CalmerixDialog.showPopupDialog(PlayerActivity.this, popup);
			}
		}
		
		@Override
		public void onCancelled(FirebaseError firebaseError) {
			// A cancelled read is only logged, and the listener stays registered until onPause
			// removes it.
			Log.d("Calmerix",
					"The read failed: " + firebaseError.getMessage());
		}
	};

	/**
	 * Looks up the views and wires their listeners. Service binding and the popup listener start
	 * later, in onResume, so these handlers must cope with mpInterface being null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		 mLoadingView = findViewById(R.id.player_loading);
		 // The spinner runs from here until refreshLayout hides the overlay after a song is
		 // reported.
		 showLoadingView();

		background = (ParallaxImageView) findViewById(R.id.player_background);
		album = (ImageView) findViewById(R.id.song_square_item_cover_image);
		mostListen = (ImageView) findViewById(R.id.player_friends_most_listen_user_pic);
		mostEarn = (ImageView) findViewById(R.id.player_friends_most_earn_user_pic);
		mostShare = (ImageView) findViewById(R.id.player_friends_most_share_user_pic);
		investOutcome = (ImageView) findViewById(R.id.player_invest_outcome);
		playBtn = (ImageView) findViewById(R.id.player_play_button);
		previousBtn = (ImageView) findViewById(R.id.player_previous_button);
		nextBtn = (ImageView) findViewById(R.id.player_next_button);
		musicTitle = (TextView) findViewById(R.id.player_music_title);
		musicArtist = (TextView) findViewById(R.id.player_music_artist);
		musicDuration = (TextView) findViewById(R.id.player_duration);
		musicCurrentTime = (TextView) findViewById(R.id.player_actual_time);
		musicValue = (TextView) findViewById(R.id.song_square_item_variation);

		investBtn = (Button) findViewById(R.id.player_invest_btn);
		musicProgress = (SeekBar) findViewById(R.id.player_music_progress);
		
		mostListenWrapper = (RelativeLayout) findViewById(R.id.player_friends_most_listen);
		mostEarnWrapper = (RelativeLayout) findViewById(R.id.player_friends_most_earn);
		mostShareWrapper = (RelativeLayout) findViewById(R.id.player_friends_most_share);
		
		closeBtn = (ImageView) findViewById(R.id.player_close);
		playlistBtn = (ImageView) findViewById(R.id.player_playlist);
		moreOptionsBtn = (ImageView) findViewById(R.id.player_more_options);
		toolTipRelativeLayout = (TPToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipRelativeLayout);
		
		backBtn = (ImageView) findViewById(R.id.player_back);
		
		mainContainer = (RelativeLayout) findViewById(R.id.player_main_container);
		list = (ListView) findViewById(R.id.player_list_view);
		pageTitle = (TextView) findViewById(R.id.player_page_title);	

		//Listeners

		musicProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				manualChanging = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				manualChanging = true;

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// During a drag, every progress step seeks the service and the elapsed-time label
				// is not redrawn. Progress set by notifyCurrentSongPosition only refreshes the
				// label.
				if (manualChanging) {
					// seek the player
					if (mpInterface != null) {
						try {
							mpInterface.seekTo(progress);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					musicCurrentTime.setText(TPTimeUtils.milliSecondsToTimer(progress));
				}
			}
		});

		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mpInterface != null) {
					// The selected state means playing. The button is flipped at once instead of
					// waiting for the service, and mCallback's pause and resume set it again when
					// the service reports back.
					if (playBtn.isSelected()) {
						try {
							mpInterface.pause();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						playBtn.setSelected(false);
					} else {
						try {
							// Calls resume with a null song argument.
							mpInterface.resume(null);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						playBtn.setSelected(true);
					}
				}
			}
			
		});

		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mpInterface != null) {
					try {
						mpInterface.skip();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			
		});

		previousBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mpInterface != null) {
					try {
						mpInterface.previous();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		investBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album cover is the shared element, under the transition name "album:cover".
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PlayerActivity.this,
						album, "album:cover");

				Intent intent = new Intent(PlayerActivity.this, InvestActivity.class);
				ActivityCompat.startActivity(PlayerActivity.this, intent, options.toBundle());

			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing goes through onBackPressed, so the task-root check there also applies to
				// this button.
				onBackPressed();
				
			}
		});

		playlistBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showQueue();
			}
		});

		moreOptionsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the song options menu with menu type value 1. Item clicks come back to
				// this activity's onItemClick, which handles positions 0 to 3.
				int type = 1;
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(PlayerActivity.this, type);

				mFloatingMenu = new CalmerixFloatingMenu(PlayerActivity.this, v);
				mFloatingMenu.setAdapter(mAdapter);
				mFloatingMenu.setWidth(Utils.measureContentWidth(PlayerActivity.this, mAdapter));
				mFloatingMenu.setOnItemClickListener(PlayerActivity.this);
				mFloatingMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_background));
				mFloatingMenu.show();
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button is shown only in list mode, and it returns to the player area.
				hideList();
			}
		});

		mostEarn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMostEarnedList();
			}
		});

		mostListen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMostListenedList();
			}
		});

		mostShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMostSharedList();
			}
		});

		 // The slugs come from the launching intent. Without both of them no server lookup
		 // happens, and the screen waits for the service to report a song.
		 artistSlug = getIntent().getStringExtra(ARTIST_EXTRA_ARTIST_SLUG);
		 songSlug = getIntent().getStringExtra(ARTIST_EXTRA_SONG_SLUG);
		
		if (!TextUtils.isEmpty(artistSlug) && !TextUtils.isEmpty(songSlug)) {
			loadSongFromServer();
		}
	}

	/**
	 * When the player is the root of its task, the discovery screen is opened after the player
	 * finishes, so pressing back does not leave the app with nothing on screen.
	 */
	@Override
	public void onBackPressed() {
		Intent i = null;

		//Launch discovery if is Task Root
		if (isTaskRoot()) {
			 // isTaskRoot is checked before super.onBackPressed finishes the activity.
			 i = new Intent(this, DiscoveryActivity.class);
		}

		super.onBackPressed();
		
		if (i != null) {
			startActivity(i);
		}
	}

	/**
	 * Rebinds and reattaches listeners each time the screen comes to the foreground. Each step
	 * here is undone in onPause.
	 */
	protected void onResume() {
		super.onResume();
		
		Intent it = new Intent(PlayerActivity.this, CalmerixMusicService.class);
		// Starting the service as well as binding it keeps it running after onPause unbinds, so
		// playback continues while the player is not visible.
		startService(it);
		bindService(new Intent(PlayerActivity.this, CalmerixMusicService.class), mConnection, Context.BIND_AUTO_CREATE);

		ParallaxImageView backgroundImage = (ParallaxImageView) findViewById(R.id.player_background);
		// Sensor updates drive the parallax background. They are unregistered in onPause.
		backgroundImage.registerSensorManager();

		// userIdMd5 keeps its initial value when no user is stored or when hashing throws.
		String userIdMd5 = "";
		try {
			if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
				User currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
				userIdMd5 = Utils.MD5(currentUser.getUserID());
			}
		} catch (Exception ex) {
			Log.e("Calmerix Error", "initFirebase: " + ex.getMessage());
		}
		
		// The path is the base URL, then the hashed user id, then "popups". The listener fires
		// once with the current value and again on each change.
		refPopups = new Firebase(String.format("%s/%s/popups", "https://YOUR_FIREBASE_APP.firebaseio.com", userIdMd5));
		refPopups.addValueEventListener(refPopupsEventListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Track this activity in google analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Stop tracking this activity in google analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Undoes onResume: the service binding, the parallax sensors and the popup listener.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		releaseService();

		ParallaxImageView backgroundImage = (ParallaxImageView) findViewById(R.id.player_background);
		backgroundImage.unregisterSensorManager();
		
		// Removing the listener is needed because onResume attaches it to a new reference every
		// time.
		refPopups.removeEventListener(refPopupsEventListener);
	}

	/*
	 * ----------------------------> Load Extras <----------------------------
	 */

	private void loadSongFromServer() {
		// Asks the server for the song named by the two slugs, with the access token, a field
		// list, every image density and the current language. The answer goes to
		// getSongDetailsCallback.
		AppWebServiceRequester.startRequest(this, 67, 1,
				getSongDetailsCallback, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials()
						.getAccessToken()), new Pair<String, String>("artist", artistSlug), new Pair<String, String>("song", songSlug),
				new Pair<String, String>("fields",
						"images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested,links"),
				new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"), new Pair<String, String>("lang",
						getString(R.string.lang)));

	}

	/**
	 * Unregisters the callback before unbinding, so the service stops calling into this screen.
	 * Any exception here, including one raised because the proxy is still null, is logged, and
	 * unbinding still goes ahead.
	 */
	private void releaseService() {
		try {
			mpInterface.unregisterCallBack(mCallback);
		} catch (Exception ex) {
			Log.e("Calmerix Error", "onServiceDisconnected: " + ex.getMessage());
		}
		unbindService(mConnection);
	}

	/**
	 * Does nothing while mActionBarTextView is null.
	 */
	protected void setActionBarTitle(String actionBarTitle) {
		if (mActionBarTextView != null) {
			mActionBarTextView.setText(actionBarTitle);
		}
	}

	/**
	 * Forwards the index to the navigation drawer fragment, and does nothing while it is null.
	 */
	protected void setMenuSelected(int index) {
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setSeletecMenu(index);
		}
	}

	/**
	 * Hides the support action bar and sets the container's top margin to zero so the content
	 * moves up into the freed space. Only DrawerLayout and FrameLayout params have their margin
	 * changed; other param types are passed back unchanged.
	 */
	protected void hideActionBar() {
		getSupportActionBar().hide();

		View container = findViewById(R.id.container);

		ViewGroup.LayoutParams params = container.getLayoutParams();
		if (params instanceof DrawerLayout.LayoutParams) {
			((DrawerLayout.LayoutParams) params).topMargin = 0;
		} else if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).topMargin = 0;
		}

		container.setLayoutParams(params);
	}

	protected void showActionBar() {
		getSupportActionBar().show();
	}

	/*
	 * ----------------------------> MediaPlayer Controls <----------------------------
	 */

	private void readMediaPlayerState() {
		// Queries the state only while bound; exceptions are logged.
		if (mpInterface != null) {
			try {
				mpInterface.getCurrentPlayingState();
			} catch (Exception ex) {
				Log.e("Calmerix Error", "readMediaPlayerState: " + ex.getMessage());
			}
		}
	}

	/*
	 * ----------------------------> Updaters <----------------------------
	 */

	private void refreshLayout() {

		// Called from binder callbacks and from onServiceConnected, so the work is posted to the
		// UI thread. It reads currentPlayingSong and mpInterface directly, so it depends on both
		// being set when the runnable runs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Obtain the top believers
				AppWebServiceRequester.startRequest(PlayerActivity.this, 25,
						1, new AppWebServiceCallback() {

							@Override
							public <T> void onSucess(Object response, Object tag) {
								// Each of the three requests below stores its array and, when the
								// array has at least one user, loads the first user's profile
								// image. The badge becomes visible, with a fade-in, only after
								// that image finishes loading.
								topBelievers = (User[]) response;

								if (topBelievers.length > 0) {
									TPImageService.imageLoader.loadImage(Utils.getMyImage(PlayerActivity.this,
											topBelievers[0].getImages().getProfileImage()), new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											PlayerActivity.this.mostEarn.setImageBitmap(loadedImage);
											showMostEarn();
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {

										}
									});
								}
							}

							@Override
							public void onFailure(int failCode, String message, Object tag) {

							}

							@Override
							public void onProgress(float percentage, Object tag) {

							}
						}, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
						new Pair<String, String>("song", String.valueOf(currentPlayingSong.getId())), new Pair<String, String>("fields",
								"images,game_status,level,am_i_following,is_invested"), new Pair<String, String>("image_size",
								Utils.getMyDensity(PlayerActivity.this)));

				// Obtain the top listeners
				AppWebServiceRequester.startRequest(PlayerActivity.this, 26,
						1, new AppWebServiceCallback() {

							@Override
							public <T> void onSucess(Object response, Object tag) {
								// Same pattern as above, for the listeners array and the
								// mostListen badge.
								topListeners = (User[]) response;

								if (topListeners.length > 0) {
									TPImageService.imageLoader.loadImage(Utils.getMyImage(PlayerActivity.this,
											topListeners[0].getImages().getProfileImage()), new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											PlayerActivity.this.mostListen.setImageBitmap(loadedImage);
											showMostListen();
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {

										}
									});
								}
							}

							@Override
							public void onFailure(int failCode, String message, Object tag) {

							}

							@Override
							public void onProgress(float percentage, Object tag) {

							}
						}, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
						new Pair<String, String>("song", String.valueOf(currentPlayingSong.getId())), new Pair<String, String>("fields",
								"images,game_status,level,am_i_following,is_invested"), new Pair<String, String>("image_size",
								Utils.getMyDensity(PlayerActivity.this)));

				// Obtain the top recommenders
				AppWebServiceRequester.startRequest(PlayerActivity.this, 27,
						1, new AppWebServiceCallback() {

							@Override
							public <T> void onSucess(Object response, Object tag) {
								// Same pattern again, for the viral array and the mostShare badge.
								topViral = (User[]) response;

								if (topViral.length > 0) {
									TPImageService.imageLoader.loadImage(Utils.getMyImage(PlayerActivity.this,
											topViral[0].getImages().getProfileImage()), new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											PlayerActivity.this.mostShare.setImageBitmap(loadedImage);
											showMostShare();
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {

										}
									});
								}
							}

							@Override
							public void onFailure(int failCode, String message, Object tag) {
								Log.d("", "");
							}

							@Override
							public void onProgress(float percentage, Object tag) {

							}
						}, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
						new Pair<String, String>("song", String.valueOf(currentPlayingSong.getId())), new Pair<String, String>("fields",
								"images,game_status,level,am_i_following,is_invested"), new Pair<String, String>("image_size",
								Utils.getMyDensity(PlayerActivity.this)));

				// The text, cover and market fields below are set at once. They do not wait for
				// the three requests, which finish on their own.
				playBtn.setSelected(true);
				musicArtist.setText(currentPlayingSong.getArtist().getName());
				musicTitle.setText(currentPlayingSong.getTitle());
				TPImageService.imageLoader.displayImage(Utils.getMyImage(PlayerActivity.this, currentPlayingSong.getImages()),
						album, CalmerixApplication.coverImagesLoader);
				TPImageService.imageLoader.displayImage(Utils.getMyImage(PlayerActivity.this, currentPlayingSong.getImages()),
						background, TPImageService.optionsListLoader);

				if (currentPlayingSong.isInMarket()) {
					PlayerActivity.this.investBtn.setVisibility(View.VISIBLE);
				} else {
					PlayerActivity.this.investBtn.setVisibility(View.INVISIBLE);
				}

				// An "up" or "down" progress value picks the arrow, with case ignored; any other
				// value leaves the previous arrow in place.
				if (currentPlayingSong.getMarketInfo().getProgress().equalsIgnoreCase("up")) {
					investOutcome.setImageResource(R.drawable.variation_seta_verde);
				} else if (currentPlayingSong.getMarketInfo().getProgress().equalsIgnoreCase("down")) {
					investOutcome.setImageResource(R.drawable.variation_seta_vermelha);
				}

				// The market value is cut down to an int, so 12.7 is shown as "12".
				musicValue.setText(String.valueOf((int) currentPlayingSong.getMarketInfo().getValue()));
				
				try {
					// The duration is fetched from the service twice, once for the label and once
					// for the seek-bar max. On a RemoteException the label shows "-1" and the max
					// is set to 0.
					musicDuration.setText(TPTimeUtils.milliSecondsToTimer(mpInterface.getSongDuration()));
					musicProgress.setMax(mpInterface.getSongDuration());
				} catch (RemoteException e) {
					musicDuration.setText("-1");
					musicProgress.setMax(0);
					e.printStackTrace();
				}
				// The elapsed-time label restarts at zero, and the next position update from the
				// service overwrites it.
				musicCurrentTime.setText("0:00");

				// This overrides the unconditional selection made at the top of the runnable, so
				// the button ends up matching currentPlayingState.
				if (currentPlayingState == PlayerActivity.MEDIA_PLAYER_PLAYING) {
					playBtn.setSelected(true);
				} else {
					playBtn.setSelected(false);
				}

				// The invested flag is a string and must equal "true" exactly, case included, for
				// the reinvest label to show.
				if (currentPlayingSong.getIsInvested().equals("true")) {
					investBtn.setText(R.string.reinvest);
				} else {
					investBtn.setText(R.string.invest);
				}
				
				hideLoadingView();
			}
		});
	}

	/**
	 * The three showMost* methods make one badge wrapper visible and fade it in over 1000 ms.
	 */
	private void showMostShare() {
		mostShareWrapper.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(mostShareWrapper);
	}

	private void showMostListen() {
		mostListenWrapper.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(mostListenWrapper);
	}

	private void showMostEarn() {
		mostEarnWrapper.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(mostEarnWrapper);
	}

	/**
	 * Switches the header to list mode: back button and page title on; close, playlist and options
	 * off. hideBack reverses exactly these five views.
	 */
	private void showBack() {
		backBtn.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.GONE);
		playlistBtn.setVisibility(View.GONE);
		moreOptionsBtn.setVisibility(View.GONE);
		pageTitle.setVisibility(View.VISIBLE);
	}

	private void hideBack() {
		backBtn.setVisibility(View.GONE);
		closeBtn.setVisibility(View.VISIBLE);
		playlistBtn.setVisibility(View.VISIBLE);
		moreOptionsBtn.setVisibility(View.VISIBLE);
		pageTitle.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns to player mode by restoring the background and its overlay, which the list screens
	 * hide.
	 */
	private void hideList() {
		findViewById(R.id.player_background).setVisibility(View.VISIBLE);
		findViewById(R.id.player_background_overlay).setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		mainContainer.setVisibility(View.VISIBLE);
		hideBack();
	}

	/**
	 * Swaps the list in for the player area without changing the background or the header.
	 */
	private void showFollowersList() {
		list.setVisibility(View.VISIBLE);
		mainContainer.setVisibility(View.GONE);
	}

	/*
	 * ----------------------------> Queue <----------------------------
	 */

	private void showQueue() {
		// The queue comes from the service, so nothing happens until it is bound.
		if (mpInterface == null) {
			return;
		}

		try {
			findViewById(R.id.player_background).setVisibility(View.INVISIBLE);
			findViewById(R.id.player_background_overlay).setVisibility(View.INVISIBLE);
			
			// This snapshot is shared by the adapter, by queueListClick and by the row callbacks
			// below.
			songs = mpInterface.getCurrentPlaylist();
			
			pageTitle.setText(R.string.action_bar_queue_title);
			
			queueAdapter = new QueueAdapter(this, R.layout.song_rectangle_item, songs, new IDiscoverySong() {
				@Override
				public void playButtonClicked(SongData song, int position) {
					try {
						// Tapping play on the current song toggles pause and resume according to
						// the service's live state.
						if (currentPlayingSong != null
								&& currentPlayingSong.getId() == song.getId()) {									
							if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PLAYING) {
								mpInterface.pause();
							} else {
								mpInterface.resume(song);
							}
						} else {
							// create a new song queue
							mpInterface.addSongs(songs, true);
							notifyBufferStart(song);
							mpInterface.playFile(position);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void songCoverClicked(SongData song, int position,	ImageView image) {
					try {
						// A cover tap always rebuilds the queue and plays that position, even for
						// the current song.
						mpInterface.addSongs(songs, true);
						notifyBufferStart(song);
						mpInterface.playFile(position);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void addSongToQueue(SongData song) {
					try {
						mpInterface.addSongToPlaylist(song);
						Toast.makeText(PlayerActivity.this, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
					} catch (RemoteException e) {
						Toast.makeText(PlayerActivity.this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}							
				}
			}, toolTipRelativeLayout);
			
			// The adapter learns the current song before it is attached, so the first rows it
			// draws already show it as current.
			list.setOnItemClickListener(queueListClick);
			queueAdapter.setCurrentPlayingSong(currentPlayingSong);
			list.setAdapter(queueAdapter);
			list.setOnScrollListener(TPImageService.listener);
			
			list.setVisibility(View.VISIBLE);
			mainContainer.setVisibility(View.GONE);
			
			showBack();
		} catch (RemoteException e) {
			// When the service call fails, a generic error toast is shown. The background may
			// already be hidden at that point, while the player area stays in place.
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the listeners ranking in the shared list, with a swing-in animation, and switches to
	 * list mode. Arrays.asList needs topListeners to have been set by its refreshLayout request.
	 */
	private void showMostListenedList() {
		findViewById(R.id.player_background).setVisibility(View.INVISIBLE);
		findViewById(R.id.player_background_overlay).setVisibility(View.INVISIBLE);
		pageTitle.setText(R.string.action_bar_most_listened_title);
		userListAdapter = new UserListAdapter(this, R.layout.users_list_item, Arrays.asList(topListeners), userListAdapterCallback);
		AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(userListAdapter);
		animAdapter.setAbsListView(list);
		list.setAdapter(animAdapter);
		list.setOnItemClickListener(userListClick);
		list.setOnScrollListener(TPImageService.listener);
		list.setVisibility(View.VISIBLE);
		mainContainer.setVisibility(View.GONE);
		showBack();
	}

	/**
	 * Same as showMostListenedList, but for the viral ranking array and its title.
	 */
	private void showMostSharedList() {
		findViewById(R.id.player_background).setVisibility(View.INVISIBLE);
		findViewById(R.id.player_background_overlay).setVisibility(View.INVISIBLE);
		pageTitle.setText(R.string.action_bar_most_shared_title);
		userListAdapter = new UserListAdapter(this, R.layout.users_list_item, Arrays.asList(topViral), userListAdapterCallback);
		AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(userListAdapter);
		animAdapter.setAbsListView(list);
		list.setAdapter(animAdapter);
		list.setOnItemClickListener(userListClick);
		list.setVisibility(View.VISIBLE);
		list.setOnScrollListener(TPImageService.listener);
		mainContainer.setVisibility(View.GONE);
		showBack();

	}
	
	/**
	 * Same as showMostListenedList, but for the believers ranking array and its title.
	 */
	private void showMostEarnedList() {
		findViewById(R.id.player_background).setVisibility(View.INVISIBLE);
		findViewById(R.id.player_background_overlay).setVisibility(View.INVISIBLE);
		pageTitle.setText(R.string.action_bar_most_rewarded_title);
		userListAdapter = new UserListAdapter(this, R.layout.users_list_item, Arrays.asList(topBelievers), userListAdapterCallback);
		AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(userListAdapter);
		animAdapter.setAbsListView(list);
		list.setAdapter(animAdapter);
		list.setOnItemClickListener(userListClick);
		list.setVisibility(View.VISIBLE);
		list.setOnScrollListener(TPImageService.listener);
		mainContainer.setVisibility(View.GONE);
		showBack();
	}
	/*
	 * ----------------------------> MediaPlayer Refresher <----------------------------
	 */
	
	/**
	 * Resets every visible play button and shows the animated pause button on the given song
	 */
	public void setSelectedSong(SongData song){
		// Resets the play icon on every visible row. Rows without the play button, such as user
		// rows, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView item = (ImageView) list.getChildAt(i).findViewById(R.id.song_rectangle_item_play_button);
			if (item != null) {
				item.setImageResource(R.drawable.botao_cover_play_small);
			}
		}
		
		if(song != null){
			//current song
			View item = list.findViewWithTag(song.getId());
			if (item != null) {
				((ImageView) item).setImageResource(R.drawable.botao_cover_pause_small);
				YoYo.with(Techniques.RubberBand).duration(500).playOn(item);
			}
		}
		
		
		// The song, or null, is also passed to the queue adapter, because the loop above only
		// reaches rows that are currently on screen.
		if (queueAdapter != null ) {
			queueAdapter.setCurrentPlayingSong(song);
		}
	}
	
	/**
	 * Hides every visible spinner first, so at most one row shows buffering, then shows the
	 * spinner in the same parent as the view tagged with the song's id.
	 */
	public void notifyBufferStart(SongData song) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			//Hide loading (if visible)
			ProgressBar item = (ProgressBar) view.findViewById(R.id.song_rectangle_item_play_button_loading);
			if (item != null) {
				item.setVisibility(View.GONE);
			}
		}
		
		if (song != null) {
			View item = list.findViewWithTag(song.getId());
			if (item != null) {
				((ProgressBar) ((View) item.getParent())
						.findViewById(R.id.song_rectangle_item_play_button_loading)).setVisibility(View.VISIBLE);
			}
		}
		
		
		// The adapter is told which song is buffering, or gets null when song is null.
		if (queueAdapter != null ) {
			queueAdapter.setCurrentBufferSong(song);
		}
	}
	
	/**
	 * Clears every visible spinner, and clears the adapter's buffering song.
	 */
	public void notifyBufferEnded() {
		//remove loading animation
		for (int i = 0; i < list.getChildCount(); i++) {
			ProgressBar item = (ProgressBar) list.getChildAt(i).findViewById(R.id.song_rectangle_item_play_button_loading);
			if (item != null) {
				item.setVisibility(View.GONE);
			}
		}
		
		
		if (queueAdapter != null ) {
			queueAdapter.setCurrentBufferSong(null);
		}
	}
	
	/**
	 * The rotation repeats without end until hideLoadingView hides the overlay. The animation
	 * itself is left running on the hidden image.
	 */
	public void showLoadingView() {
		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Receives clicks from the floating song menu, not from the list. The menu is dismissed first.
	 * Each case acts on currentPlayingSong, so a song must have been reported.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		mFloatingMenu.dismiss();

		switch (i) {
		// Add to queue
			case 0: {
				try {
					mpInterface.addSongToPlaylist(currentPlayingSong);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	
				break;
			}
	
			// Add to playlists
			case 1: {
				// Opens the playlist picker for the current song with request code 10, and
				// onActivityResult then confirms the chosen playlist.
				Intent mIntent = new Intent(PlayerActivity.this, PlaylistActivity.class);
				mIntent.putExtra("playlist:init", 2);
				mIntent.putExtra("song", currentPlayingSong.getId());
				startActivityForResult(mIntent, 10);
	
				break;
			}
	
			// View artist
			case 2: {
				Intent intent = new Intent(PlayerActivity.this, ArtistActivity.class);
				intent.putExtra("artist:id", currentPlayingSong.getArtist().getArtistId());
				startActivity(intent);
	
				break;
			}
	
			// Share
			case 3: {
				// Shows the share dialog and reports the share through the behaviour service at
				// the same time, before it is known whether the user actually shares.
				CalmerixDialog.showShareDialog(this, currentPlayingSong);
				CalmerixBehaviourService.songShared(this, CalmerixApplication.getCalmerixCredentials().getAccessToken(),
						currentPlayingSong);
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the add-to-playlist picker (request 10) are handled, and only on
		// RESULT_OK; a cancelled pick shows nothing.
		if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				
				String name = data.getStringExtra("playlist_name");
				CalmerixDialog.showSongAddedDialog(this, name);

			}
		}
	}
}
