/*
 * Shows a user's song portfolio in an expandable list, fetches it from the web service, and routes
 * row actions to the hosting ProfileActivity's playback service. setCurrentUser must be called
 * before the view is built, because isSameUser chooses the request, the row layout and the
 * empty-list texts. A fetch goes from loadPortfolioContent or a swipe to refreshPortfolio, then to
 * getPortfolioCallback, then to setContent, which builds the adapter over mSongs. mActivity is set
 * in onAttach and cleared in onDetach, and both callbacks check it so that a reply arriving after
 * detach does nothing. mSongsOriginal keeps a snapshot of the list that musicSold updates and
 * musicNotSold restores.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Song;
import com.calmerix.database.User;
import com.calmerix.player.PlayerActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;

import java.util.ArrayList;
import java.util.Calendar;

import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

/**
 * Fragment holding one portfolio list, its loading view, its error overlay and the playback hooks
 * its rows use.
 */
public class ProfilePortfolioFragment extends Fragment {

    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// CONSTANTS
    ///////////////////////////////////////////////////////////////////////////////////////
    public static final String EXTRA_IMAGE = "PlayerActivity:image";

    
    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// ATTRIBUTES
    ///////////////////////////////////////////////////////////////////////////////////////
    private String PLAYLIST_TAG = "";
    /**
     * Host activity while attached and null after onDetach; the web-service callbacks test it
     * before touching any views.
     */
    private ProfileActivity mActivity;
    private FrameLayout mRootView;

    android.support.v4.widget.SwipeRefreshLayout mSwipe;

    private RelativeLayout mLoadingView;
    private View errorLayout;

    /**
     * Computed by setCurrentUser by comparing ids with the signed-in user; it selects request code
     * 36 or 37, the row layout and which empty-portfolio texts appear.
     */
    private boolean isSameUser;
    private String mTitle;
    private ExpandableLayoutListView mSongsList;
    private ProfilePortfolioAdapter adapter;

    /**
     * The list the adapter is built on, so removals and restores here show up after
     * notifyDataSetChanged; playback positions index into it.
     */
    private ArrayList<SongData> mSongs;
    /**
     * Snapshot taken on each successful fetch; musicNotSold copies it back into mSongs and
     * musicSold replaces it with the current list.
     */
    private ArrayList<SongData> mSongsOriginal;
    private AnimationAdapter animAdapter;

    private User mCurrentUser;

