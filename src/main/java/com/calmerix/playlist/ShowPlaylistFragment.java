/*
 * Shows one playlist's songs, fetched from the web service, and lets the user play, queue and
 * remove them, and reorder them when they own the playlist. The host must be a PlaylistActivity.
 * initView, run from onCreateView, lays a loading view and an error layout over the list and
 * starts the request. getPlaylistCallback stores the playlist on the activity, fills the header
 * counts and calls setContent, which builds the adapter and chooses owner-only drag support. Row
 * actions arrive through mCallback. Removals change mSongs at once and fall back to the
 * mSongsOriginal snapshot if the server call fails.
 */
package com.calmerix.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.calmerix.dslv.DragSortListView;
import com.calmerix.player.PlayerActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.Calendar;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class ShowPlaylistFragment extends Fragment
{
    // The adaper for the playlist
    private PlaylistSongsAdapter mAdapter;
    /**
     * Wraps mAdapter so rows swing in from the bottom; this wrapper, not mAdapter, is what the
     * list view is given.
     */
    private AnimationAdapter animAdapter;

    // The activity
    private PlaylistActivity mActivity;

    /**
     * Root of the inflated layout; the loading and error views are added to it as extra children,
     * after the list, so they sit above it.
     */
    private RelativeLayout mRootView;
    private DragSortListView lvSongs;
    private View mLoadingView;
    private View errorLayout;
    /**
     * Header labels filled from the playlist's value, plays, followers and duration once the
     * request succeeds.
     */
    TextView tvValue, tvPlays, tvDuration, tvFollowers;
    /**
     * Working song list, handed to the adapter as the same instance, so editing it and calling
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<SongData> mSongs;
    /**
     * Copy of mSongs taken after loading and after each confirmed removal; songNotRemoved restores
     * mSongs from it.
     */
    private ArrayList<SongData> mSongsOriginal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Root is inflated without attaching because the fragment manager adds the returned view
        // to the container itself.
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_playlist_songs, container, false);
        // initView needs mActivity, which onAttach has already set, since attach comes before
        // onCreateView.
        initView(mRootView);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Shows the title passed in the intent until the fetched playlist's name replaces it in
        // getPlaylistCallback.
        if (mActivity.getIntent().getStringExtra("title") != null)
        {
            mActivity.setActionBarTitleText(mActivity.getIntent().getStringExtra("title"));
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by a PlaylistActivity; any other
        // activity throws ClassCastException here.
        mActivity = (PlaylistActivity) activity;

        if (mActivity != null)
        {
            // While the fragment is attached, the back toolbar shows and the navigation drawer is
            // locked; onDetach undoes both.
            mActivity.showBackToolBar();
            mActivity.lockNavigationDrawer();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (mActivity != null)
        {
            mActivity.hideBackToolBar();
            mActivity.unlockNavigationDrawer();
        }
        // Cleared so web-service callbacks that arrive after detach see null and skip their UI
        // work.
        mActivity = null;
    }

    private void initView(View v)
    {
        lvSongs = (DragSortListView) v.findViewById(R.id.lvSongs);

        tvFollowers = (TextView) v.findViewById(R.id.tvFollowers);
        tvPlays = (TextView) v.findViewById(R.id.tvPlays);
        tvValue = (TextView) v.findViewById(R.id.tvValue);
        tvDuration = (TextView) v.findViewById(R.id.tvDuration);

        // Both overlays are inflated against mRootView for layout params but without attaching,
        // then added by hand so their order above the list is fixed.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.black_loading, mRootView, false);

        mRootView.addView(mLoadingView);

        // The error layout starts with the no-internet image and texts; showErrorScreen overwrites
        // all three for other errors.
        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.error_net);
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(getString(R.string.error_internet_title));
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.error_internet_message));
        errorLayout.setVisibility(View.GONE);

        mRootView.addView(errorLayout);

        // The request runs only when the connectivity check passes; otherwise the no-internet
        // screen set up above fades in.
        if (TPNetworkUtils.checkInternetConnectionToast(mActivity, false, ""))
        {
            // Loading overlay stays up until getPlaylistCallback hides it on success or failure.
            showLoadingView();
            // Playlist id comes from the intent's playlist extra; fields, image densities and
            // language tune the response, and the result goes to getPlaylistCallback.
            AppWebServiceRequester.startRequest
            (
                mActivity,
                72,
                1,
                getPlaylistCallback,
                null,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("playlist_id", getActivity().getIntent().getStringExtra("playlist")),
                new Pair<String, String>("fields", "biography,links,images,artist,market,am_i_following,followers,html5url,location,in_market,is_invested"),
                new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
                new Pair<String, String>("lang", getString(R.string.lang))
            );
        }
        else
        {
            hideLoadingView();

            errorLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
        }
    }

    private void setContent()
    {
        // mSongs is null if setContent runs before any successful load, so an empty list stands in
        // to make the size check below work.
        if (mSongs == null)
            mSongs = new ArrayList<SongData>();

        // An empty list shows an empty-state screen only when a user_id extra is present, with
        // owner wording if that id and the playlist's owner both match the current user. With no
        // user_id extra, nothing is shown.
        if (mSongs.size() == 0)
        {
            if (mActivity.getIntent().getStringExtra("user_id") != null)
            {
                if (mActivity.getIntent().getStringExtra("user_id").compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0 && mActivity.mPlaylist.getUserId().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0)
                    showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_me_playlist_empty_songs_title), getString(R.string.error_me_playlist_empty_songs_message));
                else
                    showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_playlist_empty_songs_title), getString(R.string.error_playlist_empty_songs_message));
            }
        }
        else
        {
            hideErrorScreen();

            // menuType 2 is passed to the adapter only when the intent's user_id and the playlist
            // owner both match the current user; otherwise it stays 1.
            int menuType = 1;
            if (mActivity.getIntent().getStringExtra("user_id") != null && mActivity.getIntent().getStringExtra("user_id").compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0 && mActivity.mPlaylist.getUserId().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0)
                menuType = 2;

            mAdapter = new PlaylistSongsAdapter(mActivity, R.layout.playlist_song_item, mSongs, mCallback, menuType);
            animAdapter = new SwingBottomInAnimationAdapter(mAdapter);
            // The animation wrapper must know its list view before it can run the appearance
            // animations.
            animAdapter.setAbsListView(lvSongs);

            lvSongs.setAdapter(animAdapter);
            // The image service's shared scroll listener is attached to the list.
            lvSongs.setOnScrollListener(TPImageService.listener);

            if (mActivity.getIntent().getStringExtra("user_id") != null)
            {
                if (mActivity.getIntent().getStringExtra("user_id").compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0 && mActivity.mPlaylist.getUserId().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0)
                {
                    // Reordering is enabled only under the same ownership test that chose menuType
                    // 2; every other path disables dragging.
                    lvSongs.setDragEnabled(true);
                    lvSongs.setDragSortListener(new DragSortListView.DragSortListener()
                    {
                        @Override
                        public void drag(int from, int to)
                        {
                            return;
                        }

                        @Override
                        public void drop(int from, int to)
                        {
                            // Example: with [A,B,C,D,E], drop(1, 3) moves B, records D (the song
                            // at the target before the move) as the old id, and gives [A,C,D,B,E].
                            SongData moved = mSongs.get(from);
                            int newSongId = moved.getId();
                            // Must be read before the list is changed, because after the move
                            // position 'to' holds the moved song itself.
                            int oldSongId = mSongs.get(to).getId();
                            mSongs.remove(from);
                            mSongs.add(to, moved);

                            // The local order changes at once; the server request follows and its
                            // callback ignores the result, so the list is not rolled back if the
                            // request fails.
                            mAdapter.notifyDataSetChanged();

                            AppWebServiceRequester.startRequest
                            (
                                mActivity,
                                80,
                                2,
                                new AppWebServiceCallback()
                                {
                                    @Override
                                    public <T> void onSucess(Object response, Object tag)
                                    {
                                        return;
                                    }

                                    @Override
                                    public void onFailure(int failCode, String message, Object tag)
                                    {
                                        return;
                                    }

                                    @Override
                                    public void onProgress(float percentage, Object tag)
                                    {
                                        return;
                                    }
                                },
                                null,
                                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                                new Pair<String, String>("playlist_id", mActivity.mPlaylist.getId()),
                                new Pair<String, String>("songIdNew", "" + newSongId),
                                new Pair<String, String>("songIdOld", "" + oldSongId),
                                new Pair<String, String>("lang", mActivity.getString(R.string.lang))
                            );
                        }

                        @Override
                        public void remove(int which)
                        {
                            // Removal by swipe is only logged here; removals go through
                            // removeSongFromPlaylist instead.
                            TLog.d(this, "Remove: " + which);
                        }
                    });
                }
                else
                {
                    lvSongs.setDragEnabled(false);
                }
            }
            else
            {
                lvSongs.setDragEnabled(false);
            }
        }
    }

    /**
     * Handles the playlist request. The response is an Object array whose first element is the
     * Playlist.
     */
    private AppWebServiceCallback getPlaylistCallback = new AppWebServiceCallback()
    {
        @SuppressWarnings("unchecked")
        @Override
        public <T> void onSucess(Object response, Object tag)
        {
            // A null mActivity means the fragment was detached before the reply came, so nothing
            // is touched.
            if (mActivity != null)
            {
                Playlist resposta = (Playlist) ((Object[]) response)[0];
                mActivity.mPlaylist = resposta;
                mSongs = (ArrayList<SongData>) resposta.getSongs();

                // One Calendar is read for every song, so all songs get the same timestamp and are
                // tagged with this playlist's id.
                Calendar cal = Calendar.getInstance();
                for (SongData song : mSongs)
                {
                    song.setLastTimeStamp(cal.getTimeInMillis());
                    song.setPlaylistId(resposta.getId());
                }

                // The first snapshot for rollback; songRemoved refreshes it after each confirmed
                // removal.
                mSongsOriginal = new ArrayList<SongData>();
                mSongsOriginal.addAll(mSongs);

                // The owner gets the editing menu and others get the alternative menu; this test
                // looks only at the owner, not at the intent's user_id.
                if (mActivity.mPlaylist.getUserId().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0)
                    mActivity.setActionBarMenuResource(R.menu.menu_playlist_show);
                else
                    mActivity.setActionBarMenuResource(R.menu.menu_playlist_show_other);

                mActivity.updateFollowMenu(mActivity.mPlaylist.amIFollowing());

                mActivity.setActionBarTitleText(mActivity.mPlaylist.getName());

                // Numbers are joined to an empty string so the String overload of setText is used,
                // not the resource-id overload.
                tvValue.setText("" + resposta.getValue());
                tvPlays.setText("" + resposta.getPlays());
                tvFollowers.setText("" + resposta.getFollowers());
                tvDuration.setText(resposta.getDuration());

                // The adapter is built before the loading overlay is hidden, so the list is never
                // shown empty between the two steps.
                setContent();
                hideLoadingView();
            }
        }

        @Override
        public void onFailure(int failCode, String message, Object tag)
        {
            if (mActivity != null)
            {
                // Clearing the activity's playlist makes later checks such as setSelectedSong
                // treat it as not loaded.
                mActivity.mPlaylist = null;
                Log.e("Calmerix Error", message);

                // The empty title makes showErrorScreen hide the title view, so only the generic
                // message shows.
                showErrorScreen(R.drawable.error_image, "", getString(R.string.error_generic));

                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag)
        {
        }
    };

    public void showLoadingView()
    {
        // The rotation animation repeats without end and keeps running until the overlay is
        // hidden.
        ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);

        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView()
    {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Receives row actions from PlaylistSongsAdapter, which was given this callback in setContent.
     */
    private IPlaylistSong mCallback = new IPlaylistSong()
    {
        @Override
        public void playButtonClicked(SongData song, int position)
        {
            SongData currentSong = mActivity.getCurrentPlayingSong();

            // Same playlist loaded and same song: play toggles pause and resume. Same playlist but
            // another song: the song plays at its position in the already loaded queue. Otherwise
            // this list is loaded into the service first.
            if (mActivity.mPlaylist != null && mActivity.mPlaylist.getId().equals(Globals.PLAYLIST_LOADED_ID) && currentSong != null && currentSong.getId() == song.getId())
            {
                // Same song, same playlist
                if (mActivity.isPlayingMusic())
                    mActivity.pauseMusic();
                else
                    mActivity.resumeMusic();
            }
            else if (mActivity.mPlaylist != null && mActivity.mPlaylist.getId().equals(Globals.PLAYLIST_LOADED_ID))
            {
                // Same playlist, different song
                TLog.d(this, "mesma playlist, musicas diferentes!!");
                // Shows the buffering spinner on the tapped row before playback starts.
                notifyBufferStart(song);

                // Only play new song
                mActivity.playSongPosition(position);
            }
            else
            {
                // Different playlist
                notifyBufferStart(song);

                // Load the new list and play the song
                mActivity.loadSongsToService(mSongs);
                // Playback is started before the globals are updated, so the globals record this
                // playlist only after loadSongsToService and playSongPosition have run.
                mActivity.playSongPosition(position);

                // These globals mark which playlist the service holds, and the next tap compares
                // against them.
                Globals.PLAYLIST_LOADED = mActivity.mPlaylist.getName();
                Globals.PLAYLIST_LOADED_ID = mActivity.mPlaylist.getId();
            }
        }

        @Override
        public void songCoverClicked(SongData song, int position, ImageView image)
        {
            SongData currentSong = mActivity.getCurrentPlayingSong();

            // Tapping a cover starts the song only if it is not already the current one, then
            // always opens the player.
            if (currentSong == null || currentSong.getId() != song.getId())
            {
                // Different song, play this one!
                // Load the new list and play the song
                mActivity.loadSongsToService(mSongs);
                mActivity.playSongPosition(position);

                Globals.PLAYLIST_LOADED = mActivity.mPlaylist.getName();
                Globals.PLAYLIST_LOADED_ID = mActivity.mPlaylist.getId();
            }

            if (mActivity != null)
            {
                // The tapped cover is the shared element, named album:cover, so it can animate
                // into PlayerActivity.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, image, "album:cover");
                Intent intent = new Intent(mActivity, PlayerActivity.class);
                ActivityCompat.startActivity(mActivity, intent, options.toBundle());
            }
        }

        @Override
        public void addSongToQueue(SongData song)
        {
            // Adds to the service queue without changing which playlist the globals record as
            // loaded.
            mActivity.addSongToService(song);

            Toast.makeText(mActivity, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void removeSongFromPlaylist(final SongData song)
        {
            // The row is removed at once; the server reply then either commits the snapshot or
            // restores it.
            removeSongFromList(song);

            AppWebServiceRequester.startRequest
            (
                mActivity,
                74,
                2,
                new AppWebServiceCallback()
                {
                    @Override
                    public <T> void onSucess(Object response, Object tag)
                    {
                        // RESULT_OK tells the caller that the playlist changed; the null check
                        // covers a reply after detach.
                        if (mActivity != null)
                            mActivity.setResult(Activity.RESULT_OK);
                        songRemoved();
                    }

                    @Override
                    public void onFailure(int failCode, String message, Object tag)
                    {
                        songNotRemoved();
                    }

                    @Override
                    public void onProgress(float percentage, Object tag)
                    {
                    }
                },
                null,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("playlist_id", getActivity().getIntent().getStringExtra("playlist")),
                new Pair<String, String>("song_id", "" + song.getId()),
                new Pair<String, String>("lang", mActivity.getString(R.string.lang))
            );
        }
    };

    /**
     * Only rows currently on screen are updated here; the adapter is also told the song so rows
     * bound later can match.
     */
    public void setSelectedSong(SongData song)
    {
        if (lvSongs != null)
        {
            // Icons change when the song is null, when no playlist is loaded, or when the song
            // belongs to this playlist; a song from another playlist leaves them as they are.
            if (song == null || mActivity.mPlaylist == null || mActivity.mPlaylist.getId().equals(song.getPlaylistId()))
            {
                for (int i = 0; i < lvSongs.getChildCount(); i ++)
                {
                    // Every visible play button is reset to the play icon first, so at most one
                    // row shows pause.
                    ImageView item = (ImageView) lvSongs.getChildAt(i).findViewById(R.id.song_rectangle_item_play_button);

                    if (item != null)
                        item.setImageResource(R.drawable.botao_cover_play);
                }

                if (song != null)
                {
                    // Rows tag their play button with the song id (an Integer), and
                    // findViewWithTag finds it by equals.
                    View item = lvSongs.findViewWithTag(song.getId());
                    if (item != null)
                    {
                        ((ImageView) item).setImageResource(R.drawable.botao_cover_pause);
                        YoYo.with(Techniques.RubberBand).duration(500).playOn(item);
                    }
                }

                if (mAdapter != null)
                    mAdapter.setCurrentPlayingSong(song);
            }
        }
    }

    /**
     * Hides every visible buffering spinner, then shows the one in the row whose play button is
     * tagged with this song's id.
     */
    public void notifyBufferStart(SongData song)
    {
        for (int i = 0; i < lvSongs.getChildCount(); i ++)
        {
            View view = lvSongs.getChildAt(i);
            ProgressBar item = (ProgressBar) view.findViewById(R.id.song_rectangle_item_play_button_loading);

            if (item != null)
                item.setVisibility(View.GONE);
        }

        if (song != null)
        {
            View item = lvSongs.findViewWithTag(song.getId());
            if (item != null)
            {
                // The spinner is a sibling of the tagged play button, so it is looked up through
                // the button's parent.
                ProgressBar loading_button1 = (ProgressBar) ((View) item.getParent()).findViewById(R.id.song_rectangle_item_play_button_loading);
                loading_button1.setVisibility(View.VISIBLE);
            }
        }

        if (mAdapter != null)
            mAdapter.setCurrentBufferSong(song);
    }

    /**
     * Clears all visible spinners and the adapter's buffering song; no song id is needed.
     */
    public void notifyBufferEnd()
    {
        for (int i = 0; i < lvSongs.getChildCount(); i ++)
        {
            ProgressBar item = (ProgressBar) lvSongs.getChildAt(i).findViewById(R.id.song_rectangle_item_play_button_loading);

            if (item != null)
                item.setVisibility(View.GONE);
        }

        if (mAdapter != null)
            mAdapter.setCurrentBufferSong(null);
    }

    public void setSongProgress(SongData song, int progressValue)
    {
        return;
    }

    public void removeSongFromList(SongData song)
    {
        // The index must be read before removal. Example: index 7 with first visible position 5
        // gives child 2.
        int index = mSongs.indexOf(song);

        mSongs.remove(song);

        // A visible row slides out first, and the adapter is notified only when the animation
        // ends, so the row is not rebound while still animating. A row off screen is refreshed at
        // once.
        if (lvSongs.getChildAt(index - lvSongs.getFirstVisiblePosition()) != null)
        {
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    return;
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mAdapter.notifyDataSetChanged();
                    // Removing the last song shows the same empty-state screen, with the same
                    // owner test as in setContent.
                    if (mSongs.size() == 0)
                    {
                        if (mActivity.getIntent().getStringExtra("user_id") != null && mActivity.getIntent().getStringExtra("user_id").compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0 && mActivity.mPlaylist.getUserId().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0)
                            showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_me_playlist_empty_songs_title), getString(R.string.error_me_playlist_empty_songs_message));
                        else
                            showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_playlist_empty_songs_title), getString(R.string.error_playlist_empty_songs_message));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                    return;
                }
            });
            lvSongs.getChildAt(index - lvSongs.getFirstVisiblePosition()).startAnimation(anim);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
            if (mSongs.size() == 0)
            {
                if (mActivity.getIntent().getStringExtra("user_id") != null && mActivity.getIntent().getStringExtra("user_id").compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0 && mActivity.mPlaylist.getUserId().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0)
                    showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_me_playlist_empty_songs_title), getString(R.string.error_me_playlist_empty_songs_message));
                else
                    showErrorScreen(R.drawable.no_content_error_image, getString(R.string.error_playlist_empty_songs_title), getString(R.string.error_playlist_empty_songs_message));
            }
        }
    }

    /**
     * The server confirmed the removal, so the current list becomes the new rollback point.
     */
    public void songRemoved()
    {
        mSongsOriginal.clear();
        mSongsOriginal.addAll(mSongs);
    }

    public void songNotRemoved()
    {
        // A failed removal of the last song had shown the empty-state screen, and restoring the
        // songs must hide it again.
        if (mSongs.size() == 0)
            hideErrorScreen();

        // Clears and refills in place because the adapter holds this same list instance.
        mSongs.clear();
        mSongs.addAll(mSongsOriginal);

        mAdapter.notifyDataSetChanged();
    }

    private void hideErrorScreen()
    {
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorScreen(int resourceId, String errorTitle, String errorMessage)
    {
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(resourceId);

        // An empty or null title or message hides its text view instead of showing it blank, and a
        // later call can show it again.
        if (TextUtils.isEmpty(errorTitle))
        {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        }
        else
        {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
        }

        if (TextUtils.isEmpty(errorMessage))
        {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        }
        else
        {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }

        // Each call replays the fade-in, even if the error layout is already visible.
        errorLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
    }
}
