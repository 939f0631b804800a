/*
 * Shows a game status bar whose level label, progress bar, coin count and notification badges
 * follow per-user nodes in a Firebase realtime database, and swaps a child fragment below it for
 * the selected tab. On each start, initFirebase reads the first locally stored user, hashes its ID
 * with Utils.MD5 and attaches one value listener per node under that hash; onStop removes the same
 * listeners from the same references. Scalar listeners animate the matching view, write the new
 * value into the cached User, set status 2 on the changed sub-object and the user, then save and
 * fill the local user set. List listeners keep the latest missions and challenges so openFragment
 * can give them to tab fragments it creates later. Per-tab counts are kept in fields and summed
 * into a header total on every change.
 */
package com.calmerix.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.nineoldandroids.animation.Animator;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.main.BaseActivity;
import com.calmerix.tools.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import pt.fenvenor.utils.TPAnimationUtils;
import pt.fenvenor.views.TPFontableTextView;

/**
 * The hosting activity must be a BaseActivity, because openFragment casts getActivity() to it to
 * reach the support fragment manager that places tab fragments into game_bar_container_fragment.
 */
public class GameBarFragment extends Fragment {

    /**
     * Base of every reference path; initFirebase appends the hashed user ID and a node name, so
     * the level node is base/hash/gameStatus/level.
     */
    private static final String FIREBASE_URL = "https://YOUR_FIREBASE_APP.firebaseio.com";

    /**
     * Static, so the chosen tab outlives this fragment instance within the process; onResume
     * replays a click on it. Values used: 1 today, 2 challenges, 3 items.
     */
    private static int tabSelected = 1;
    /**
     * When true, tab 2 opens the challenge details fragment instead of the list; setDetailsVisible
     * changes it, and opening a new today or items fragment sets it back to false.
     */
    private boolean detailsVisible = false;

    private View mRootView;
    private TPFontableTextView gameLevel;
    private ProgressBar gameProgress;
    private TPFontableTextView totalNotifications;
    private TPFontableTextView gameCoins;

    private LinearLayout todayTab;
    private LinearLayout challengesTab;
    private LinearLayout itemsTab;

    /**
     * Last known count for each tab; every show*Counter call updates one of them and sums all
     * three, so the header total keeps the other tabs' values.
     */
    private int counterChallenges = 0;
    private int counterToday = 0;
    private int counterItems = 0;
    private TextView todayCounter;
    private TextView challengesCounter;
    private TextView itemsCounter;

    /**
     * Child fragment currently placed in the container; openFragment checks its type to avoid
     * replacing a fragment with another of the same kind, and list listeners push data only when
     * it is the matching type.
     */
    private Fragment fragment;

    /**
     * Set in initFirebase from the first stored user; listeners are attached only after a hash was
     * computed from it, so it is non-null whenever a listener runs.
     */
    private User currentUser;

    /**
     * Empty means no user was loaded; initFirebase and onStop both check it before touching the
     * references, which stay unset in that case.
     */
    private String userIdMd5 = "";
    /**
     * One reference per watched node, kept as fields so onStop can remove each listener from the
     * exact reference it was added to.
     */
    private Firebase refStlots;
    private Firebase refCoins;
    private Firebase refLevel;
    private Firebase refProgress;
    private Firebase refPoints;
    private Firebase refInvested;
    private Firebase refMissions;
    private Firebase refTodoMissions;
    private Firebase refChallenges;
    private Firebase refNItems;
    private Firebase refTodoChallenges;
    /**
     * Latest lists from the missions and challenges nodes, kept so a tab fragment created later
     * gets data at once instead of waiting for the next change.
     */
    private ArrayList<Object> userMissions;
    private ArrayList<Object> userChallenges;

    /**
     * Expects the slots node to be a map with available, free and occupied keys, each parsed from
     * its text form with Integer.valueOf.
     */
    private ValueEventListener refSlotsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Updates are skipped while the fragment is not attached to an activity.
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    Log.d("Calmerix", snapshot.getValue().toString());

                    Map<String, Object> userSlots = (Map<String, Object>) snapshot.getValue();