    /**
     * One callback serves both the own-portfolio and other-user requests, so the reply handling
     * below is the same for both.
     */
    private AppWebServiceCallback getPortfolioCallback = new AppWebServiceCallback() {

        @Override
        public <T> void onSucess(Object response, Object tag) {

            if (mActivity != null) {
                // The reply is expected to be an Object array whose first element is a Song
                // wrapper; its data is cast to the song list.
                Song resposta = (Song)((Object[]) response)[0];
                mSongs = (ArrayList<SongData>) resposta.getData();
                mSongsOriginal = new ArrayList<SongData>();
                // The copy is taken before any removal so that musicNotSold can bring back exactly
                // what the server returned.
                mSongsOriginal.addAll(mSongs);
                // The calendar is read once, so every song gets the same timestamp, the moment
                // this reply was handled.
                Calendar cal = Calendar.getInstance();
                for (SongData song : mSongs) {
                    song.setLastTimeStamp(cal.getTimeInMillis());
                }
                // setContent builds the adapter first, then the loading view is hidden and the
                // swipe spinner is stopped, so the list appears already filled.
                setContent();
                hideLoadingView();
                if(mSwipe != null)
                  mSwipe.setRefreshing(false);

            }
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            // Logging runs before the attach check, so a failure is recorded even when the
            // fragment is gone.
            Log.e("Calmerix Error", message);
            if (mActivity != null) {
                if (mSwipe != null)
                    mSwipe.setRefreshing(false);
                // An empty title makes showErrorScreen hide the title row, so only the image and
                // the generic message appear.
                showErrorScreen(R.drawable.error_image, "", getString(R.string.error_generic));
                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {

        }
    };
    /**
     * Passed to every adapter built in setContent; these are the actions a row can trigger.
     */
    private IProfileSong mCallback = new IProfileSong() {

        @Override
        public void playButtonClicked(SongData song, int position) {
            SongData currentSong = mActivity.getCurrrentPlayingSong();
            // Tapping the song that is already current toggles pause and resume. Any other song
            // reloads the whole list into the service and plays by index, so position must match
            // mSongs. For example, tapping row 3 while another song plays loads every song and
            // plays index 3.
            if(currentSong != null && currentSong.getId() == song.getId()){
                if(mActivity.isPlayingMusic())
                    mActivity.pauseMusic();
                else
                    mActivity.resumeMusic();
            }
            else {
                mActivity.loadSongsToService(mSongs);
                // Both globals get this fragment's tag, marking this list as the loaded playlist.
                Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
                Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;
                // The buffering spinner is shown on the tapped row before playback starts;
                // notifyBufferEnd hides it later.
                notifyBufferStart(song);
                mActivity.playSongPosition(position);
            }
        }

        @Override
        public void songCoverClicked(SongData song, int position, ImageView image) {
            SongData currentSong = mActivity.getCurrrentPlayingSong();
            // A cover tap starts the song only when it is not already current, then opens the
            // player in either case.
            if(currentSong == null || currentSong.getId() != song.getId()){
                mActivity.loadSongsToService(mSongs);
                Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
                Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;
                mActivity.playSongPosition(position);
            }
            if (mActivity != null) {
                // The cover image becomes the shared element, so the player screen animates out of
                // the tapped row.
                android.support.v4.app.ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        mActivity,
                        image,
                        EXTRA_IMAGE);

                Intent intent = new Intent(mActivity, PlayerActivity.class);
                ActivityCompat.startActivity(mActivity, intent, options.toBundle());
            }
        }

        @Override
        public void addSongToQueue(SongData song) {
            // Appends one song to the service queue without replacing the loaded playlist.
            mActivity.addSongToService(song);
            Toast.makeText(mActivity, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void removeSongFromWatchList(SongData song) {
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// FRAGMENT METHODS
    ///////////////////////////////////////////////////////////////////////////////////////

    public ProfilePortfolioFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept as a FrameLayout so that initView can stack the error layout over the
        // list.
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_profile_portfolio, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here, not in onCreateView, because it needs mActivity for its inflater and
        // for the first request.
        initView();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// LOCAL METHODS
    ///////////////////////////////////////////////////////////////////////////////////////

    private void initView() {
        // UI Components
        mSongsList = (ExpandableLayoutListView) mRootView.findViewById(R.id.fragment_profile_portfolio_list);
        // Pull-to-refresh calls refreshPortfolio directly, skipping the connectivity check and the
        // full-screen loading view.
        mSwipe = (SwipeRefreshLayout)mRootView.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.calmerix_red);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPortfolio();
            }
        });
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The error layout is inflated once, added to the root and hidden; showErrorScreen later
        // rewrites its image and texts for each case.
        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
        errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));
        errorLayout.setVisibility(View.GONE);

        mRootView.addView(errorLayout);

        mLoadingView = (RelativeLayout) mRootView.findViewById(R.id.profile_portfolio_loading_view);


