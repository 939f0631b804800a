/*
 * Runs the app's side navigation drawer. It shows the current user's photo, cover, name, level and
 * optional title, and forwards each menu row click to a method of NavigationDrawerCallbacks, which
 * the host activity must implement. While the fragment is resumed, it listens to a per-user
 * Firebase notifications count and animates a badge with it. It links the drawer to the action bar
 * either with its own toggle (setUp) or with one supplied by the host (setUpBurgerMenu). One of
 * these must be called before openDrawer, lockDrawer, unlockDrawer, isDrawerLocked or closeDrawer,
 * because they all dereference mDrawerLayout.
 */
package com.calmerix.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.tools.TPToolTipRelativeLayout;
import com.calmerix.tools.TPToolTipView;
import com.calmerix.tools.Utils;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPAnimationUtils;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPRoundedImageView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment
{
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Toggle supplied by the host through setUpBurgerMenu; onOptionsItemSelected asks it only
     * after mDrawerToggle declines the item.
     */
    private android.support.v7.app.ActionBarDrawerToggle mSDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ScrollView mDrawerScrollView;
    /**
     * Captured in onCreateView just before setDrawerLayoutInterface, which passes it to the image
     * URL helper.
     */
    private Activity mActivity;

    /**
     * Written to the saved state in onSaveInstanceState and read back in onCreate.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True only when onCreate received saved state; setUp then does not auto-open the drawer.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Loaded from shared preferences in onCreate, then set and persisted the first time the drawer
     * is opened.
     */
    private boolean mUserLearnedDrawer;

    private TextView notificationsCounter;

    /**
     * Rebuilt on every onResume for the current user's hashed id; onPause detaches the listener
     * from this same reference.
     */
    private Firebase refNotifications;

    /**
     * These three hold views that setDrawerLayoutInterface has already wired to click listeners.
     */
    private View discoverButton;
    private View profileButton;
    private View storeButton;

    private TPToolTipRelativeLayout tpToolTipRelativeLayout;
    private TPToolTipView myToolTipView;
    private int hintIndex = 0;

    /**
     * Receives the unread-notifications count and drives the badge: positive counts show it with
     * an animation, and zero or negative counts hide it.
     */
    private ValueEventListener refNotificationsEventListener =  new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot)
        {
            // Ignores updates that arrive after the fragment has left its activity.
            if(NavigationDrawerFragment.this.getActivity()!=null)
            {
                if (snapshot.getValue() != null)
                {
                    // The snapshot value is converted to text and parsed, so a stored 3 becomes
                    // the int 3; a value that is not an integer would throw here.
                    int notifications = Integer.valueOf(snapshot.getValue().toString());
                    if (notificationsCounter != null)
                    {
                        if (notifications > 0)
                        {
                            notificationsCounter.setVisibility(View.VISIBLE);
                            // Animates from the number currently shown to the new count over 500
                            // ms, treating an empty badge as 0; for example, a badge showing 2
                            // that receives 5 tweens from 2 up to 5.
                            TPAnimationUtils.tweenIntValue(
                                    notificationsCounter,
                                    Integer.parseInt(TextUtils.isEmpty(notificationsCounter.getText().toString()) ? "0" : notificationsCounter.getText().toString()),
                                    notifications,
                                    500,
                                    null
                            );
                        } else {
                            // Clearing the text means the next positive count animates up from 0.
                            notificationsCounter.setText("");
                            notificationsCounter.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError)
        {
            // A failed read is only logged, so the badge keeps whatever it last showed.
            Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
        }
    };

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks
    {
        /**
         * Each method matches one drawer row. The fragment calls these methods only while
         * mCallbacks is set, that is, between onAttach and onDetach.
         */
        void onNavigationDrawerProfileClick();
        void onNavigationDrawerDiscoveryClick();
        void onNavigationDrawerInviteFriendsClick();
        void onNavigationDrawerFindFriendsClick();
        void onNavigationDrawerNotificationsClick();
        void onNavigationDrawerSettingsClick();
        void onNavigationDrawerHelpClick();
        void onNavigationDrawerPortfolioClick();
        void onNavigationDrawerStoreClick();
        void onNavigationDrawerFeedClick();
        void onNavigationDrawerLeaderboardsClick();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so on a first install the drawer counts as not yet learned.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Restores the saved position and records the restore, which setUp checks.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mDrawerScrollView = (ScrollView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        // Looked up once per view creation; the Firebase listener keeps updating this same badge
        // view.
        notificationsCounter = (TextView)mDrawerScrollView.findViewById(R.id.side_menu_notifications_badge);
        tpToolTipRelativeLayout = (TPToolTipRelativeLayout) mDrawerScrollView.findViewById(R.id.tooltipRelativeLayout);

        mActivity = getActivity();
        // Must run after mActivity is assigned, because the image helper takes the activity.
        setDrawerLayoutInterface();

        return mDrawerScrollView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Stays empty when no user is loaded or when the lookup throws, and the listener path is
        // still built with it.
        String userIdMd5 = "";
        try{
            if(CalmerixApplication.databaseBinder.userSet.size() > 0) {
                User currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
                // The first entry of userSet is treated as the signed-in user, and its id is
                // hashed with Utils.MD5 to form the path segment.
                userIdMd5 = Utils.MD5(currentUser.getUserID());
            }
        } catch (Exception ex){
            Log.e("Calmerix Error", "initFirebase: "+ex.getMessage());
        }
        // The path has the form base/hashedUserId/newnotifications, so each user listens only to
        // their own counter.
        refNotifications = new Firebase(String.format("%s/%s/newnotifications", "https://notifications-app.firebaseio.example", userIdMd5));

        // The listener is added on every resume and paired with its removal in onPause, so updates
        // arrive only while the fragment is visible.
        refNotifications.addValueEventListener(refNotificationsEventListener);
    }

    @Override
    public void onPause()
    {
        // Removing the listener before super.onPause stops badge updates while the fragment is
        // paused; it relies on onResume having created refNotifications.
        refNotifications.removeEventListener(refNotificationsEventListener);
        super.onPause();
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp or setUpBurgerMenu has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs an attached activity, because the container view is looked up in the activity's
        // layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();
        // Shows the home affordance so that home presses reach onOptionsItemSelected and the
        // toggle.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can close after the fragment has been removed; without this check,
                // getActivity() could be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first manual open writes the preference, so later opens skip the disk
                // write.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // apply() stores the flag in the background without blocking the UI thread.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Opens the drawer automatically only for a user who has never opened it, and only on
            // a fresh start rather than a restore.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting the call delays syncState until after the current frame, when the
                // drawer's restored open or closed state is known, so the indicator matches it.
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the drawer listener lets it receive the open and close events
        // overridden above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions using the new toolbar.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUpBurgerMenu(int fragmentId, DrawerLayout drawerLayout, android.support.v7.app.ActionBarDrawerToggle drawerToggle)
    {
        // Does nothing when the fragment is not attached, which leaves any earlier drawer fields
        // unchanged.
        if(getActivity() != null)
        {
            mFragmentContainerView = getActivity().findViewById(fragmentId);
            mDrawerLayout = drawerLayout;
            // Unlike setUp, this path adds no shadow, listener or auto-open; the host owns the
            // wiring of the supplied toggle.
            mSDrawerToggle = drawerToggle;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast at attach time, so every later callback call can assume the host
            // type.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes every click listener here a no-op after detach.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the position that onCreate restores.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Either toggle can consume the item, normally the home button; returning true stops
        // further dispatch.
        if ((mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
                || (mSDrawerToggle != null && mSDrawerToggle.onOptionsItemSelected(item))) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
    }

    private ActionBar getActionBar() {
        // Requires an ActionBarActivity host; any other activity type throws a ClassCastException
        // here.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    public  void openDrawer()
    {
        // Opens the drawer that was registered by setUp or setUpBurgerMenu.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void setSeletecMenu(int menuIndex)
    {
        LinearLayout menuList = (LinearLayout) mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_menus_list);
        // menuIndex is a child index within the menu list; an index out of range makes getChildAt
        // return null, and the call then throws. Earlier selections are not cleared.
        menuList.getChildAt(menuIndex).setSelected(true);
    }

    public void setDrawerLayoutInterface()
    {
        // With no current user, nothing is filled in and no row gets a click listener.
        if(CalmerixApplication.getCurrentUser() != null)
        {
            // The same profile image URL is loaded into both the rounded photo and the cover image
            // below.
            TPImageService.imageLoader.displayImage(
                    Utils.getMyImage(mActivity, CalmerixApplication.getCurrentUser().getImages().getProfileImage()),
                    (TPRoundedImageView) mDrawerScrollView.findViewById(R.id.navigation_drawer_user_photo),
                    CalmerixApplication.userImagesLoader
            );

            TPImageService.imageLoader.displayImage(
                    Utils.getMyImage(mActivity, CalmerixApplication.getCurrentUser().getImages().getProfileImage()),
                    (ImageView) mDrawerScrollView.findViewById(R.id.navigation_drawer_user_cover),
                    CalmerixApplication.userImagesLoader
            );

            ((TPFontableTextView)mDrawerScrollView.findViewById(R.id.navigation_drawer_user_name)).setText(CalmerixApplication.getCurrentUser().getFirstName()+" "+CalmerixApplication.getCurrentUser().getLastName());


            // An empty game-status title hides the category container and shows only the level;
            // otherwise both the level and the uppercased title are shown.
            if(TextUtils.isEmpty(CalmerixApplication.getCurrentUser().getGameStatus().getTitle()))
            {
                mDrawerScrollView.findViewById(R.id.navigation_drawer_user_category_container).setVisibility(View.GONE);
                ((TPFontableTextView)mDrawerScrollView.findViewById(R.id.navigation_drawer_user_level)).setText(getString(R.string.profile_level_description, CalmerixApplication.getCurrentUser().getGameStatus().getLevel()).toUpperCase());
            }
            else
            {
                mDrawerScrollView.findViewById(R.id.navigation_drawer_user_category_container).setVisibility(View.VISIBLE);
                ((TPFontableTextView)mDrawerScrollView.findViewById(R.id.navigation_drawer_user_level)).setText(getString(R.string.profile_level_description, CalmerixApplication.getCurrentUser().getGameStatus().getLevel()).toUpperCase());
                ((TPFontableTextView) mDrawerScrollView.findViewById(R.id.navigation_drawer_user_category)).setText(CalmerixApplication.getCurrentUser().getGameStatus().getTitle().toUpperCase());
            }


            // Each row forwards its click to exactly one NavigationDrawerCallbacks method through
            // the listener fields declared below.
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_discovery_list).setOnClickListener(openDiscoveryActivity);
            mDrawerScrollView.findViewById(R.id.navigation_drawer_user_area).setOnClickListener(openProfileActivity);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_find_friends).setOnClickListener(openFindFriendsActivity);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_settings).setOnClickListener(openSettingsActivity);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_portfolio_list).setOnClickListener(openPersonalPortfolioFragment);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_store_list).setOnClickListener(openStoreActivity);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_notifications_list).setOnClickListener(openNotificationsActivity);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_help).setOnClickListener(openHelpPage);
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_feed_list).setOnClickListener(openFeedActivity);

            // The leaderboards and invite rows use inline listeners but follow the same
            // null-checked forwarding.
            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_leaderboards).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCallbacks != null)
                        mCallbacks.onNavigationDrawerLeaderboardsClick();
                }
            });

            mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_invite_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCallbacks != null)
                        mCallbacks.onNavigationDrawerInviteFriendsClick();
                }
            });

            // These are the same store, portfolio and discovery views that were wired above.
            storeButton = mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_store_list);
            profileButton = mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_portfolio_list);
            discoverButton = mDrawerScrollView.findViewById(R.id.fragment_navigation_drawer_discovery_list);
        }
    }

    public void lockDrawer(){
        // Locked closed, the drawer cannot be opened by a swipe.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    /**
     * Restores normal swipe and toggle opening.
     */
    public void unlockDrawer(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
    }

    public boolean isDrawerLocked()
    {
        // 1 equals DrawerLayout.LOCK_MODE_LOCKED_CLOSED, the mode that lockDrawer sets, so this
        // reports true only for that lock.
        return (1 == mDrawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    public void closeDrawer(){
        // Closes every drawer in the layout, not only the start-side one.
        mDrawerLayout.closeDrawers();
    }


    /**
     * The field listeners are created together with the fragment, so they exist before
     * setDrawerLayoutInterface attaches them.
     */
    private View.OnClickListener openDiscoveryActivity = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerDiscoveryClick();

        }
    };

    private View.OnClickListener openFeedActivity = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerFeedClick();

        }
    };

    private View.OnClickListener openProfileActivity = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerProfileClick();

        }
    };

    private View.OnClickListener openFindFriendsActivity = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerFindFriendsClick();

        }
    };

    private View.OnClickListener openSettingsActivity = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerSettingsClick();

        }
    };

    private View.OnClickListener openPersonalPortfolioFragment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerPortfolioClick();
        }
    };

    private View.OnClickListener openStoreActivity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerStoreClick();
        }
    };

    private View.OnClickListener openNotificationsActivity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mCallbacks != null)
                mCallbacks.onNavigationDrawerNotificationsClick();
        }
    };
    /**
     * Like every row listener here, it does nothing once onDetach has cleared mCallbacks.
     */
    private View.OnClickListener openHelpPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mCallbacks != null) {
                mCallbacks.onNavigationDrawerHelpClick();
            }
        }
    };
}