                    // A missing key or non-numeric value throws inside the try; the error is
                    // logged and the save and fill are skipped.
                    try {
                        currentUser.getSlots().setAvailable(Integer.valueOf(userSlots.get("available").toString()));
                        currentUser.getSlots().setFree(Integer.valueOf(userSlots.get("free").toString()));
                        currentUser.getSlots().setOccupied(Integer.valueOf(userSlots.get("occupied").toString()));
                        // Status 2 is set on the slots object and on the user before saving, the
                        // same pair every scalar listener sets.
                        currentUser.getSlots().setStatus(2);
                        currentUser.setStatus(2);
                        // save runs before fill, so fill runs after the changed user is written.
                        CalmerixApplication.databaseBinder.userSet.save(currentUser);
                        CalmerixApplication.databaseBinder.userSet.fill();
                    } catch (Exception ex) {
                        Log.e("Calmerix Error", "EX: " + ex.getMessage());
                    }
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    private ValueEventListener refTodoChallengesEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    int todoChallenges = Integer.valueOf(snapshot.getValue().toString());
                    showChallengesCounter(todoChallenges);
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    private ValueEventListener refTodoMissionsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    int todoMissions = Integer.valueOf(snapshot.getValue().toString());
                    showTodayCounter(todoMissions);
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * Coin changes are animated over 500 ms from the cached wallet value to the new one, so with
     * 120 cached and 150 received the label counts from 120 up to 150.
     */
    private ValueEventListener refCoinsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        Log.d("Calmerix", snapshot.getValue().toString());

                        int coins = Integer.valueOf(snapshot.getValue().toString());
                        // The tween must start before setAvailable below, because it reads the old
                        // cached amount as its start value.
                        TPAnimationUtils.tweenIntValue(gameCoins, currentUser.getWallet().getAvailable(), coins, 500, null);