        // The first load runs when the view is built; later loads come from the swipe or from
        // outside callers.
        loadPortfolioContent();

    }

    /**
     * Offline, it shows the network error without sending a request. Otherwise it empties the
     * current adapter, shows the spinner overlay and fetches again.
     */
    public void loadPortfolioContent(){

        if (mActivity != null) {
            if (!TPNetworkUtils.checkInternetConnectionToast(mActivity, false, "")) {

                hideLoadingView();
                showErrorScreen(R.drawable.error_net, getString(R.string.error_internet_title), getString(R.string.error_internet_message));
            } else {
                if(adapter != null){
                    adapter.clear();
                }
                showLoadingView();
                refreshPortfolio();

            }
        }
    }

    public void refreshPortfolio(){

        String accessToken = CalmerixApplication.getCalmerixCredentials().getAccessToken();
        // A null or empty token is sent as an empty string rather than left out.
        accessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
        if (isSameUser) {
            // Own portfolio uses request code 36 with no user parameter and asks for the
            // investment field as well.
            AppWebServiceRequester.startRequest(mActivity, 36, 1, getPortfolioCallback, null, // params
                    new Pair<String, String>("access_token", accessToken), new Pair<String, String>("fields", "images,market,artist,rankings,stats,am_i_following,level,game_status,investment,html5url,in_market,is_invested"), new Pair<>("lang", getString(R.string.lang)), new Pair<>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi")
            );
        } else {
            // For another user, the id comes from mCurrentUser. When that is null, the activity's
            // current user is used, and if there is none the method returns without sending a
            // request, so no callback runs.
            String userId = "";
            if(mCurrentUser != null)
                userId = mCurrentUser.getUserID();
            userId = TextUtils.isEmpty(userId) ? "" : userId;
            if(mCurrentUser == null){
                mCurrentUser = mActivity.getCurrentUser();
                if(mCurrentUser == null)
                    return;
                else
                    userId = mActivity.getCurrentUser().getUserID();

            }
            // Request code 37 carries the user id and the same field list minus investment.
            AppWebServiceRequester.startRequest(mActivity, 37, 1, getPortfolioCallback, null, // params
                    new Pair<String, String>("access_token", accessToken), new Pair<>("user", userId), new Pair<String, String>("fields", "images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested"), new Pair<>("lang", getString(R.string.lang)), new Pair<>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi")
            );
        }
    }

    private void setContent() {

        if (isSameUser) {
            // The row layout differs between own and other portfolios, and isSameUser is also
            // passed on to the adapter.
            adapter = new ProfilePortfolioAdapter(mActivity, R.layout.portfolio_item_row, mSongs, mCallback, isSameUser);
        } else {
            adapter = new ProfilePortfolioAdapter(mActivity, R.layout.portfolio_item_row_others, mSongs, mCallback, isSameUser);

        }

        // The adapter is wrapped for the swing-in animation, and the animation adapter needs the
        // list set on it before it is attached.
        animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(mSongsList);


        mSongsList.setAdapter(animAdapter);
        // An empty reply still gets an adapter, then the empty-portfolio overlay is shown with
        // wording that depends on whose profile it is.
        if (mSongs.size() == 0) {
            if (isSameUser)
                showErrorScreen(R.drawable.no_content_portfolio, this.getString(R.string.error_me_portfolio_title), this.getString(R.string.error_me_portfolio_message));
            else
                showErrorScreen(R.drawable.no_content_portfolio, this.getString(R.string.error_portfolio_title), this.getString(R.string.error_portfolio_message));
        } else {
            hideErrorScreen();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProfileActivity, or this cast throws.
        mActivity = (ProfileActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes the web-service callbacks skip all work once detached.
        mActivity = null;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Every visible play button is reset to the play icon first. Then the one view tagged with the
     * song's id gets the pause icon and a 500 ms rubber-band bounce. Only on-screen rows are
     * touched here; the adapter is also handed the song.
     */
    public void setSelectedSong(SongData song) {
        for (int i = 0; i < mSongsList.getChildCount(); i++) {
            ImageView item = (ImageView) (mSongsList.getChildAt(i).findViewById(R.id.profile_portfolio_item_play_button));
            if (item != null) {
                item.setImageResource(R.drawable.botao_cover_play);
            }
        }


        if(song != null){
            View item = mSongsList.findViewWithTag(song.getId());
            if(item != null){
                ((ImageView)item).setImageResource(R.drawable.botao_cover_pause);
                YoYo.with(Techniques.RubberBand)
                        .duration(500)
                        .playOn(item);
            }
        }
        if(adapter != null){
            adapter.setCurrentPlayingSong(song);
        }
    }
    /**
     * Hides every visible buffering spinner, then shows the one next to the view tagged with the
     * song's id by looking it up through that view's parent. A null song only clears them.
     */
    public void notifyBufferStart(SongData song){
        for (int i = 0; i < mSongsList.getChildCount(); i++) {
            View view = (mSongsList.getChildAt(i));
            ProgressBar item = (ProgressBar) (view.findViewById(R.id.profile_portfolio_item_play_button_loading));
            if (item != null) {
                item.setVisibility(View.GONE);
            }
        }

        if(song != null){
            View item = mSongsList.findViewWithTag(song.getId());
            if(item != null){
                ProgressBar loading = ((ProgressBar)((View)item.getParent()).findViewById(R.id.profile_portfolio_item_play_button_loading));
                loading.setVisibility(View.VISIBLE);
            }
        }
        if(adapter != null){
            adapter.setCurrentBufferSong(song);
        }
    }
    /**
     * Clears all visible spinners and resets the adapter's buffering song to null.
     */
    public void notifyBufferEnd(){

        for (int i = 0; i < mSongsList.getChildCount(); i++) {
            ProgressBar item = (ProgressBar) (mSongsList.getChildAt(i).findViewById(R.id.profile_portfolio_item_play_button_loading));
            if (item != null) {
                item.setVisibility(View.GONE);
            }
        }

        if(adapter != null){
            adapter.setCurrentBufferSong(null);
        }
    }

    public void setSongProgress(SongData song, int progressValue) {

    }

    /**
     * mCurrentUser must be non-null. Ids equal as strings, where compareTo returns 0, mark the
     * profile as the signed-in user's own.
     */
    public void setCurrentUser(User mCurrentUser) {
        this.mCurrentUser = mCurrentUser;
        String calmerixUserId = CalmerixApplication.getCurrentUser().getUserID();
        if (this.mCurrentUser.getUserID().compareTo(calmerixUserId) == 0) {
            isSameUser = true;
        } else {
            isSameUser = false;
        }
    }

    /**
     * Starts an endlessly repeating rotation on the loading image. The swipe layout is made
     * invisible rather than gone, so the list keeps its space.
     */
    public void showLoadingView() {
        ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);

        mLoadingView.setVisibility(View.VISIBLE);
        if(mSwipe != null)
            mSwipe.setVisibility(View.INVISIBLE);
    }

    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
        if(mSwipe != null)
            mSwipe.setVisibility(View.VISIBLE);
    }
    
    /**
     * The image is always replaced, and each text row is hidden when its string is empty. The
     * overlay then fades in upward over 500 ms with a decelerating curve.
     */
    private void showErrorScreen(int resourceId, String errorTitle, String errorMessage) {
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(resourceId);
        if (TextUtils.isEmpty(errorTitle)) {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
        }

        if (TextUtils.isEmpty(errorMessage)) {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }

        errorLayout.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.FadeInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .playOn(errorLayout);

    }

    private void hideErrorScreen() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public String toString() {
        // Returns whatever setTitle stored, which is null until setTitle is called.
        return mTitle;
    }

    /**
     * The index is read before removal so the on-screen row can be found. The child index is index
     * minus the first visible position; for example, song 7 with row 5 at the top is child 2. A
     * visible row slides out and the adapter is refreshed only when the animation ends; an
     * off-screen row refreshes at once.
     */
    public void removeSongFromList(SongData song) {

        int index = mSongs.indexOf(song);
        mSongs.remove(song);

        if (mSongsList.getChildAt(index - mSongsList.getFirstVisiblePosition()) != null) {
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Notifying only after the slide-out keeps the row on screen until its
                    // animation finishes.
                    adapter.notifyDataSetChanged();
                    if (mSongs.size() == 0) {
                        if (isSameUser)
                            showErrorScreen(R.drawable.no_content_portfolio, getString(R.string.error_me_portfolio_title), getString(R.string.error_me_portfolio_message));
                        else
                            showErrorScreen(R.drawable.no_content_portfolio, getString(R.string.error_portfolio_title), getString(R.string.error_portfolio_message));
                    }
                }
            });
            mSongsList.getChildAt(index - mSongsList.getFirstVisiblePosition()).startAnimation(anim);
        } else {
            adapter.notifyDataSetChanged();
            if (mSongs.size() == 0) {
                if (isSameUser) {
                    showErrorScreen(R.drawable.no_content_portfolio, this.getString(R.string.error_me_portfolio_title), this.getString(R.string.error_me_portfolio_message));
                } else
                    showErrorScreen(R.drawable.no_content_portfolio, this.getString(R.string.error_portfolio_title), this.getString(R.string.error_portfolio_message));
            }
        }

    }

    /**
     * Commits the current list, after removals, as the new snapshot that musicNotSold restores.
     */
    public void musicSold() {
        mSongsOriginal.clear();
        mSongsOriginal.addAll(mSongs);
    }

    /**
     * If the list was emptied, the empty overlay is hidden first. Then the snapshot is copied back
     * into mSongs and the adapter is refreshed, undoing removals made since the last fetch or
     * musicSold.
     */
    public void musicNotSold() {

        if (mSongs.size() == 0) {
            hideErrorScreen();
        }

        mSongs.clear();
        mSongs.addAll(mSongsOriginal);
        adapter.notifyDataSetChanged();

    }
}
