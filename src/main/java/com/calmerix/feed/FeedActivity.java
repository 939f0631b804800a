/*
 * Shows a social feed in a list, loaded by a web-service request and parsed into FeedItems on a
 * background task, then wrapped in an endless adapter. A Firebase counter node for the current
 * user reports how many newer items exist. When it rises above zero the activity fetches that
 * many, resets the node and holds them in a pending list behind a sliding banner until the banner
 * is tapped and they are prepended. On each resume it starts and binds the music service and
 * registers a callback stub that relays playback events to the UI thread to update play icons and
 * buffering spinners in the visible rows. Pause undoes both the Firebase listener and the binding.
 */
package com.calmerix.feed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.Globals;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Social;
import com.calmerix.database.User;
import com.calmerix.invest.InvestActivity;
import com.calmerix.main.BaseActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.profile.IProfileSong;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.services.CalmerixMusicService;
import com.calmerix.tools.Utils;
import com.calmerix.util.LogTimer;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import pt.fenvenor.utils.TPDialogUtils;

public class FeedActivity extends BaseActivity {

    /**
     * Compared against the service's getCurrentPlayingState(); this class tests PLAYING, PAUSED
     * and STOPPED.
     */
    public static final int MEDIA_PLAYER_PLAYING = 3;
    public static final int MEDIA_PLAYER_PAUSED = 2;
    public static final int MEDIA_PLAYER_STOPPED = 1;
    public static final int MEDIA_PLAYER_BUFFERING = 4;

    ListView lvFeed;
    SwipeRefreshLayout mSwipe;
    /**
     * Replaced wholesale by ParseFeed on every full load; setContent wraps whatever list is here
     * in new adapters.
     */
    ArrayList<FeedItem> mFeedItems;
    /**
     * Pending pushed items, created lazily in ParseFeedUpdate.onPostExecute and emptied by
     * hideUpdates or by a full reload.
     */
    ArrayList<FeedItem> mFeedUpdates;
    /**
     * One-song playlist reused by mSongCallback.playButtonClicked, cleared before each new song is
     * added.
     */
    ArrayList<SongData> mSongs;
    FeedAdapter mAdapter;
    FeedEndlessAdapter mAdapterEndless;

    RelativeLayout rlUpdateContainer;
    TextView tvUpdates;
    private Firebase refMyUpdates;
    /**
     * True while the banner is on screen, so further pushes only update the count instead of
     * replaying the slide-in.
     */
    private boolean isUpdateShown;
    /**
     * Latest count read from the Firebase node; it is cleared to 0 right after it is used to build
     * a request.
     */
    private long feedUpdates;
    /**
     * Running total of pending items shown in tvUpdates; it grows with each push and is reset by
     * hideUpdates and by ParseFeed.
     */
    private long currentFeedUpdates;