                        try {
                            currentUser.getWallet().setAvailable(coins);
                            currentUser.getWallet().setStatus(2);
                            currentUser.setStatus(2);
                            CalmerixApplication.databaseBinder.userSet.save(currentUser);
                            CalmerixApplication.databaseBinder.userSet.fill();
                        } catch (Exception ex) {
                            Log.e("Calmerix Error", "EX: " + ex.getMessage());
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.e("Calmerix Error", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * Level changes are tweened over 500 ms from the cached level to the new one, shown after the
     * user_level label.
     */
    private ValueEventListener refLevelEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        Log.d("Calmerix", snapshot.getValue().toString());

                        int level = Integer.valueOf(snapshot.getValue().toString());
                        // Uppercasing with Locale.US keeps the label the same whatever the device
                        // language.
                        TPAnimationUtils.tweenIntValue(gameLevel, getString(R.string.user_level).toUpperCase(Locale.US), currentUser.getGameStatus().getLevel(), level, 500, null);

                        try {
                            currentUser.getGameStatus().setLevel(level);
                            currentUser.getGameStatus().setStatus(2);
                            currentUser.setStatus(2);
                            CalmerixApplication.databaseBinder.userSet.save(currentUser);
                            CalmerixApplication.databaseBinder.userSet.fill();
                        } catch (Exception ex) {
                            Log.e("Calmerix Error", "EX: " + ex.getMessage());
                        }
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
     * Progress changes tween the bar from its current position to the new value over 500 ms.
     */
    private ValueEventListener refProgressEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        Log.d("Calmerix", snapshot.getValue().toString());

                        int progress = Integer.valueOf(snapshot.getValue().toString());
                        // The red drawable is set when the tween starts and the normal one is
                        // restored when it ends, so the bar is red only while it moves.
                        TPAnimationUtils.tweenIntValue(gameProgress, gameProgress.getProgress(), progress, 500, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Checked again because animation callbacks run up to 500 ms
                                // later, when the fragment may no longer be attached.
                                if (getActivity() != null) {
                                    gameProgress.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.progress_bar_states_red));
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (getActivity() != null) {
                                    gameProgress.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.progress_bar_states));
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        try {
                            // The cached user gets the new progress at once, while the bar is
                            // still animating toward it.
                            currentUser.getGameStatus().setProgress(progress);
                            currentUser.getGameStatus().setStatus(2);
                            currentUser.setStatus(2);
                            CalmerixApplication.databaseBinder.userSet.save(currentUser);
                            CalmerixApplication.databaseBinder.userSet.fill();
                        } catch (Exception ex) {
                            Log.e("Calmerix Error", "EX: " + ex.getMessage());
                        }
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
     * Points touch no views, so there is no attachment check; only the cached user is updated and
     * saved.
     */
    private ValueEventListener refPointsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null && snapshot.getValue() != null) {
                int points = Integer.valueOf(snapshot.getValue().toString());

                try {
                    currentUser.getGameStatus().setPoints(points);
                    currentUser.getGameStatus().setStatus(2);
                    currentUser.setStatus(2);
                    CalmerixApplication.databaseBinder.userSet.save(currentUser);
                    CalmerixApplication.databaseBinder.userSet.fill();
                } catch (Exception ex) {
                    Log.e("Calmerix Error", "EX: " + ex.getMessage());
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * Invested coins touch no views either; the value goes into the wallet, which is saved with
     * status 2 like the others.
     */
    private ValueEventListener refInvestedEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null && snapshot.getValue() != null) {
                int invested = Integer.valueOf(snapshot.getValue().toString());

                try {
                    currentUser.getWallet().setInvested(invested);
                    currentUser.getWallet().setStatus(2);
                    currentUser.setStatus(2);
                    CalmerixApplication.databaseBinder.userSet.save(currentUser);
                    CalmerixApplication.databaseBinder.userSet.fill();
                } catch (Exception ex) {
                    Log.e("Calmerix Error", "EX: " + ex.getMessage());
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * Each change replaces the stored missions list and pushes it to the shown fragment only when
     * that fragment is the today tab.
     */
    private ValueEventListener refMissionsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null && snapshot.getValue() != null) {
                userMissions = (ArrayList<Object>) snapshot.getValue();
                // refresh data
                if(fragment != null && fragment instanceof GameBarTodayFragment) {
                    ((GameBarTodayFragment)fragment).setData(userMissions);
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * Challenges are pushed to the shown list only when the number of entries differs from the
     * stored list; the first snapshot always pushes because nothing is stored yet.
     */
    private ValueEventListener refChallengesEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null && snapshot.getValue() != null) {

                boolean refreshData = true;
                if (userChallenges != null) {
                    // With 5 stored entries, a new list of 5 with changed content sets refreshData
                    // to false, while a list of 6 keeps it true.
                    if (((ArrayList<Object>) snapshot.getValue()).size() == userChallenges.size()) {
                        refreshData = false;
                    }
                }

                // Stored whether or not it was pushed, so a challenges fragment opened later
                // receives the latest list.
                userChallenges = (ArrayList<Object>) snapshot.getValue();

                // refresh data
                if(refreshData && fragment != null && fragment instanceof GameBarChallengesFragment) {
                    ((GameBarChallengesFragment)fragment).setData(userChallenges);
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * The items badge shows the number of entries in the myitems list, so 3 entries show 3.
     */
    private ValueEventListener refNItemsEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() != null) {
                if (snapshot.getValue() != null) {
                    ArrayList<Object> userItems = (ArrayList<Object>) snapshot.getValue();
                    showItemsCounter(userItems.size());
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_game_bar, container, false);

        // return the main view (filling the fragment)
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here, before onStart and onResume run; both use the fields set in
        // initView.
        super.onActivityCreated(savedInstanceState);

        // initialize view elements
        initView();
    }

    /**
     * Init the layout views
     */
    private void initView() {
        gameLevel = (TPFontableTextView) mRootView.findViewById(R.id.fragment_game_bar_level);
        gameProgress = (ProgressBar) mRootView.findViewById(R.id.fragment_game_bar_progress);
        totalNotifications = (TPFontableTextView) mRootView.findViewById(R.id.fragment_game_bar_notifications);
        gameCoins = (TPFontableTextView) mRootView.findViewById(R.id.fragment_game_bar_coins);

        todayTab = (LinearLayout) mRootView.findViewById(R.id.tab_today);
        challengesTab = (LinearLayout) mRootView.findViewById(R.id.tab_challenges);
        itemsTab = (LinearLayout) mRootView.findViewById(R.id.tab_items);

        todayCounter = (TextView) mRootView.findViewById(R.id.today_news);
        challengesCounter = (TextView) mRootView.findViewById(R.id.today_challenges);
        itemsCounter = (TextView) mRootView.findViewById(R.id.today_items);


        // Each tab click records its number in tabSelected, marks only that tab as selected and
        // asks openFragment for the matching child fragment.
        todayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabSelected = 1;
                todayTab.setSelected(true);
                challengesTab.setSelected(false);
                itemsTab.setSelected(false);

                // open selected fragment
                openFragment();
            }
        });

        challengesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabSelected = 2;
                todayTab.setSelected(false);
                challengesTab.setSelected(true);
                itemsTab.setSelected(false);

                // open selected fragment
                openFragment();
            }
        });

        itemsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabSelected = 3;
                todayTab.setSelected(false);
                challengesTab.setSelected(false);
                itemsTab.setSelected(true);

                // open selected fragment
                openFragment();
            }
        });
    }

    @Override
    public void onStart() {
        // Listeners are attached on every start and removed on every stop, so each visible period
        // has one set of listeners.
        super.onStart();

        // set the view content
        setContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check what is the current selected tab
        switch (tabSelected) {
            case 1:
                todayTab.performClick();
                break;

            case 2:
                challengesTab.performClick();
                break;

            case 3:
                itemsTab.performClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same guard as initFirebase: the references exist only once a hash was computed.
        if(!TextUtils.isEmpty(userIdMd5)) {
            // remove listener
            refStlots.removeEventListener(refSlotsEventListener);
            refCoins.removeEventListener(refCoinsEventListener);
            refLevel.removeEventListener(refLevelEventListener);
            refProgress.removeEventListener(refProgressEventListener);
            refPoints.removeEventListener(refPointsEventListener);
            refInvested.removeEventListener(refInvestedEventListener);
            refMissions.removeEventListener(refMissionsEventListener);
            refChallenges.removeEventListener(refChallengesEventListener);
            refTodoMissions.removeEventListener(refTodoMissionsEventListener);
            refTodoChallenges.removeEventListener(refTodoChallengesEventListener);
            refNItems.removeEventListener(refNItemsEventListener);
        }
    }

    /**
     * Set the view content
     */
    private void setContent() {
        initFirebase();
    }

    private void initFirebase() {

        // get current user
        try {
            // retrieve data from database
            if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
                currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
                userIdMd5 = Utils.MD5(currentUser.getUserID());
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "initFirebase: " + ex.getMessage());
        }

        // Every node sits under the hashed ID, and each listener gets the node's current value
        // first and then every later change.
        if(!TextUtils.isEmpty(userIdMd5)) {
            // create a slots firebase reference
            refStlots = new Firebase(String.format("%s/%s/gameStatus/slots", FIREBASE_URL, userIdMd5));
            refStlots.addValueEventListener(refSlotsEventListener);

            // create a coins firebase reference
            refCoins = new Firebase(String.format("%s/%s/gameStatus/available", FIREBASE_URL, userIdMd5));
            refCoins.addValueEventListener(refCoinsEventListener);

            // create a level firebase reference
            refLevel = new Firebase(String.format("%s/%s/gameStatus/level", FIREBASE_URL, userIdMd5));
            refLevel.addValueEventListener(refLevelEventListener);

            // create a progress firebase reference
            refProgress = new Firebase(String.format("%s/%s/gameStatus/progress", FIREBASE_URL, userIdMd5));
            refProgress.addValueEventListener(refProgressEventListener);

            // create a points firebase reference
            refPoints = new Firebase(String.format("%s/%s/gameStatus/points", FIREBASE_URL, userIdMd5));
            refPoints.addValueEventListener(refPointsEventListener);

            // create a invested firebase reference
            refInvested = new Firebase(String.format("%s/%s/gameStatus/invested", FIREBASE_URL, userIdMd5));
            refInvested.addValueEventListener(refInvestedEventListener);

            // create a missions firebase reference
            refMissions = new Firebase(String.format("%s/%s/missions", FIREBASE_URL, userIdMd5));
            refMissions.addValueEventListener(refMissionsEventListener);

            // create a challenges firebase reference
            refChallenges = new Firebase(String.format("%s/%s/challenges", FIREBASE_URL, userIdMd5));
            refChallenges.addValueEventListener(refChallengesEventListener);

            // create a todoMissions firebase reference
            refTodoMissions = new Firebase(String.format("%s/%s/todoMissions", FIREBASE_URL, userIdMd5));
            refTodoMissions.addValueEventListener(refTodoMissionsEventListener);

            // create a todoChallenges firebase reference
            refTodoChallenges = new Firebase(String.format("%s/%s/todoChallenges", FIREBASE_URL, userIdMd5));
            refTodoChallenges.addValueEventListener(refTodoChallengesEventListener);

            // create a myItems firebase reference
            refNItems = new Firebase(String.format("%s/%s/myitems", FIREBASE_URL, userIdMd5));
            refNItems.addValueEventListener(refNItemsEventListener);
        }
    }

    /**
     * Open the fragment of the selected tab
     */
    public void openFragment(String... args) {
        // change fragment container
        FragmentTransaction transaction = ((BaseActivity)getActivity()).getSupportFragmentManager().beginTransaction();

        // check what is the current tab
        switch (tabSelected) {
            // Each case returns early, without committing the transaction, when the shown fragment
            // is already of the wanted type, so repeated clicks and the onResume replay do not
            // rebuild it.
            case 1:
                if(!(fragment instanceof GameBarTodayFragment)) {
                    fragment = new GameBarTodayFragment();
                    // set the content
                    if(userMissions != null) {
                        ((GameBarTodayFragment)fragment).setData(userMissions);
                    }
                    detailsVisible = false;
                } else {
                    return;
                }
                break;

            case 2:
                // When details are shown, args[0] is passed as the badge, so a caller that set
                // detailsVisible must give at least one argument.
                if(detailsVisible) {
                    if(!(fragment instanceof GameBarChallengesDetailsFragment)) {
                        fragment = new GameBarChallengesDetailsFragment();
                        ((GameBarChallengesDetailsFragment)fragment).setMainFragment(GameBarFragment.this);
                        ((GameBarChallengesDetailsFragment)fragment).setBadge(args[0]);
                    } else {
                        return;
                    }
                } else {
                    // A new list fragment gets a reference back to this fragment and the stored
                    // challenges, if any have arrived.
                    if(!(fragment instanceof GameBarChallengesFragment)) {
                        fragment = new GameBarChallengesFragment();
                        ((GameBarChallengesFragment)fragment).setMainFragment(GameBarFragment.this);
                        if(userChallenges != null) {
                            ((GameBarChallengesFragment)fragment).setData(userChallenges);
                        }
                    } else {
                        return;
                    }
                }
                break;

            case 3:
                // The items fragment gets only the back reference; its badge count comes from the
                // myitems listener.
                if(!(fragment instanceof GameBarItemsFragment)) {
                    fragment = new GameBarItemsFragment();
                    ((GameBarItemsFragment)fragment).setMainFragment(GameBarFragment.this);
                    detailsVisible = false;
                } else {
                    return;
                }
                break;
        }

        // replace fragment
        transaction.replace(R.id.game_bar_container_fragment, fragment, fragment.getClass().getName());
        // Uses the class name as the fragment tag; the replacement happens when the fragment
        // manager runs the committed transaction.
        transaction.commit();
    }

    public void showTodayCounter(int count) {
        // A count below 1, including a negative one, is stored as 0 and hides the tab badge. The
        // header total adds today, challenges and items: 3 today, 2 challenges and 1 item show 6.
        if(count < 1) {
            counterToday = 0;
            showTotalNotificationsCounter(counterChallenges + counterToday + counterItems);
            hideTodayCounter();
        } else {
            counterToday = count;
            showTotalNotificationsCounter(counterChallenges + counterToday + counterItems);
            todayCounter.setText(String.valueOf(count));
            todayCounter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts below 1 are stored as 0 and hide the challenges badge; any count still updates the
     * header total first.
     */
    public void showChallengesCounter(int count) {
        if(count < 1) {
            counterChallenges = 0;
            showTotalNotificationsCounter(counterChallenges + counterToday + counterItems);
            hideChallengesCounter();
        } else {
            counterChallenges = count;
            showTotalNotificationsCounter(counterChallenges + counterToday + counterItems);
            challengesCounter.setText(String.valueOf(count));
            challengesCounter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule for items: below 1 hides the badge, otherwise it shows the number, and both paths
     * recompute the total.
     */
    public void showItemsCounter(int count) {
        if(count < 1) {
            counterItems = 0;
            showTotalNotificationsCounter(counterChallenges + counterToday + counterItems);
            hideItemsCounter();
        } else {
            counterItems = count;
            showTotalNotificationsCounter(counterChallenges + counterToday + counterItems);
            itemsCounter.setText(String.valueOf(count));
            itemsCounter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header badge is hidden when the sum is below 1, so it disappears only when all three tab
     * counts are 0.
     */
    public void showTotalNotificationsCounter(int count) {
        if(count < 1) {
            hideTotalNotificationsCounter();
        } else {
            totalNotifications.setText(String.valueOf(count));
            totalNotifications.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden badge takes no space in the tab layout.
     */
    public void hideTodayCounter() {
        todayCounter.setVisibility(View.GONE);
    }

    public void hideChallengesCounter() {
        challengesCounter.setVisibility(View.GONE);
    }

    public void hideItemsCounter() {
        itemsCounter.setVisibility(View.GONE);
    }

    public void hideTotalNotificationsCounter() {
        totalNotifications.setVisibility(View.GONE);
    }

    public void panelExpanded() {
    }

    /**
     * Changing the flag does not swap fragments by itself; it takes effect the next time
     * openFragment runs with tab 2 selected.
     */
    public void setDetailsVisible(boolean isVisible) {
        detailsVisible = isVisible;
    }

}
