/*
 * Drives the player panel for any screen that extends this class. Commands go out through
 * mpInterface, and playback events come back through mCallback, whose handlers move view work onto
 * the main thread. The service's playlist is the source of truth: setupViewPager builds the pager
 * from it and refreshLayout realigns the pager with it. Pages are found by a tag equal to their
 * list index, so currentPlayingSongIndex must match the service's index for progress and duration
 * updates to reach a page. A song requested before the connection exists waits in pendingPlaySong,
 * and onServiceConnected plays it.
 */
package com.calmerix.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.calmerix.Globals;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.Playlists;
import com.calmerix.database.User;
import com.calmerix.main.BaseActivity;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.services.CalmerixBehaviourService;
import com.calmerix.services.CalmerixMusicService;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for screens that host the sliding player panel. It binds to CalmerixMusicService,
 * receives playback events through mCallback, and mirrors the service playlist as pages in
 * mViewPager.
 */
public abstract class CalmerixPlayerActivity extends BaseActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Built in onCreate with the App Indexing API, connected in onStart and disconnected in
     * onStop; setContent uses it to start and end a listen action for the current song.
     */
    GoogleApiClient mApiClient;
    ViewPager mViewPager;
    SlidingUpPanelLayout mPanel;
    RelativeLayout rlAdapterContainer;
    RelativeLayout rlHandlerExpanded;
    RelativeLayout rlHandlerCollapsed;
    /**
     * Set true in onResume and false in onPause, so it tracks whether the screen is in the
     * foreground.
     */
    boolean isActive = true;
    PlayerAdapter adapter;
    /**
     * Last page index selected in the pager; setupViewPager and onPageSelected keep it equal to
     * currentPlayingSongIndex.
     */
    int previousPosition = 0;
    /**
     * Index of the current song in the service playlist, and the tag of its pager page; -1 means
     * unknown, and then refreshLayout and notifyCurrentSongPosition skip all page updates.
     */
    protected int currentPlayingSongIndex = -1;
    /**
     * The App Indexing action for the song now shown; it is kept so it can be ended before a new
     * one starts and again in onStop.
     */
    Action listenAction;


    /**
     * Service Stuff
     */
    protected ICalmerixMusicService mpInterface;
    /**
     * Last song the service reported, through notifyCurrentPlayingSong or at connection time;
     * setupViewPager and refreshLayout look up its index in the service playlist.
     */
    protected SongData currentPlayingSong;
    /**
     * Raw playback state read from the service; the code treats 3
     * (PlaybackStateCompat.STATE_PLAYING, the value isPlayingMusic tests) as playing, and 2 or 0
     * as resumable.
     */
    public int currentPlayingState;
    /**
     * Holds the first song passed to openPlayer while mpInterface is null; onServiceConnected
     * plays it as a one-song list and then clears it.
     */
    public SongData pendingPlaySong;
    /**
     * Filled from CalmerixApplication.getCurrentUser when a request with code 999 returns
     * RESULT_OK.
     */
    User me;

    /**
     * Reads the song from the service without checking mpInterface, so it expects a bound service;
     * getCurrrentPlayingSong is the guarded variant that returns null while unbound.
     */
    public SongData getCurrentPlayingSong() {
        try {
            return mpInterface.getCurrentPlayingSong();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * The player controls the song lists of the hosted fragments call. Each hands the call to the
     * service; while it is unbound (mpInterface null) or on a remote error the call is dropped.
     */
    public SongData getCurrrentPlayingSong() {
        return mpInterface == null ? null : getCurrentPlayingSong();
    }

    public boolean isPlayingMusic() {
        try {
            // The null check comes first, so an unbound service reads as not playing instead of
            // throwing.
            return mpInterface != null && mpInterface.getCurrentPlayingState() == PlaybackStateCompat.STATE_PLAYING;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void pauseMusic() {
        try {
            if (mpInterface != null)
                mpInterface.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A null song: the service resumes the one it holds. */
    public void resumeMusic() {
        try {
            if (mpInterface != null)
                mpInterface.resume(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearPlaylist() {
        try {
            if (mpInterface != null)
                mpInterface.clearPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Replaces the service's list; playSongPosition then indexes into it. */
    public void loadSongsToService(List<SongData> songs) {
        try {
            if (mpInterface != null)
                mpInterface.addSongs(songs, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playSongPosition(int position) {
        try {
            if (mpInterface != null)
                mpInterface.playFile(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Queues the song at the end of the service's list. */
    public void addSongToService(SongData song) {
        try {
            if (mpInterface != null)
                mpInterface.addSongToPlaylist(song);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event sink the service calls back into, registered in onServiceConnected and unregistered in
     * releaseService. Only resume, pause, stop, notifyCurrentPlayingSong and
     * notifyCurrentSongPosition have bodies; the query methods return fixed 0 or null, because
     * queries are answered by mpInterface. The calls may arrive on a thread other than the main
     * one, so every view change is posted.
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
        public void playFile(int position) throws RemoteException {

        }

        @Override
        public void resume(SongData song) throws RemoteException {
            TLog.d(this, "Resuming this: " + (song == null ? "esta null :(" : song.getTitle()));
            // The state is read again from the service, not assumed, so onPlayClick and
            // refreshLayout later branch on the state the service reports.
            currentPlayingState = mpInterface.getCurrentPlayingState();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // While playing, the controller overlay is hidden on every pager child, and
                    // the play buttons are shown as selected.
                    for (int i = 0; i < mViewPager.getChildCount(); i++) {
                        mViewPager.getChildAt(i).findViewById(R.id.rlControllerContainer).setVisibility(View.GONE);
                    }
                    setPlaySelected(true);
                }

            });

        }

        @Override
        public void pause() throws RemoteException {
            // This mirrors resume: the controller overlay is shown on every page and the play
            // buttons are deselected, which matches what onPlayClick does before it asks the
            // service to pause.
            currentPlayingState = mpInterface.getCurrentPlayingState();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < mViewPager.getChildCount(); i++) {
                        mViewPager.getChildAt(i).findViewById(R.id.rlControllerContainer).setVisibility(View.VISIBLE);
                    }
                    setPlaySelected(false);
                }

            });
        }

        @Override
        public void stop() throws RemoteException {
            TLog.d(this, "This is stopping!");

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
        public void setParams(Map mParams) throws RemoteException {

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
        public void notifyCurrentPlayingSong(SongData song) throws RemoteException {
            // The index comes from the service's own list, so it matches the page tags the pager
            // uses; if the song isn't in that list, indexOf gives -1 and page updates stop until
            // the index is known again.
            currentPlayingSong = song;
            currentPlayingSongIndex = mpInterface.getCurrentPlaylist().indexOf(currentPlayingSong);

            TLog.d(CalmerixPlayerActivity.class, "Notify Current playing Song!!: " + currentPlayingState + " - Name: " + currentPlayingSong.getTitle());

            currentPlayingState = mpInterface.getCurrentPlayingState();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshLayout();
                    // A panel height of 0 means the panel has not been shown yet. The first
                    // reported song gives it a 50 dp handle, and 750 ms later the panel opens
                    // fully, so the panel expands on its own only that first time.
                    int height = mPanel.getPanelHeight();
                    TLog.d(CalmerixPlayerActivity.this, "Height is: " + height);

                    if (height == 0) {
                        mPanel.setPanelHeight(Utils.convertDpToPixel(50, CalmerixPlayerActivity.this));

                        mPanel.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mPanel.setPanelState(PanelState.EXPANDED);
                            }

                        }, 750);
                    }
                }

            });

        }

        @Override
        public void notifyCurrentSongPosition(final int songPosition) throws RemoteException {
            // No progress can be shown until notifyCurrentPlayingSong or a page selection has set
            // a real index.
            if (currentPlayingSongIndex == -1) {
                TLog.d(CalmerixPlayerActivity.this, "currentPlayinsg Song Index is " + currentPlayingSongIndex + ". On Notify Current Song Position");
            } else {
                // mViewPager.post runs the update on the main thread once the pager has processed
                // pending layout. The catch covers the case where the page with that tag is not
                // currently instantiated, because offscreen pages past the limit are removed.
                mViewPager.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ((SeekBar) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.player_music_progress)).setProgress(songPosition);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                    }

                });
            }
        }

        @Override
        public void notifyBufferStart(SongData song) throws RemoteException {

        }

        @Override
        public void notifyBufferEnd(SongData song) throws RemoteException {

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

    };

    /**
     * The connection handles the bind result: it registers the callback, plays any pending song,
     * reads the state, and builds or refreshes the pager and panel to match the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            TLog.d(CalmerixPlayerActivity.class, "CONNECTED TO SERVICE!!");
            mpInterface = ICalmerixMusicService.Stub.asInterface(service);
            try {
                // The callback is registered before pendingPlaySong is played, so the
                // notifyCurrentPlayingSong for that song reaches this screen.
                mpInterface.registerCallBack(mCallback);
                if (pendingPlaySong != null) {
                    TLog.d("PlayerActivity", "PEnding Play song is not null. it has something");
                    ArrayList<SongData> songs = new ArrayList<SongData>();
                    songs.add(pendingPlaySong);
                    // The pending song replaces the service list (clear is true), so index 0 is
                    // that song.
                    mpInterface.addSongs(songs, true);
                    mpInterface.playFile(0);
                    pendingPlaySong = null;
                }

                currentPlayingState = mpInterface.getCurrentPlayingState();
                TLog.d(CalmerixPlayerActivity.this, "Connected. Play state is: " + currentPlayingState);
                // A state other than 0 means the service already holds a song, so the pager is
                // built from its playlist and the collapsed handle is given its 50 dp height at
                // once.
                if (currentPlayingState != 0) {
                    currentPlayingSong = mpInterface.getCurrentPlayingSong();
                    currentPlayingSongIndex = mpInterface.getCurrentPlaylist().indexOf(currentPlayingSong);
                    setupViewPager();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TLog.d(CalmerixPlayerActivity.this, "Setting panel height!");
                            mPanel.setPanelHeight(Utils.convertDpToPixel(50, CalmerixPlayerActivity.this));
                        }

                    });

                    if (currentPlayingSong != null) {
                        refreshLayout();
                    }
                }
                // In states 0, 1 and 2 nothing is playing, so the controller overlay is shown and
                // the play buttons are deselected. State 3 leaves both as refreshLayout set them.
                if (currentPlayingState == 1 || currentPlayingState == 0
                        || currentPlayingState == 2) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                                mViewPager.getChildAt(i).findViewById(R.id.rlControllerContainer).setVisibility(View.VISIBLE);
                            }
                            setPlaySelected(false);
                        }

                    });
                }

                // When the state was 0, no adapter was created above, so the pager is still built
                // here, from whatever list the service holds.
                if (adapter == null) {
                    TLog.d(CalmerixPlayerActivity.this, "Setting up view pager coz of adapter");
                    setupViewPager();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("Calmerix Error",
                        "onServiceConnected: " + ex.getMessage());
            }

            Log.d("Calmerix", "onServiceConnected: " + className.getClassName());
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the interface makes the guarded commands no-ops and makes openPlayer queue
            // the next song in pendingPlaySong.
            mpInterface = null;
            Log.e("Calmerix Error",
                    "onServiceDisconnected: " + className.getClassName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bind uses flag 0, which does not create the service, so startService is what brings
        // it up; onServiceConnected then fires once the service exists.
        Intent i = new Intent(this, CalmerixMusicService.class);
        bindService(i, mConnection, 0);
        startService(i);

        mApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        rlAdapterContainer = (RelativeLayout) findViewById(R.id.rlAdapterContainer);
        mPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        TLog.d(this, "Gonna Initing The view");
        // The layout must already be set by the subclass before super.onCreate returns, since the
        // view lookups above and initView need mPanel and mViewPager.
        initView();
    }

    public void initView() {
        // Crossfades the two handle layouts of the current page while the panel moves, and snaps
        // every page's handles when the panel settles.
        mPanel.setPanelSlideListener(new PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The handle references are filled lazily. On the first slide with them unset,
                // setHandlers fetches them from the current page, and the fade starts on the next
                // slide event.
                if (rlHandlerCollapsed != null) {
                    // fading animation
                    if (slideOffset > 0.5f) {
                        rlHandlerExpanded.setVisibility(View.VISIBLE);
                        rlHandlerExpanded.setAlpha((slideOffset - 0.5f) * 2);
                        rlHandlerCollapsed.setVisibility(View.INVISIBLE);
                    } else {
                        rlHandlerCollapsed.setVisibility(View.VISIBLE);
                        rlHandlerCollapsed.setAlpha(1 - (slideOffset * 2));
                        rlHandlerExpanded.setVisibility(View.INVISIBLE);
                    }
                } else {
                    TLog.d(CalmerixPlayerActivity.this, "rlHandler is null :/");
                    setHandlers();

                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                // FADING HANDLER
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    mViewPager.getChildAt(i).findViewById(R.id.rlCollapsedPlayerHandler).setAlpha(0f);
                    mViewPager.getChildAt(i).findViewById(R.id.rlExpandedPlayerHandler).setAlpha(1f);
                }

            }

            @Override
            public void onPanelCollapsed(View panel) {
                // FADING HANDLER
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    mViewPager.getChildAt(i).findViewById(R.id.rlCollapsedPlayerHandler).setAlpha(1f);
                    mViewPager.getChildAt(i).findViewById(R.id.rlExpandedPlayerHandler).setAlpha(0f);
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    /**
     * Points rlHandlerExpanded and rlHandlerCollapsed at the page tagged with
     * currentPlayingSongIndex. When that page doesn't exist yet, the old references are kept.
     */
    public void setHandlers() {
        if (mViewPager.findViewWithTag(currentPlayingSongIndex) != null) {
            rlHandlerExpanded = (RelativeLayout) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.rlExpandedPlayerHandler);
            rlHandlerCollapsed = (RelativeLayout) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.rlCollapsedPlayerHandler);
        }
    }

    /**
     * Builds a new PlayerAdapter over the service playlist and jumps to the current song's page.
     * It then attaches the single page listener that turns swipes into playFile calls.
     */
    public void setupViewPager() {
        TLog.d(this, "View Pager being called!!!");
        try {
            // Three pages on each side of the current one stay alive, so the view loops and tag
            // lookups reach at most seven pages.
            mViewPager.setOffscreenPageLimit(3);
            adapter = new PlayerAdapter(this, mpInterface.getCurrentPlaylist());
            TLog.d(this, "Size is: " + adapter.getCount());
            mViewPager.setAdapter(adapter);
            // If currentPlayingSong is null or missing from the list, indexOf gives -1 and
            // currentPlayingSongIndex becomes -1, which turns off page updates until a page is
            // selected.
            previousPosition = mpInterface.getCurrentPlaylist().indexOf(currentPlayingSong);
            currentPlayingSongIndex = previousPosition;
            mViewPager.setCurrentItem(previousPosition);

            setHandlers();

            // Old listeners are removed first, so repeated calls to setupViewPager leave only one
            // listener and each selection triggers a single playFile.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    TLog.d(CalmerixPlayerActivity.this, "PAge Selected is: " + position);

                    // Every page change, including programmatic setCurrentItem in refreshLayout
                    // and onNextClick, asks the service to play that position, unless it already plays it there.
                    if (mpInterface != null) {
                        try {
                            TLog.d(CalmerixPlayerActivity.this, "Page Selected! " + position + " Playing the file!");
                            // Moving to the page that already holds the playing song does not
                            // restart it. This is the case when refreshLayout aligns the pager
                            // with the song the service reported.
                            if (position != mpInterface.getCurrentPlaylist().indexOf(mpInterface.getCurrentPlayingSong()))
                                mpInterface.playFile(position);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // The index and handles follow the selected page even when the service is
                    // unbound, so tag lookups target the page the user sees.
                    previousPosition = position;
                    currentPlayingSongIndex = position;

                    setHandlers();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (RemoteException e1) {
            TLog.d(this, "Deu barraca!!!");
        }
    }

    /**
     * Ends the previous listen action, then starts one for currentPlayingSong with a web URL and
     * an android-app URI, both built from the app_host string and the artist and song slugs. It
     * dereferences the song and its artist, so both must be set before the call.
     */
    public void setContent() {
        TLog.d(this, "Setting Content. Current song is: " + (currentPlayingSong == null ? "null" : currentPlayingSong.getTitle()));
        if (listenAction != null)
            AppIndex.AppIndexApi.end(mApiClient, listenAction);
        listenAction = Action.newAction("http://schema.org/ListenAction", currentPlayingSong.getTitle() + " - " + currentPlayingSong.getArtist().getName(), Uri.parse("https://" + getString(R.string.app_host) + "/" + currentPlayingSong.getArtist().getSlug() + "/" + currentPlayingSong.getSlug()), Uri.parse("android-app://"
                + getApplicationContext().getPackageName() + "/calmerix/" + getString(R.string.app_host) + "/" + currentPlayingSong.getArtist().getSlug() + "/" + currentPlayingSong.getSlug()));
        AppIndex.AppIndexApi.start(mApiClient, listenAction);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; it leaves the screen only when the panel is not
        // expanded.
        if (mPanel.getPanelState() == PanelState.EXPANDED) {
            mPanel.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TLog.d(this, "onResuming. Binding?");
        isActive = true;

        Intent i = new Intent(this, CalmerixMusicService.class);
        // onResume binds again because onPause unbinds, and the rebind runs onServiceConnected,
        // which registers the callback again and resyncs state and the pager.
        bindService(i, mConnection, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        mApiClient.connect();
    }

    /**
     * This method is called right after you can not see this activity anymore
     */
    @Override
    protected void onStop() {
        // The listen action is only ended when one was started; the client is always disconnected
        // and onStart connects it again.
        if (mApiClient != null && AppIndex.AppIndexApi != null && listenAction != null) {
            AppIndex.AppIndexApi.end(mApiClient, listenAction);
        }
        if (mApiClient != null) {
            mApiClient.disconnect();
        }
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Releasing in onPause means this screen gets no playback events while it is in the
        // background.
        releaseService();
    }

    /**
     * Unregisters the callback and unbinds. An error while unregistering, including a null
     * mpInterface, is only logged so that unbindService still runs.
     */
    private void releaseService() {
        TLog.d(this, "Releasing the service!!");
        try {
            mpInterface.unregisterCallBack(mCallback);
        } catch (Exception ex) {
            Log.e("Calmerix Error",
                    "onServiceDisconnected: " + ex.getMessage());
        }
        unbindService(mConnection);

    }

    /**
     * Replaces the service list with the playlist's first songs and plays from index 0.
     * mpInterface is not checked, so the service must be bound.
     */
    public void openPlayerPlaylist(Playlists pls) {
        try {
            mpInterface.addSongs(pls.getFirstSongs(), true);
            mpInterface.playFile(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openSong(SongData song, boolean clear) {
        List<SongData> songs = new ArrayList<SongData>();
        songs.add(song);

        openPlayer(songs, 0, clear);
    }

    /**
     * Removes every null from the caller's list in place before use. While unbound, only
     * songs.get(0) is kept and pos is ignored, because onServiceConnected plays the pending song
     * at index 0; an empty list there throws IndexOutOfBoundsException.
     */
    public void openPlayer(List<SongData> songs, int pos, boolean clear) {

        while (songs.contains(null)) {
            songs.remove(null);
        }

        if (mpInterface == null) {
            pendingPlaySong = songs.get(0);
        } else {
            try {
                mpInterface.addSongs(songs, clear);
                // An ad-hoc list replaces whatever playlist was loaded, so the global
                // loaded-playlist markers are reset to empty.
                Globals.PLAYLIST_LOADED = "";
                Globals.PLAYLIST_LOADED_ID = "";
                mpInterface.playFile(pos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Brings the pager and the current page up to date with the service, posted to the main
     * thread: it resets the adapter list if it changed, moves to the current song, and fills in
     * the duration, progress maximum, elapsed label and play button state.
     */
    private void refreshLayout() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    try {
                        // The adapter is reset only when the service list differs by equals from
                        // adapter.mItems, so a plain song change just moves the pager and keeps
                        // existing pages.
                        if (!mpInterface.getCurrentPlaylist().equals(adapter.mItems)) {
                            List<SongData> songs = mpInterface.getCurrentPlaylist();
                            adapter.setList(songs);
                            mViewPager.setAdapter(adapter);
                        }

                        // The smooth scroll fires onPageSelected, which finds the service already
                        // at this index and does not call playFile again.
                        mViewPager.setCurrentItem(mpInterface.getCurrentPlaylist().indexOf(currentPlayingSong), true);
                        setHandlers();
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }

                TLog.d(CalmerixPlayerActivity.this, "Refreshing layout. Current Playing Song Index is: " + currentPlayingSongIndex);
                TLog.d(CalmerixPlayerActivity.class, "Song Index is: " + currentPlayingSongIndex);
                // Page fields are only written when the index is known and the tagged page is
                // instantiated; otherwise this part is skipped.
                if (currentPlayingSongIndex > -1) {
                    try {
                        if (mViewPager.findViewWithTag(currentPlayingSongIndex) != null) {
                            ((TextView) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.tvPlayerDuration)).setText(Utils.milliSecondsToTimer(mpInterface.getSongDuration()));
                            ((SeekBar) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.player_music_progress)).setMax(mpInterface.getSongDuration());
                            ((TextView) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.tvPlayerActualDuration)).setText("0:00");
                        }
                    } catch (RemoteException e) {
                        // When the duration can't be read, the page shows elapsed 0:00 and
                        // duration -1, and the progress maximum of 0 keeps the bar at its start.
                        if (mViewPager.findViewWithTag(currentPlayingSongIndex) != null) {
                            ((TextView) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.tvPlayerActualDuration)).setText("0:00");
                            ((TextView) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.tvPlayerDuration)).setText("-1");
                            ((SeekBar) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.player_music_progress)).setMax(0);

                            e.printStackTrace();
                        }
                    }
                    TLog.d(CalmerixPlayerActivity.class, "Setting Play Selected!!!" + (currentPlayingState == 3));
                    // The play buttons are selected only in state 3, so any other state shows them
                    // unselected.
                    setPlaySelected(currentPlayingState == 3);
                }
            }
        });

    }

    /*
     * Floating menu stuff...
     */
    CalmerixFloatingMenu mFloatingMenu;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while true, progress changes go
     * to the service as seeks instead of updating the elapsed label.
     */
    private boolean manualChanging;

    /**
     * Unlike addSongToService, this reports the outcome with a toast: success on a normal return,
     * the generic error on a RemoteException. mpInterface is not checked.
     */
    public void addSongToQueue(SongData song) {
        try {
            mpInterface.addSongToPlaylist(song);
            Toast.makeText(this, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The floating menu's row index picks the action for the current song: 0 queues it, 1 opens
     * PlaylistActivity with request code 10 (or launchLogin when no one is logged in), 2 opens the
     * song's artist, and 3 shows the share dialog and reports the share.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mFloatingMenu.dismiss();
        switch (i) {
            case 0:
                try {
                    mpInterface.addSongToPlaylist(currentPlayingSong);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                if (CalmerixApplication.isLogged()) {
                    Intent mIntent = new Intent(this, PlaylistActivity.class);
                    mIntent.putExtra("playlist:init", 2);
                    mIntent.putExtra("song", currentPlayingSong);
                    startActivityForResult(mIntent, 10);
                } else {
                    launchLogin();
                }
                break;
            case 2:
                Intent intent = new Intent(this, ArtistActivity.class);
                intent.putExtra("artist:slug", currentPlayingSong.getArtist().getSlug());
                startActivity(intent);
                break;
            case 3:
                CalmerixDialog.showShareDialog(this, currentPlayingSong);
                CalmerixBehaviourService.songShared(this, CalmerixApplication.getAccessToken(), currentPlayingSong);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the PlaylistActivity launched from menu row 1, and here it needs no more
        // handling; request 999 reloads the user after a successful return.
        if (requestCode == 10) {
            // BaseActivity (super) already shows the song added dialog for RESULT_OK.
        } else if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                me = CalmerixApplication.getCurrentUser();
            } else if (resultCode == RESULT_CANCELED) {
                TLog.d(this, "Canceled... do nothing");
            }
        }
    }

    /**
     * Selection state, not visibility, distinguishes the play and pause look of both buttons on
     * every instantiated page, so swiped-in neighbours match the current page.
     */
    public void setPlaySelected(boolean selectedPlay) {
        TLog.d(CalmerixPlayerActivity.class, "Child count is: " + mViewPager.getChildCount());
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            mViewPager.getChildAt(i).findViewById(R.id.bPlay).setSelected(selectedPlay);
            mViewPager.getChildAt(i).findViewById(R.id.bPlayPause).setSelected(selectedPlay);
        }
    }

    /**
     * Player Buttons methods.
     */
    public void onNextClick() {
        // The pager clamps the index to its page range, and the page change reaches the service
        // through onPageSelected, which calls playFile for the new position.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        setHandlers();
    }

    public void onPreviousClick() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        setHandlers();
    }

    public void togglePanel() {
        // Only the two settled states toggle; an anchored or hidden panel is left as it is.
        if (mPanel.getPanelState() == PanelState.EXPANDED) {
            mPanel.setPanelState(PanelState.COLLAPSED);
        } else if (mPanel.getPanelState() == PanelState.COLLAPSED) {
            mPanel.setPanelState(PanelState.EXPANDED);

        }
    }

    public boolean isOverlayShown = false;

    /**
     * Acts on the cached state. In 3 it shows the controller overlay, deselects play and pauses;
     * in 2 or 0 it hides the overlay, selects play and resumes the held song. Any other state
     * changes nothing except the cached state read at the end.
     */
    public void onPlayClick() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            if (currentPlayingState == 3) {
                mViewPager.getChildAt(i).findViewById(R.id.rlControllerContainer).setVisibility(View.VISIBLE);
            } else if (currentPlayingState == 2 || currentPlayingState == 0) {
                mViewPager.getChildAt(i).findViewById(R.id.rlControllerContainer).setVisibility(View.GONE);
            }
        }
        if (currentPlayingState == 3) {
            isOverlayShown = true;
            setPlaySelected(false);
            try {
                mpInterface.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (currentPlayingState == 2
                || currentPlayingState == 0) {
            isOverlayShown = false;
            setPlaySelected(true);
            try {
                mpInterface.resume(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        try {
            // The state is read back after the command, so the next click branches on the
            // service's answer; a failed read keeps the old value.
            currentPlayingState = mpInterface.getCurrentPlayingState();
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the thumb is held, each change seeks the service to that progress in the same unit
        // the bar maximum uses, the song duration from getSongDuration.
        if (manualChanging) {
            if (mpInterface != null) {
                try {
                    mpInterface.seekTo(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ((TextView) mViewPager.findViewWithTag(currentPlayingSongIndex).findViewById(R.id.tvPlayerActualDuration)).setText(Utils.milliSecondsToTimer(progress));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the start of a user drag, so onProgressChanged turns the following changes into
        // seeks.
        manualChanging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        manualChanging = false;
    };
}
