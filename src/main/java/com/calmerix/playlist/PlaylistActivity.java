/*
 * Hosts one of two playlist screens, ShowPlaylistFragment or AddToPlaylistFragment, chosen by the
 * PLAYLIST_FRAGMENT_INIT intent extra. It creates the PlaylistApi the fragments call and holds the
 * action bar menu they set. Its create-playlist item posts a new playlist containing the intent's
 * song, then finishes with RESULT_OK and the new name. From onResume to onPause it binds the music
 * service and registers a callback, whose play and buffering events it forwards on the UI thread
 * to ShowPlaylistFragment. The player control methods call through the same binding and do nothing
 * while it is absent.
 */
package com.calmerix.playlist;

import android.app.Activity;
import android.app.Dialog;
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
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.Playlist;
import com.calmerix.main.BaseActivity;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.PlaylistApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.services.CalmerixMusicService;
import com.calmerix.tools.CalmerixDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistActivity extends BaseActivity {

    /**
     * Intent extra key whose int value selects the starting fragment.
     */
    public static final String PLAYLIST_FRAGMENT_INIT = "playlist:init";
    public static final int FRAGMENT_SHOW = 1;
    public static final int FRAGMENT_ADD = 2;

    public static final int CODE_ADD_PLAYLIST = 10;
    public static final int CODE_EDIT_PLAYLIST = 11;

    /**
     * Set in onCreate; the fragments call it through their activity reference.
     */
    PlaylistApi api;
    /**
     * The fragment last opened, set before its transaction commits. Menu actions and service
     * events check its type before acting on it.
     */
    private Fragment currentFragment;
    /**
     * Menu resource set by the current fragment; 0 means no menu items.
     */
    private int currentMenu = 0;

    /** The playlist ShowPlaylistFragment loaded; null before it arrives or after a failed load. */
    Playlist mPlaylist;
    /** The music service, bound while the screen is in front (null otherwise). */
    private ICalmerixMusicService mpInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_playlist);
        // The base layout's toolbar is the action bar that shows the fragments' menus.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Created before setContent, so the fragments opened from it find api ready.
        api = ApiManager.getInstance(this).retro.create(PlaylistApi.class);

        setContent();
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

    private void setContent() {
        Bundle bundle = new Bundle();

        // FRAGMENT_SHOW and FRAGMENT_ADD are handled. Any other value, or a missing extra, leaves
        // the container empty.
        switch (getIntent().getIntExtra(PLAYLIST_FRAGMENT_INIT, 0)) {
            case FRAGMENT_SHOW:
                // ShowPlaylistFragment reads the playlist, user_id and title extras itself.
                openFragment(FRAGMENT_SHOW, false, null);
                break;
            case FRAGMENT_ADD:
                // The song extra is copied into the fragment's arguments.
                bundle.putInt("song", getIntent().getIntExtra("song", 0));
                // 26 is the id openFragment maps to AddToPlaylistFragment. FRAGMENT_ADD (2)
                // matches none of its cases and would leave the fragment null.
                openFragment(26, false, bundle);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back first pops a fragment transaction. The initial fragment is added without the back
        // stack, so when nothing has been pushed, Back leaves the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Accepts only FRAGMENT_SHOW and 26; any other id leaves fragment null, and the calls below
     * then throw. The arguments bundle may be null.
     */
    public void openFragment(int fragmentToOpen, boolean addToBackStack, Bundle b) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        switch (fragmentToOpen) {
            case FRAGMENT_SHOW:
                fragment = new ShowPlaylistFragment();
                break;
            // identifier of the add-to-playlist screen
            case 26:
                fragment = new AddToPlaylistFragment();
                break;
        }
        if(b != null) fragment.setArguments(b);
        currentFragment = fragment;
        // Replaces the container's fragment, tagged with its class name. With addToBackStack set,
        // Back can undo the transaction.
        transaction.replace(R.id.playlist_activity_container, fragment, fragment.getClass().getName());
        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().toString());
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each invalidation, so changing currentMenu drops the
        // previous items.
        menu.clear();
        if (currentMenu != 0)
            getMenuInflater().inflate(currentMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_playlist_add: {
                // The intent's song (0 when absent) goes into the new playlist as a one-element
                // JSON array, for example [42].
                int song_id = getIntent().getIntExtra("song", 0);
                final JSONArray jarray = new JSONArray();
                jarray.put(song_id);

                Dialog playlistDialog = CalmerixDialog.showNewPlaylistDialog(this, new CalmerixDialog.CalmerixDialogCallback() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        String playlistName = ((EditText) dialog.findViewById(R.id.etPlaylistName)).getText().toString();

                        // The add-to-playlist screen's spinner covers the list while the request
                        // runs.
                        if (currentFragment instanceof AddToPlaylistFragment)
                            ((AddToPlaylistFragment) currentFragment).showLoadingView();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("songs", jarray.toString());
                        params.put("name", playlistName);
                        params.put("lang", getString(R.string.lang));

                        api.createPlaylist(params).enqueue(new Callback<DataEntity<Playlist>>() {
                            @Override
                            public void onResponse(Call<DataEntity<Playlist>> call, Response<DataEntity<Playlist>> response) {
                                Log.d("Calmerix", "Criou Playlist!!");
                                // A refused request (e.g. a missing name) has no body: it fails as below.
                                if (response.body() == null) {
                                    // onFailure is reused with a null throwable, which shows a
                                    // toast and hides the add screen's spinner.
                                    onFailure(call, null);
                                    return;
                                }

                                Playlist pl = response.body().getData();
                                Intent output = new Intent();
                                output.putExtra("playlist_name", pl.getName());
                                // The result carries the new playlist's name under the same
                                // "playlist_name" key AddToPlaylistFragment uses, so the caller
                                // handles both paths alike.
                                setResult(Activity.RESULT_OK, output);
                                finish();
                            }

                            @Override
                            public void onFailure(Call<DataEntity<Playlist>> call, Throwable t) {
                                Toast.makeText(PlaylistActivity.this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                                if (currentFragment instanceof AddToPlaylistFragment)
                                    ((AddToPlaylistFragment) currentFragment).hideLoadingView();
                            }
                        });

                        if (currentFragment instanceof AddToPlaylistFragment)
                            ((AddToPlaylistFragment) currentFragment).showLoadingView();
                        // The dialog closes as soon as the request is queued, without waiting for
                        // the answer.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                playlistDialog.show();
            }
                break;
        }
        // Every item, handled or not, still goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarMenuResource(int menuResource) {
        // invalidateOptionsMenu leads to onCreateOptionsMenu, which inflates the new resource.
        currentMenu = menuResource;
        invalidateOptionsMenu();
    }

    public void setActionBarTitleText(String title) {
        setActionBarTitle(title);
    }

    /**
     * Called with the loaded playlist's follow state. The playlist menus of this version hold no
     * follow item (following is in the playlist popup), so there is nothing to change.
     */
    public void updateFollowMenu(boolean following) {
    }

    /*
     * The music service, for ShowPlaylistFragment's rows: bound while the screen is in front; its
     * events mark the playing and the buffering row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // startService keeps the service running after this activity unbinds, and BIND_AUTO_CREATE
        // creates it if needed. Each bind in onResume is paired with the unbind in onPause.
        Intent service = new Intent(this, CalmerixMusicService.class);
        startService(service);
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is unregistered before unbinding so the service stops calling into a paused
        // screen; a remote error is only logged.
        try {
            if (mpInterface != null)
                mpInterface.unregisterCallBack(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(mConnection);
        // While mpInterface is null, the player controls below return defaults or do nothing until
        // the next bind.
        mpInterface = null;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the binder into a callable service interface, and the callback is
            // registered again on each connect.
            mpInterface = ICalmerixMusicService.Stub.asInterface(service);
            try {
                mpInterface.registerCallBack(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection is lost, so the controls stop calling it.
            mpInterface = null;
        }
    };

    /**
     * Event codes used only by onShown.
     */
    private static final int BUFFER_START = 0, BUFFER_END = 1, PLAYING = 2;

    /**
     * Hands a service event to the shown playlist's rows on the UI thread (the service calls from
     * its own): a buffering row, or the playing song (null: none plays), which ends the buffering.
     */
    private void onShown(final int event, final SongData song) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events are dropped unless a ShowPlaylistFragment is current and has its view.
                if (!(currentFragment instanceof ShowPlaylistFragment) || currentFragment.getView() == null)
                    return;
                ShowPlaylistFragment fragment = (ShowPlaylistFragment) currentFragment;
                if (event == BUFFER_START) {
                    fragment.notifyBufferStart(song);
                    return;
                }
                // PLAYING marks the song as selected and then, like BUFFER_END, ends the buffering
                // display. For example, pause() sends PLAYING with null, which clears the
                // selection and ends buffering.
                if (event == PLAYING)
                    fragment.setSelectedSong(song);
                fragment.notifyBufferEnd();
            }
        });
    }

    /** Registered with the service: only the play state and buffering events act. */
    private final ICalmerixMusicService mCallback = new ICalmerixMusicService.Stub() {
        // Only the play-state and buffering methods act. The rest are empty, and the getters
        // return zero, null or this process's id.
        public void registerCallBack(ICalmerixMusicService cb) { }
        public void unregisterCallBack(ICalmerixMusicService cb) { }
        public void clearPlaylist() { }
        public void playFile(int position) { }
        public void resume(SongData song) { onShown(PLAYING, song); }
        public void pause() { onShown(PLAYING, null); }
        public void stop() { onShown(PLAYING, null); }
        public void skip() { }
        public void previous() { }
        public void seekTo(int mSec) { }
        public void addSongToPlaylist(SongData song) { }
        public void addSongs(List<SongData> songs, boolean clear) { }
        public void setParams(Map params) { }
        public int getCurrentPlayingState() { return 0; }
        public SongData getCurrentPlayingSong() { return null; }
        public int getSongDuration() { return 0; }
        public int getCurrentSongPosition() { return 0; }
        public int getPid() { return android.os.Process.myPid(); }
        public List<SongData> getCurrentPlaylist() { return null; }
        public void notifyCurrentSongPosition(int posInMillis) { }
        public void notifyCurrentPlayingSong(SongData song) { onShown(PLAYING, song); }
        public void notifyBufferStart(SongData song) { onShown(BUFFER_START, song); }
        public void notifyBufferEnd(SongData song) { onShown(BUFFER_END, song); }
        public void notifyCurrentSongProgress(SongData song, int secondsFromStart) { }
    };

    /*
     * The player controls ShowPlaylistFragment calls. Each hands the call to the service; while it
     * is unbound or on a remote error the call is dropped.
     */
    public SongData getCurrentPlayingSong() {
        try {
            return mpInterface == null ? null : mpInterface.getCurrentPlayingSong();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isPlayingMusic() {
        try {
            // Counts as playing only when the service is bound and reports
            // PlaybackStateCompat.STATE_PLAYING. An unbound service or a remote error gives false.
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

    public void resumeMusic() {
        try {
            if (mpInterface != null)
                mpInterface.resume(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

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

    public void addSongToService(SongData song) {
        try {
            if (mpInterface != null)
                mpInterface.addSongToPlaylist(song);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
