package com.calmerix.leaderboards;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

/**
 * Fragment responsible for showing a leaderboard ranking (world or following). When the Fragment gets onResume
 * the timer starts, and when onPause is called the timer stops counting, so it doesn't waste resources.
 * The ranking is requested from the backend and the resulting list is set on the adapter.
 */
public class LeaderboardRankingFragment extends Fragment {
    /**
     * These values arrive through the "ranking_type" argument. Only TYPE_RANKING_WORLD is ever
     * compared, so any other value behaves as the following ranking.
     */
    public static final int TYPE_RANKING_WORLD = 0x01;
    public static final int TYPE_RANKING_FOLLOWING = 0x02;

    // Main View for this fragment
    private RelativeLayout mRootView;
    // Reference to the main activity of the leaderboards
    private LeaderboardsActivity mActivity;
    // ListView to be shown inside this fragment
    private ListView lvRankings;
    // Loading view to be showed at the fragment
    private View mLoadingView;
    // Swipe View (think pull to refresh)
    private SwipeRefreshLayout mSwipe;
    // Error view to be showed at the fragment
    private View errorLayout;
    // Layout container of the cups image, title and counters
    private View vCountdown;
    // TextViews of the counter
    TextView tvDays, tvHours, tvMinutes, tvSeconds;
    // Users object (user retrieved from the API) for fetching the data
    private ArrayList<User> mUsers;
    private ArrayList<User> aroundmeUsers;
    // Adapter that holds the leaderboard users
    private LeaderboardAdapter mAdapter;
    // Adapter should have an animation, with this AnimationAdapter the mAdapter will be wrapped
    private AnimationAdapter mAdapterAnim;
    // Adapter wrapped with AnimationAdapter to add the animation to the items. Also add the endless
    // reference for requesting more items after reaching the end of the current request
    private LeaderboardEndlessAdapter mAdapterEndless;
    // If the fragment is where the world ranks it, if it has to mark the cups, week number and counter
    private int type;
    // Title shown in the pager navigation
    private String title;

    private LinearLayout headerAroundme, headerNA;

    private Firebase refMyPosition;

