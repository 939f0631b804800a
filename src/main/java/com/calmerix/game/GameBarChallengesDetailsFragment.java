/*
 * Shows the detail page for one challenge: its picture, title, progress bar and percentage, and a
 * row per mission, read from a Firebase location chosen by the current user and the badge index.
 * setBadge stores the index and calls initView at once if the view already exists; otherwise
 * onActivityCreated calls it, so the badge may be set before or after the view is built. The
 * listener moves the progress bar on every change but draws the rest only once, guarded by reDraw.
 * onDestroyView removes the listener, and the close button calls setDetailsVisible(false) and
 * openFragment on the parent GameBarFragment.
 */
package com.calmerix.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPAnimationUtils;

public class GameBarChallengesDetailsFragment extends Fragment {
    private ImageView closeBtn;
    private ImageView pic;
    private TextView title;
    private ProgressBar progressBar;
    private TextView progressText;
    private LinearLayout missionsContainer;
    private LinearLayout rewardsContainer;
    private TextView missionsTitle;
    private TextView rewardsTitle;

    private GameBarFragment mainFragment;

    private LayoutInflater inflater;

    /**
     * Starts true and turns false after the first full draw; it is not reset, so later snapshots
     * only animate the bar and never add mission rows again.
     */
    boolean reDraw = true;

    private Firebase refChallenges;
    private ValueEventListener challengesEventListener;