    /**
     * Number of items pushed in at the top since the last full load. It is handed to the endless
     * adapter through setOffset and reset to 0 by initView and ParseFeed.
     */
    private int currentOffset;
    /**
     * The most recently created instance, used from static showPush and from investButtonClick.
     */
    public static FeedActivity mainActivity;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so callers below
     * either null-check it or catch the resulting exception.
     */
    private ICalmerixMusicService mpInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_feed);

        setActionBarTitleText(getString(R.string.activity_feed_title));
        setMenuSelected(1);
        addGameBar();

        // Set before initView so static showPush works as soon as the activity exists.
        mainActivity = this;
        isUpdateShown = false;
        initView();
    }

    /**
     * Binds views and wires pull-to-refresh to a full reload. It may re-enable the invite header,
     * then starts the first request with the offset at zero.
     */
    public void initView() {
        vLoading = findViewById(R.id.vLoading);
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.mSwipe);
        mSwipe.setColorSchemeResources(R.color.calmerix_red);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A full reload; the swipe spinner is stopped by ParseFeed.onPostExecute or by
                // getFeedCallback.onFailure.
                doRequest();
            }
        });
        lvFeed = (ListView) findViewById(R.id.lvFeed);
        lvFeed.setDividerHeight(0);
        rlUpdateContainer = (RelativeLayout) findViewById(R.id.rlUpdateContainer);
        tvUpdates = (TextView) findViewById(R.id.tvUpdates);
        // Show the invite header again after about a month
        if (System.currentTimeMillis() - CalmerixPreferences.getInstance(this).getLongPreference("feed_header_time") > 2629746000L) {
            // Clearing this flag makes setContent inflate the invite header again. The limit is in
            // milliseconds: 2629746000 ms is about 30.4 days since the stored dismissal time.
            CalmerixPreferences.getInstance(this).putPreference("feed_header", false);
        }
        currentOffset = 0;
        doRequest();

    }

    /**
     * Called after every full parse. It rebuilds both adapters around mFeedItems and adds the
     * invite header unless it was dismissed. It then re-points the Firebase update listener at
     * this user's counter node.
     */
    public void setContent() {
        mAdapter = new FeedAdapter(this, R.layout.row_feed_user_main, mFeedItems);
        mAdapterEndless = new FeedEndlessAdapter(this, mAdapter);

        //check header
        if (!CalmerixPreferences.getInstance(FeedActivity.this).getPreference("feed_header")) {
            // Both click handlers set "feed_header" and "feed_header_time", which initView uses to
            // bring the header back after the interval.
            View headerView = getLayoutInflater().inflate(R.layout.header_feed, null);
            headerView.findViewById(R.id.bInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavigationDrawerInviteFriendsClick();
                    lvFeed.removeHeaderView(headerView);
                    CalmerixPreferences.getInstance(FeedActivity.this).putPreference("feed_header", true);
                    CalmerixPreferences.getInstance(FeedActivity.this).putPreference("feed_header_time", System.currentTimeMillis());
                }
            });
            headerView.findViewById(R.id.rlCloseContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalmerixPreferences.getInstance(FeedActivity.this).putPreference("feed_header", true);
                    CalmerixPreferences.getInstance(FeedActivity.this).putPreference("feed_header_time", System.currentTimeMillis());
                    lvFeed.removeHeaderView(headerView);
                }
            });
            // The header is added before setAdapter because older ListView versions refuse
            // addHeaderView once an adapter is set.
            lvFeed.addHeaderView(headerView);
        }

        lvFeed.setAdapter(mAdapterEndless);

        String userIdMd5 ="";
        try {

            // The node path uses an MD5 of the first stored user's ID; with no stored user the
            // hash stays empty.
            if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
                User currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
                userIdMd5 = Utils.MD5(currentUser.getUserID());
            }
            // Detaching from the previous reference first keeps a reload from leaving two
            // listeners firing on the same counter.
            if (refMyUpdates != null)
                refMyUpdates.removeEventListener(updateValueListener);
            refMyUpdates = new Firebase(String.format("%s/%s/feed/updates", "https://feed-updates.example", userIdMd5));
            // Zeroing the counter before attaching the listener keeps counts from before this
            // fresh load from being fetched on top of it.
            refMyUpdates.setValue(0);
            refMyUpdates.addValueEventListener(updateValueListener);
        } catch (Exception ex) {
            // Any failure here is only logged, and the feed then shows no live update banner.
            Log.e("Calmerix Error", "initFirebase: " + ex.getMessage());
        }
    }

    /**
     * Delegates to FeedAdapter.showAtPosition with the given index.
     */
    public void showAtPosition(int index) {
        mAdapter.showAtPosition(index);
    }

    /**
     * Starts a full first-page load of 10 items whose result goes to getFeedCallback. The
     * full-screen loading view is shown only when nothing is listed yet; otherwise the swipe
     * spinner is the indicator.
     */
    public void doRequest() {
        LogTimer.getInstance(this).startTimer("feed");
        if (mFeedItems == null || mFeedItems.size() == 0)
            showLoadingView();
        AppWebServiceRequester.startRequest(this, 39, 1, getFeedCallback, null,
                new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<>("fields", "number_of_songs,links,images,market,artist,rankings,stats,level,html5url,in_market,is_invested"),
                new Pair<>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi,square"),
                new Pair<>("per_page", "10"),
                new Pair<>("lang", getString(R.string.lang))
        );
    }

    /**
     * Receives the extra items requested by updateValueListener and hands them to ParseFeedUpdate
     * instead of replacing the feed.
     */
    private AppWebServiceCallback getFeedUpdateCallback = new AppWebServiceCallback() {

        @Override
        public <T> void onSucess(Object response, Object identifier) {
            // The cast assumes the requester delivers a Social array for this request type.
            Social[] social = (Social[]) response;
            new ParseFeedUpdate(social).execute();
        }

        @Override
        public void onFailure(int errorCode, String message, Object identifier) {
            // Failure clears both progress indicators, and the pending count already added by
            // updateValueListener is kept.
            mSwipe.setRefreshing(false);
            hideLoadingView();
        }

        @Override
        public void onProgress(float progress, Object identifier) {

        }
    };

    /**
     * Receives a full page and hands it to ParseFeed, which replaces mFeedItems and calls
     * setContent.
     */
    private AppWebServiceCallback getFeedCallback = new AppWebServiceCallback() {

        @Override
        public <T> void onSucess(Object response, Object identifier) {
            Social[] responseMatch = (Social[]) response;
            new ParseFeed(responseMatch).execute();
        }

        @Override
        public void onFailure(int errorCode, String message, Object identifier) {
            // The list keeps its previous contents on failure; only the indicators are cleared.
            mSwipe.setRefreshing(false);
            hideLoadingView();
        }

        @Override
        public void onProgress(float progress, Object identifier) {

        }
    };

    /**
     * Takes a View so it can serve as a click handler for the banner; the tap merges the pending
     * items.
     */
    public void updatesClick(View v) {
        hideUpdates();
    }

    /**
     * Slides the banner down and makes it visible; the flag stops later pushes from restarting
     * this animation.
     */
    public void showUpdates() {
        isUpdateShown = true;
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.top_down);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the banner at its laid-out, visible
                // position.
                rlUpdateContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlUpdateContainer.startAnimation(slide);
        rlUpdateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Prepends pending items in the order they were parsed, resets the pending count, refreshes
     * the adapter and scrolls to the top, then slides the banner out.
     */
    public void hideUpdates() {
        mFeedItems.addAll(0, mFeedUpdates);
        mFeedUpdates.clear();
        currentFeedUpdates = 0;
        mAdapter.notifyDataSetChanged();
        lvFeed.smoothScrollToPosition(0);

        Animation slide = AnimationUtils.loadAnimation(this, R.anim.top_up);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlUpdateContainer.clearAnimation();
                // The banner is hidden only when the slide-up ends, so the slide-up stays visible
                // while it runs.
                rlUpdateContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlUpdateContainer.startAnimation(slide);
        isUpdateShown = false;
    }

    /**
     * Listens to the per-user counter node. For example, a value of 3 requests 3 items, writes 0
     * back, adds 3 to the pending count and to currentOffset, and passes the new offset to the
     * endless adapter.
     */
    private ValueEventListener updateValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (FeedActivity.this != null && snapshot.getValue() != null) {
                // The cast unboxes the snapshot value, so the node must hold a whole number.
                feedUpdates = (long) snapshot.getValue();
                if (feedUpdates > 0) {
                    AppWebServiceRequester.startRequest(FeedActivity.this, 39, 1, getFeedUpdateCallback, null,
                            new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                            new Pair<>("fields", "number_of_songs,links,images,market,artist,rankings,stats,level,html5url,in_market,is_invested"),
                            new Pair<>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi,square"),
                            new Pair<>("per_page", "" + feedUpdates),
                            new Pair<>("lang", getString(R.string.lang))
                    );
                    // Writing 0 fires this listener again with 0, which the test above ignores.
                    refMyUpdates.setValue(0);
                    currentFeedUpdates += feedUpdates;
                    currentOffset += feedUpdates;
                    mAdapterEndless.setOffset(currentOffset);
                    feedUpdates = 0;
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    /**
     * Starting the service before binding keeps it running after onPause unbinds. The Firebase
     * listener removed in onPause is re-attached here, removed first so it is never registered
     * twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent it = new Intent(this, CalmerixMusicService.class);
        startService(it);

        Intent intent = new Intent(this, CalmerixMusicService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (refMyUpdates != null) {
            refMyUpdates.removeEventListener(updateValueListener);
            refMyUpdates.addValueEventListener(updateValueListener);
        }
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

    /**
     * Mirrors onResume: detaches the counter listener, then unregisters the callback and unbinds
     * the service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (refMyUpdates != null && updateValueListener != null) {
            refMyUpdates.removeEventListener(updateValueListener);
        }
        releaseService();
    }

    /**
     * Stored by setActionBarMenuResource; onCreateOptionsMenu here defers to the base class.
     */
    private int currentMenu = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first collapses an expanded game bar, then pops a fragment if any is stacked, and only
     * then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isGameBarExpanded()) {
            collapseGameBar();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Once bound, registers mCallback and syncs the play icons and floating menu with the
     * service's current state, because playback may have changed while unbound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mpInterface = ICalmerixMusicService.Stub.asInterface(service);
            try {
                mpInterface.registerCallBack(mCallback);
                // Playing marks the current song. Paused clears the selection but keeps the menu.
                // Any other state clears the selection and hides the menu.
                if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PLAYING) {
                    //Music is playing
                    setCurrentPlayingMusic();
                    showFloatingMenu();
                } else if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PAUSED) {
                    //Music is on pause
                    setSelectedSong(null);
                    notifyBufferEnd();
                    showFloatingMenu();
                } else {
                    setSelectedSong(null);
                    notifyBufferEnd();
                    // Hides the floating menu only when playerButton is not already gone.
                    if (playerButton.getVisibility() != View.GONE)
                        hideFloatingMenu();
                }
            } catch (Exception ex) {
                Log.e("Calmerix Error", "onServiceConnected: " + ex.getMessage());
            }
            Log.d("Calmerix", "onServiceConnected: " + className.getClassName());
        }

        public void onServiceDisconnected(ComponentName className) {
            // Cleared so null-checking methods below stop calling into a dead binder.
            mpInterface = null;
            Log.e("Calmerix Error", "onServiceDisconnected: " + className.getClassName());
        }
    };

    /**
     * Captures the service's pid when it reports STOPPED, unregisters the callback and unbinds,
     * then kills that pid. Any error reaching the service, including before it connected, is
     * logged and unbinding still runs.
     */
    private void releaseService() {
        int pid = -1;
        try {
            if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_STOPPED)
                pid = mpInterface.getPid();
            mpInterface.unregisterCallBack(mCallback);
        } catch (Exception ex) {
            Log.e("Calmerix Error", "onServiceDisconnected: " + ex.getMessage());
        }
        unbindService(mConnection);
        if (pid != -1) { //If is to finish this process
            try {
                android.os.Process.killProcess(pid);
            } catch (Exception ex) {
                Log.e("Calmerix Error", "killProcess: " + ex.getMessage());
            }
        }
    }


    /**
     * Callback handed to the service. Only the notification-style methods do work, and the query
     * methods return 0 or null. Methods that touch views post to the UI thread because binder
     * calls can arrive off the main thread.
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
        public void playFile(final int pos) throws RemoteException {

        }

        @Override
        public void resume(final SongData song) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSelectedSong(song);
                    FeedActivity.this.notifyBufferEnd();
                }
            });
        }

        @Override
        public void pause() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSelectedSong(null);
                    FeedActivity.this.notifyBufferEnd();
                }
            });
        }

        @Override
        public void stop() throws RemoteException {
            // The loaded-playlist markers are cleared at once, before the UI work posted below.
            Globals.PLAYLIST_LOADED = "";
            Globals.PLAYLIST_LOADED_ID = "";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSelectedSong(null);
                    hideFloatingMenu();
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
        public void addSongs(List<SongData> playList, boolean clear) throws RemoteException {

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
            Log.d("Calmerix", "FeedActivity newSongPlaying: " + song.getTitle());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFloatingMenu();
                    try {
                        // Reads the song back from the service instead of using the argument, so
                        // the marked row matches the service's own state.
                        SongData songPlaying = mpInterface.getCurrentPlayingSong();
                        setSelectedSong(songPlaying);
                        FeedActivity.this.notifyBufferEnd();
                    } catch (Exception ex) {
                        Log.e("Calmerix Error", "notifyCurrentPlayingSong: " + ex.getMessage());
                    }
                }
            });
        }

        @Override
        public void notifyCurrentSongPosition(int position) throws RemoteException {

        }

        @Override
        public void notifyBufferStart(final SongData song) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeedActivity.this.notifyBufferStart(song);
                }
            });
        }

        @Override
        public void notifyBufferEnd(final SongData song) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeedActivity.this.notifyBufferEnd();
                }
            });
        }

        @Override
        public void notifyCurrentSongProgress(final SongData song, final int progress) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSongProgress(song, progress);
                }
            });
        }

        // Returns the process id of this activity's process.
        @Override
        public int getPid() {
            return android.os.Process.myPid();
        }

        @Override
        public List<SongData> getCurrentPlaylist() throws RemoteException {
            return null;
        }

    };

    /**
     * Uses the static instance, so it needs an instance to have been created; a null or empty
     * title falls back to the app name.
     */
    public static void showPush(String title, String message) {
        String t;
        if (title != null && !title.equals("")) {
            t = title;
        } else {
            t = mainActivity.getResources().getString(R.string.app_name);
        }
        TPDialogUtils.showAlert(mainActivity, t, message);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // CALMERIX MUSIC SERVICE INTERFACE METHODS
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public void clearPlaylist() {
        // Any failure, including an unbound service, is only logged.
        try {
            mpInterface.clearPlaylist();
        } catch (Exception ex) {
            Log.e("Calmerix", "ERROR loadSongsToService: " + ex.getMessage());
        }
    }

    /**
     * Passing true replaces the service's queue with these songs; addSongsToService passes false
     * to append.
     */
    public void loadSongsToService(List<SongData> songs) {
        try {
            mpInterface.addSongs(songs, true);
            Log.d("Calmerix", "loadSongsToService: " + songs.size());
        } catch (Exception ex) {
            Log.e("Calmerix", "ERROR loadSongsToService: " + ex.getMessage());
        }
    }

    /**
     * The position indexes the playlist last sent to the service; mSongCallback always plays index
     * 0 of its one-song list.
     */
    public void playSongPosition(int position) {
        try {
            mpInterface.playFile(position);
            Log.d("Calmerix", "playSongPosition: " + position);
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
            Log.d("Calmerix", "addSongToService: " + 1);
        } catch (Exception ex) {
            Log.e("Calmerix", "ERROR addSongToService: " + ex.getMessage());
        }
    }

    public void setActionBarTitleText(String title) {
        setActionBarTitle(title);
    }

    /**
     * Invalidating the menu makes the framework rebuild it through onCreateOptionsMenu.
     */
    public void setActionBarMenuResource(int menu) {
        currentMenu = menu;
        invalidateOptionsMenu();
    }

    public void showUpActionBar() {
        showActionBarUp();
    }

    /**
     * Returns null when unbound, when nothing is playing, or when the call fails.
     */
    public SongData getCurrrentPlayingSong() {
        SongData currentSong = null;
        if (mpInterface != null) {
            try {
                currentSong = mpInterface.getCurrentPlayingSong();
            } catch (Exception ex) {
                Log.e("Calmerix Error", "getCurrrentPlayingSong: " + ex.getMessage());
            }
        }
        return currentSong;
    }

    public void pauseMusic() {
        try {
            if (mpInterface != null) {
                mpInterface.pause();
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "pauseMusic: " + ex.getMessage());
        }
    }

    /**
     * False when unbound, on error, or for any state other than PLAYING.
     */
    public boolean isPlayingMusic() {
        try {
            if (mpInterface != null) {
                if (mpInterface.getCurrentPlayingState() == MEDIA_PLAYER_PLAYING)
                    return true;
                else
                    return false;
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "isPlayingMusic: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Passes null, so the service chooses what to resume.
     */
    public void resumeMusic() {
        try {
            if (mpInterface != null) {
                mpInterface.resume(null);
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "isPlayingMusic: " + ex.getMessage());
        }
    }

    private void setCurrentPlayingMusic() {
        try {
            SongData songPlaying = mpInterface.getCurrentPlayingSong();
            setSelectedSong(songPlaying);
            notifyBufferEnd();
        } catch (Exception ex) {
            Log.e("Calmerix Error", "setCurrentPlayingMusic: " + ex.getMessage());
        }
    }

    /**
     * Resets every visible row to the play icon, then gives the pause icon and a short bounce to
     * the button tagged with this song's id. A null song leaves every row showing play. The song
     * is also passed to the adapter.
     */
    public void setSelectedSong(SongData song) {

        // Only rows currently on screen exist as child views, so off-screen rows are covered only
        // through the adapter call below.
        for (int i = 0; i < lvFeed.getChildCount(); i++) {
            ImageView songPlayButton = (ImageView) lvFeed.getChildAt(i).findViewById(R.id.bPlay);
            if (songPlayButton != null) {
                songPlayButton.setImageResource(R.drawable.botao_cover_play);
            }
        }

        if (song != null) {
            ImageView songPlayButton = (ImageView) lvFeed.findViewWithTag(song.getId());
            if (songPlayButton != null) {
                songPlayButton.setImageResource(R.drawable.botao_cover_pause);
                //Play Rubber band wobable
                YoYo.with(Techniques.RubberBand).
                        duration(500).playOn(songPlayButton);
            }
        }

        if (mAdapter != null)
            mAdapter.setCurrentPlayingSong(song);
    }

    /**
     * Hides every visible spinner, then shows the one beside the play button tagged with this
     * song's id, found through that button's parent.
     */
    public void notifyBufferStart(SongData song) {
        for (int i = 0; i < lvFeed.getChildCount(); i++) {
            View vContainer = lvFeed.getChildAt(i);
            ProgressBar pbLoading = (ProgressBar) vContainer.findViewById(R.id.song_rectangle_item_play_button_loading);
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }
        }

        if (song != null) {
            View songPlayButton = lvFeed.findViewWithTag(song.getId());
            if (songPlayButton != null) {
                ProgressBar pbLoading = (ProgressBar) ((View) songPlayButton.getParent()).findViewById(R.id.song_rectangle_item_play_button_loading);
                pbLoading.setVisibility(View.VISIBLE);
            }
        }

        if (mAdapter != null)
            mAdapter.setCurrentBufferSong(song);
    }

    /**
     * Hides every visible spinner and clears the adapter's buffering song.
     */
    public void notifyBufferEnd() {

        for (int i = 0; i < lvFeed.getChildCount(); i++) {
            ProgressBar pbLoading = (ProgressBar) lvFeed.getChildAt(i).findViewById(R.id.song_rectangle_item_play_button_loading);
            if (pbLoading != null) {
                pbLoading.setVisibility(View.GONE);
            }
        }

        if (mAdapter != null)
            mAdapter.setCurrentBufferSong(null);
    }

    public void setSongProgress(SongData song, int progressValue) {
    }

    /**
     * Parses pushed items into their own list instead of mFeedItems, so the shown feed is
     * untouched until the banner is tapped.
     */
    public class ParseFeedUpdate extends AsyncTask<String, String, String> {

        Social[] socials;
        ArrayList<FeedItem> parsed;

        public ParseFeedUpdate(Social[] socials) {
            this.socials = socials;
        }

        @Override
        protected String doInBackground(String... strings) {
            LogTimer.getInstance(FeedActivity.this).checkPoint("feed update");
            parsed = new ArrayList<FeedItem>();
            for (int i = 0; i < socials.length; i++) {
                try {
                    // demux appends to and returns the list passed in. A Social that fails JSON
                    // parsing is skipped and the rest still load.
                    parsed = socials[i].demux(FeedActivity.this, parsed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogTimer.getInstance(FeedActivity.this).stopTimer("feed update");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list accumulates over several pushes and is emptied by hideUpdates or a full reload.
            if (mFeedUpdates == null)
                mFeedUpdates = new ArrayList<FeedItem>();
            mFeedUpdates.addAll(parsed);
            // The banner is driven by the running count set in updateValueListener, not by how
            // many items this batch parsed.
            if (currentFeedUpdates > 0) {
                tvUpdates.setText("" + currentFeedUpdates);
                if (!isUpdateShown)
                    showUpdates();
            }
            TLog.d(this,"Updating the TextView with " + currentFeedUpdates);
        }
    }

    /**
     * Rebuilds mFeedItems from scratch off the main thread; onPostExecute resets the update state
     * and rebinds the list on the main thread.
     */
    public class ParseFeed extends AsyncTask<String, String, String> {

        Social[] socials;

        public ParseFeed(Social[] socials) {
            this.socials = socials;
        }

        @Override
        protected String doInBackground(String... strings) {
            LogTimer.getInstance(FeedActivity.this).checkPoint("feed");
            mFeedItems = new ArrayList<FeedItem>();
            for (int i = 0; i < socials.length; i++) {
                try {
                    mFeedItems = socials[i].demux(FeedActivity.this, mFeedItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogTimer.getInstance(FeedActivity.this).stopTimer("feed");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mSwipe.setRefreshing(false);
            // A fresh first page has no pushed items above it, so the offset and pending state
            // restart from zero.
            currentOffset = 0;
            currentFeedUpdates = 0;
            if (mFeedUpdates != null)
                mFeedUpdates.clear();
            setContent();
            hideLoadingView();
        }
    }

    View vLoading;

    /**
     * The spinner image repeats its rotation indefinitely until hideLoadingView hides the
     * container.
     */
    public void showLoadingView() {
        ImageView ivLoading = (ImageView) vLoading.findViewById(R.id.loading_image);
        Animation rotateImage = AnimationUtils.loadAnimation(this, R.anim.rotation);
        rotateImage.setRepeatCount(Animation.INFINITE);
        ivLoading.startAnimation(rotateImage);

        vLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        vLoading.setVisibility(View.GONE);
    }

    /**
     * Row callbacks. Tapping the current song toggles pause and resume. Tapping another song
     * replaces the service queue with just that song, shows its buffering spinner and plays index
     * 0.
     */
    public IProfileSong mSongCallback = new IProfileSong() {

        @Override
        public void playButtonClicked(SongData song, int adapterPosition) {
            TLog.d(this, "Button clicked at " + adapterPosition);
            SongData currentSongPlaying = getCurrrentPlayingSong();
            // The ids are compared with ==.
            if (currentSongPlaying != null && currentSongPlaying.getId() == song.getId()) {
                if (isPlayingMusic()) {
                    pauseMusic();
                } else {
                    resumeMusic();
                }
            } else {
                if (mSongs == null) {
                    mSongs = new ArrayList<SongData>();
                } else {
                    mSongs.clear();
                }
                mSongs.add(song);
                loadSongsToService(mSongs);
                // Records the song's playlist id; the stop callback clears it again.
                Globals.PLAYLIST_LOADED_ID = song.getPlaylistId();
                notifyBufferStart(song);
                playSongPosition(0);
            }
        }

        @Override
        public void songCoverClicked(SongData song, int adapterPosition, ImageView ivCover) {

        }

        @Override
        public void addSongToQueue(SongData song) {
            addSongToService(song);
            Toast.makeText(FeedActivity.this, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void removeSongFromWatchList(SongData song) {

        }
    };

    /**
     * Opens InvestActivity from the static instance rather than from the view's own context.
     */
    private View.OnClickListener investButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent investIntent = new Intent(mainActivity, InvestActivity.class);
            mainActivity.startActivity(investIntent);
        }
    };
}