    /**
     * Callback to update the UI after fetching the ranking data from the backend
     */
    private AppWebServiceCallback getRankingCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object responseObject, Object objectCode) {

            // Only update UI if Activity is not null (app has not close in the meantime, ie if the activity is already create)
            if (mActivity != null) {

                // Stops swipe refresh loading
                mSwipe.setRefreshing(false);

                // Gets response
                User[] tempArray = (User[]) responseObject;
                // Each success replaces the whole list, so a pull to refresh reloads from scratch
                // rather than appending.
                mUsers = new ArrayList<>();
                for (int i = 0; i < tempArray.length; i++) {
                    mUsers.add(tempArray[i]);
                }
                // Draws the list with the received users
                setContent();
                // Hides the main loading
                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float progress, Object objectCode) {
        }

        @Override
        public void onFailure(int errorCode, final String responseMessage, Object objectCode) {

            // Only update UI if Activity is not null (app has not close in the meantime, ie if the activity is already create)
            if (mActivity != null) {

                // Stops swipe refresh loading
                mSwipe.setRefreshing(false);
                Log.e("Calmerix Error", responseMessage);

                // Show an error message to the content
                showErrorScreen(R.drawable.error_image, "", getString(R.string.error_generic));

                // Cups, week number and time left layout are GONE
                vCountdown.setVisibility(View.GONE);

                // Hides the main loading
                hideLoadingView();

            }
        }
    };

    private AppWebServiceCallback getRankingAroundmeCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object responseObject, Object objectCode) {
            // Only update UI if Activity is not null (app has not close in the meantime, ie if the activity is already create)
            if (mActivity != null) {
                // Gets response
                User[] tempArray = (User[]) responseObject;
                aroundmeUsers = new ArrayList<User>();
                for (int i = 0; i < tempArray.length; i++) {
                    aroundmeUsers.add(tempArray[i]);
                }
                drawAroundmeHeader();
            }
        }

        @Override
        public void onProgress(float progress, Object objectCode) {
        }

        @Override
        public void onFailure(int errorCode, String responseMessage, Object objectCode) {

            // Only update UI if Activity is not null (app has not close in the meantime, ie if the activity is already create)
            if (mActivity != null) {
                Log.e("Calmerix Error", responseMessage);
            }
        }
    };

    /* REFERENCE TO THE POSITION - POSITION LISTENER */
    private ValueEventListener refPositionEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot data) {
            // Position changes can arrive after the fragment has left its activity, and getString
            // and the list need one.
            if (getActivity() != null) {
                if (data.getValue() != null) {
                    // The stored value is read through its string form, so it has to be an integer
                    // string such as "35".
                    int position = Integer.valueOf(data.getValue().toString());
                    // A value of -1 draws the not-available header instead of asking for nearby
                    // rows.
                    if (position == -1) {
                        drawNAHeader();
                    } else if (position > 20) {
                        // Positions above 20 fetch the rows around the current user for a header.
                        // Positions 0 to 20 request nothing, which matches the <= 20 check in
                        // drawAroundmeHeader.
                        AppWebServiceRequester.startRequest(getActivity(), 84, 1, getRankingAroundmeCallback, null,
                                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                                new Pair<String, String>("fields", "images,game_status,am_i_following,rankings"),
                                new Pair<String, String>("image_size", Utils.getMyDensity(mActivity)),
                                new Pair<String, String>(isWorldRanking() ? "" : "followers", isWorldRanking() ? "" : "true"),
                                new Pair<String, String>("aroundMe", "true"),
                                new Pair<String, String>("lang", getString(R.string.lang)));
                    }
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * TimeUpdater for the counter
     */
    TimerUpdater seconds = new TimerUpdater(TimerUpdater.SECONDS), minutes = new TimerUpdater(TimerUpdater.MINUTES),
            hours = new TimerUpdater(TimerUpdater.HOURS), days = new TimerUpdater(TimerUpdater.DAYS);

    public LeaderboardRankingFragment() {
        // Required empty public constructor
    }

    /**
     * Create the main view of the Fragment and initialize the type of the fragment following/world
     * The {@code <strong>type</string>} is sent throw arguments when the LeaderboardFragment creates this
     * one. If no type is set so probably there was an error, this {@code <strong>type</string>} is redirected to a
     * following ranking.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_leaderboards_ranking, container, false);
        mActivity = (LeaderboardsActivity) getActivity();

        // When arguments exist but lack "ranking_type", the type falls back to world. Only a
        // fragment with no arguments at all becomes the following ranking.
        if (getArguments() != null)
            type = getArguments().getInt("ranking_type", TYPE_RANKING_WORLD);
        else
            type = TYPE_RANKING_FOLLOWING;

        // initView starts the first request, so the type has to be settled before it runs.
        initView();

        return mRootView;
    }

    /**********************************************************************************************/
    /**								INIT AND SET CONTENT METHODS 								  */
    /**********************************************************************************************/

    public void drawNAHeader() {
        // The listener fires on every position change. The null check makes sure the header is
        // built and added to the list only once.
        if (headerNA == null) {
            headerNA = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.header_leaderboard_aroundme, null);
            View rowHeader = LayoutInflater.from(mActivity).inflate(R.layout.header_leaderboard_na, null);
            headerNA.addView(rowHeader);
            lvRankings.addHeaderView(headerNA);
        }
    }

    public void drawAroundmeHeader() {
        // The null check means a second position change never adds a second header. This relies on
        // aroundmeUsers having been filled by getRankingAroundmeCallback just before.
        if (headerAroundme == null) {
            headerAroundme = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.header_leaderboard_aroundme, null);
            for (int i = 0; i < aroundmeUsers.size(); i++) {
                View rowHeader = LayoutInflater.from(mActivity).inflate(R.layout.row_leaderboards, null);
                final User user = aroundmeUsers.get(i);
                ((TextView) rowHeader.findViewById(R.id.tvPosition)).setText(user.getLeaderboard().getFormattedPosition());
                ((TextView) rowHeader.findViewById(R.id.tvName)).setText(user.getFullName());
                ((TextView) rowHeader.findViewById(R.id.tvLevel)).setText(String.format(mActivity.getString(R.string.user_level), user.getGameStatus().getLevel()));
                ((TextView) rowHeader.findViewById(R.id.tvScore)).setText(user.getLeaderboard().getScore() + "");
                TPImageService.imageLoader.displayImage(Utils.getMyImage(mActivity, user.getImages().getProfileImage()),
                        ((ImageView) rowHeader.findViewById(R.id.ivAvatar)), CalmerixApplication.userImagesLoader);
                // The current user has to be non-null here, and each listed user needs an id.
                if (user.getUserID().equals(CalmerixApplication.getCurrentUser().getUserID())) {
                    rowHeader.findViewById(R.id.vChecker).setVisibility(View.VISIBLE);
                    // The current user is already visible in the top of the list, so no header is needed
                    if (user.getLeaderboard().getPosition() <= 20) {
                        // The partly built header is dropped without being added, and the field is
                        // reset. A later call then starts again from scratch.
                        headerAroundme = null;
                        return;
                    }
                }
                rowHeader.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mCallback is a field declared further down. It is read only at click
                        // time, after the fragment is constructed, so the declaration order does
                        // not matter.
                        mCallback.openUser(user);
                    }
                });
                headerAroundme.addView(rowHeader);
            }
            lvRankings.addHeaderView(headerAroundme);
        }
    }

    /**
     * Inits the Views and gets all the items by the id
     */
    public void initView() {
        lvRankings = (ListView) mRootView.findViewById(R.id.lvRankings);
        lvRankings.setDividerHeight(0);

        // vCountdown is looked up before doRequest, because the failure callback hides it.
        vCountdown = mRootView.findViewById(R.id.vCountdown);

        tvDays = (TextView) mRootView.findViewById(R.id.tvDays);
        tvHours = (TextView) mRootView.findViewById(R.id.tvHours);
        tvMinutes = (TextView) mRootView.findViewById(R.id.tvMinutes);
        tvSeconds = (TextView) mRootView.findViewById(R.id.tvSeconds);

        // mSwipe has to exist before doRequest, because both ranking callbacks stop its refresh
        // indicator.
        mSwipe = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.calmerix_red);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRequest();
            }

        });

        if (isWorldRanking()) {

            vCountdown.setVisibility(View.VISIBLE);
            vCountdown.findViewById(R.id.rlCupsContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalmerixDialog.showCommonDialog(mActivity, getString(R.string.leaderboard_info_title), getString(R.string.leaderboard_info_text),
                            getString(R.string.leaderboard_info_confirm_btn), new CalmerixDialog.CalmerixDialogCallback() {
                        @Override
                        public void onPositiveButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog) {
                        }
                    });
                }
            });
        } else {
            vCountdown.setVisibility(View.GONE);
        }

        // inflates the loadingView and add it to the maim RelativeLayout that is the mRooView
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading view is added before the error layout. In the RelativeLayout the later child
        // draws on top, so a shown error covers the loader.
        mLoadingView = mInflater.inflate(R.layout.black_loading, mRootView, false);
        mRootView.addView(mLoadingView);
        // Error Layout inflate
        errorLayout = mInflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.error_net);
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(getString(R.string.error_internet_title));
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.error_internet_message));
        errorLayout.setVisibility(View.GONE);
        mRootView.addView(errorLayout);


        // Shows loading view
        showLoadingView();

        // The request is fired last, after every view its callbacks touch has been created.
        doRequest();

    }

    private void doRequest() {
        // Does the request to the WebService
        // fields is what information the WebService should return
        // image_size is in witch size the image should be return, depending on the desnity of the screen
        AppWebServiceRequester.startRequest(getActivity(), 84, 1, getRankingCallback, null,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("fields", "images,game_status,am_i_following,rankings"),
                new Pair<String, String>("image_size", Utils.getMyDensity(mActivity)),
                new Pair<String, String>(isWorldRanking() ? "" : "followers", isWorldRanking() ? "" : "true"),
                new Pair<String, String>("lang", getString(R.string.lang)));
    }

    /**
     * Shows the fetched users in the ListView, or the empty message when there are none
     */
    public void setContent() {

        // A null list is treated the same as an empty result.
        if (mUsers == null)
            mUsers = new ArrayList<User>();

        if (mUsers.size() == 0) {

            // When there are no users, both headers are removed from the list so only the no-users
            // message shows.
            if (headerNA != null)
                lvRankings.removeHeaderView(headerNA);
            if (headerAroundme != null)
                lvRankings.removeHeaderView(headerAroundme);

            mRootView.findViewById(R.id.llNoUsers).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.llNoUsers).setVisibility(View.GONE);
            hideErrorScreen();

                if (isWorldRanking()) {

                    vCountdown.setVisibility(View.VISIBLE);
                }

                    // Creates a new adapter with the fetched users
                    mAdapter = new LeaderboardAdapter(mActivity, mUsers, mCallback);



                    // Create the Adapter AnimationAdapter with the previous data, and set its own Animation adapter
                    mAdapterAnim = new SwingBottomInAnimationAdapter(mAdapter);
                    // The animation adapter needs its list view set before the list uses it.
                    mAdapterAnim.setAbsListView(lvRankings);

                    // Create the mAdapterEndless that has an endless listener and it wraps the mAdapterAnim and defines if it has to append the notification
                    // of an Loading to this ListView
                    mAdapterEndless = new LeaderboardEndlessAdapter(mActivity, mAdapterAnim, isWorldRanking());

                    // Set the mAdapterEndless to ListView, the notification of the endless will be added to the ListView and will load new Leaderboards
                    lvRankings.setAdapter(mAdapterEndless);

                    // This replaces any scroll listener set earlier on the list.
                    lvRankings.setOnScrollListener(TPImageService.listener);


            }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Initializes the counter
        tvDays.post(days);
        tvHours.post(hours);
        tvMinutes.post(minutes);
        tvSeconds.post(seconds);

        String userId = "";
        // Only the first stored user is used. Any exception while reading or hashing leaves userId
        // at its initial value.
        try {
            if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
                User user = CalmerixApplication.databaseBinder.userSet.get(0);
                userId = Utils.MD5(user.getUserID());
            }

        } catch (Exception e) {
            Log.e("Calmerix Error", "initFirebase: " + e.getMessage());
        }
        // World and following positions live under different nodes keyed by the hashed user id.
        if (isWorldRanking())
            refMyPosition = new Firebase(String.format("%s/%s/gameStatus/ranking/global", "https://rankings-beta.example", userId));
        else
            refMyPosition = new Firebase(String.format("%s/%s/gameStatus/ranking/following", "https://rankings-beta.example", userId));
        // A new reference and listener registration is made on every resume. onPause removes the
        // same listener from this same reference.
        refMyPosition.addValueEventListener(refPositionEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the time updater when the fragment is paused, so it will not waste memory and resources
        tvSeconds.removeCallbacks(seconds);
        tvMinutes.removeCallbacks(minutes);
        tvHours.removeCallbacks(hours);
        tvDays.removeCallbacks(days);

        // Without this, position changes would keep arriving after pause and stack up a new
        // registration on each resume.
        refMyPosition.removeEventListener(refPositionEventListener);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a request answered after leaving the screen sees the fragment is gone.
        mActivity = null;
    }

    public boolean isWorldRanking() {
        return type == TYPE_RANKING_WORLD;
    }

    /**********************************************************************************************/
    /**								PAGER NAV TITLE METHODS 								      */
    /**********************************************************************************************/
    /**
     * Methods to display/execute {@code <strong>toString()</string>} an obtain {@code <strong>Titles</string>} get setted
     * to know what title on the actionBarTitle and dots navigator corresponds to the page witch is being shown
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**********************************************************************************************/
    /**								LOADING METHODS 											  */
    /**********************************************************************************************/
    /**
     * Show the listLeaderboards loader
     */
    public void showLoadingView() {
        ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);

        // Each call starts a new infinitely repeating rotation on the loading image.
        Animation am = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        am.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(am);

        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the listLeaderboards loader
     */
    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    private void hideErrorScreen() {
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorScreen(int errorResource, String errorTitle, String errorMessage) {
        // The no-users message is hidden so it never shows together with the error layout.
        mRootView.findViewById(R.id.llNoUsers).setVisibility(View.GONE);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(errorResource);
        // TextUtils.isEmpty treats null the same as "", so either one hides the title view.
        if (TextUtils.isEmpty(errorTitle))
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);

        }
        if (TextUtils.isEmpty(errorMessage))
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        else {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }
        errorLayout.setVisibility(View.VISIBLE);
        // The error layout fades in over 500 ms every time it is shown, even if it was already
        // visible.
        YoYo.with(Techniques.FadeInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .playOn(errorLayout);
    }

    /**********************************************************************************************/
    /**********************************************************************************************/
    /**								TIME AUTO UPDATER 										      */
    /**********************************************************************************************/
    /**
     * Inner class that is a Runnable and every x time get updated. It is used for updating the Time left message,
     * for the user
     */
    class TimerUpdater implements Runnable {

        /* Types of the timer that exists */
        public static final int SECONDS = 0x01;
        public static final int MINUTES = 0x02;
        public static final int HOURS = 0x03;
        public static final int DAYS = 0x04;

        /* Refers the type of the timer */
        int type;

        public TimerUpdater(int type) {
            this.type = type;
        }

        /**
         * If else to know witch view should be set the timer, with the following values of time.
         * Updates seconds, minutes and hours every 0.25s and days every 1s
         */
        @Override
        public void run() {
            String time;

            // A type outside the four constants writes nothing and never reposts, so its loop ends
            // after one run.
            if (type == SECONDS) {
                time = Utils.getFinalWeekSeconds();
                // Updates the views value
                tvSeconds.setText(time);
                // Schedules the next update
                tvSeconds.postDelayed(this, 250);
            } else if (type == MINUTES) {
                time = Utils.getFinalWeekMinutes();
                tvMinutes.setText(time);
                tvMinutes.postDelayed(this, 250);
            } else if (type == HOURS) {
                time = Utils.getFinalWeekHours();
                tvHours.setText(time);
                tvHours.postDelayed(this, 250);
            } else if (type == DAYS) {
                time = Utils.getFinalWeekDays();
                tvDays.setText(time);
                tvDays.postDelayed(this, 1000);
            }
        }

    }

    /**********************************************************************************************/
    /**********************************************************************************************/
    private LeaderboardAdapter.IUserList mCallback = new LeaderboardAdapter.IUserList() {
        @Override
        public void openUser(User user) {
            Intent it = new Intent(mActivity, ProfileActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The receiving screen has to read the user under this same key.
            it.putExtra("user:entity", user);
            startActivity(it);

        }
    };
}