    private View mRootView;
    /**
     * -1 means no badge has been set; any other value becomes the last segment of the Firebase
     * path.
     */
    private int badge = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_game_bar_challenge_details, container, false);
        // Kept for getMissionView, which runs later inside the listener callback.
        this.inflater = inflater;

        // Populate view
        closeBtn = (ImageView) mRootView.findViewById(R.id.fragment_game_bar_challenge_close_btn);
        pic = (ImageView) mRootView.findViewById(R.id.fragment_game_bar_challenge_pic);
        title = (TextView) mRootView.findViewById(R.id.fragment_game_bar_challenge_title);
        progressBar = (ProgressBar) mRootView.findViewById(R.id.fragment_game_bar_challenge_progress);
        progressText = (TextView) mRootView.findViewById(R.id.fragment_game_bar_challenge_percentage_completed);
        missionsContainer = (LinearLayout) mRootView.findViewById(R.id.fragment_game_bar_missions_container);
        rewardsContainer = (LinearLayout) mRootView.findViewById(R.id.fragment_game_bar_rewards_container);
        missionsTitle = (TextView) mRootView.findViewById(R.id.fragment_game_bar_missions_title);
        rewardsTitle = (TextView) mRootView.findViewById(R.id.fragment_game_bar_rewards_title);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mainFragment is only set through setMainFragment; until then the close button
                // does nothing.
                if (mainFragment != null) {
                    mainFragment.setDetailsVisible(false);
                    mainFragment.openFragment();
                }

            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Covers setBadge running before the view existed, when it only stored the index.
        if (badge != -1) {
            initView();
        }
    }

    @SuppressWarnings("unchecked")
    private void initView() {

        // Create a reference to a Firebase location
        String userIdMd5 = "";

        try {
            if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
                User currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
                userIdMd5 = Utils.MD5(currentUser.getUserID());
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "initFirebase: " + ex.getMessage());
        }

        // Built the same way as in the list adapter, with badge as the final segment.
        refChallenges = new Firebase(String.format("%s/%s/challenges/%s", "https://firebase-db.example", userIdMd5, Integer.valueOf(badge)));

        // Attach a listener to read the challenge data at this reference
        challengesEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null activity means the fragment is detached; skipping then avoids getString
                // and getResources, which throw IllegalStateException on a detached fragment.
                if (snapshot != null && snapshot.getValue() != null && getActivity() != null) {
                    HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                    // The bar is animated on every snapshot, unlike the rest of the page.
                    TPAnimationUtils.tweenIntValue(progressBar, progressBar.getProgress(), Integer.parseInt(obj.get("progress_percentage").toString()), 500, null);

                    if (reDraw) {
                        TPImageService.imageLoader.displayImage(((Map<String, Object>) obj.get("images")).get("normal").toString(), pic, CalmerixApplication.challengesImagesLoader);
                        title.setText(obj.get("badge").toString());
                        // The raw progress_percentage text fills the format argument, so 42 is
                        // inserted as 42.
                        progressText.setText(getString(R.string.game_bar_mission_per_complete, obj.get("progress_percentage").toString()));

                        // Missions
                        ArrayList<Object> missions = (ArrayList<Object>) obj.get("missions");
                        // An empty missions list hides the missions heading; the rewards heading
                        // is hidden in either case.
                        if (missions.size() > 0) {
                            for (int i = 0; i < missions.size(); i++) {
                                HashMap<String, Object> mission = (HashMap<String, Object>) missions.get(i);
                                View missionView = getMissionView(mission);
                                missionsContainer.addView(missionView);
                            }
                        } else {
                            missionsTitle.setVisibility(View.GONE);
                        }
                        rewardsTitle.setVisibility(View.GONE);
                        reDraw = false;
                    }

                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
            }
        };

        // Fires once with the current data and again on each change until onDestroyView removes
        // it.
        refChallenges.addValueEventListener(challengesEventListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // refChallenges stays null when no badge was set, since initView never ran.
        if (refChallenges != null) {
            refChallenges.removeEventListener(challengesEventListener);
        }
    }

    /**
     * Inflates with missionsContainer only for layout parameters and attach false, because the
     * caller adds the row itself.
     */
    private View getMissionView(HashMap<String, Object> mission) {
        View root = inflater.inflate(R.layout.fragment_game_bar_challenges_details_missions_row, missionsContainer, false);
        TextView title = (TextView) root.findViewById(R.id.fragment_game_bar_challenges_details_missions_title);
        TextView progress = (TextView) root.findViewById(R.id.fragment_game_bar_challenges_details_missions_completed);

        String sTitle = mission.get("description").toString();
        String sProgress = mission.get("progress").toString() + "/" + mission.get("goal").toString();

        SpannableString styledTitle = new SpannableString(sTitle);
        SpannableString styledProgress = new SpannableString(sProgress);
        // Progress and goal are compared as text, so 5 and 5 match but 5 and 5.0 do not; a match
        // strikes through both texts and sets the unselected tab text colour.
        if (mission.get("progress").toString().equals(mission.get("goal").toString())) {

            styledTitle.setSpan(new StrikethroughSpan(), 0, styledTitle.length(), 0);
            styledProgress.setSpan(new StrikethroughSpan(), 0, styledProgress.length(), 0);

            title.setTextColor(getResources().getColor(R.color.game_bar_tab_text_unselected));
            progress.setTextColor(getResources().getColor(R.color.game_bar_tab_text_unselected));

        }
        title.setText(styledTitle);
        progress.setText(styledProgress);

        return root;
    }

    /**
     * Inflates a reward row the same way as getMissionView and fills both fields with fixed text.
     */
    private View getRewardsView(int index) {
        View root = inflater.inflate(R.layout.fragment_game_bar_challenges_details_rewards_row, rewardsContainer, false);
        TextView title = (TextView) root.findViewById(R.id.fragment_game_bar_challenges_details_rewards_title);
        TextView type = (TextView) root.findViewById(R.id.fragment_game_bar_challenges_details_rewards_type);

        title.setText("9000 Calmerix Coins");
        type.setText("Win");
        return root;
    }

    public void setMainFragment(GameBarFragment gameBarFragment) {
        this.mainFragment = gameBarFragment;
    }

    /**
     * A non-numeric argument throws NumberFormatException; with no view yet, onActivityCreated
     * will call initView instead.
     */
    public void setBadge(String arg) {
        badge = Integer.parseInt(arg);
        if (mRootView != null) {
            initView();
        }
    }
}
