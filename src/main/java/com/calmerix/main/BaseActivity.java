package com.calmerix.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.sromku.simple.fb.SimpleFacebook;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.UserUniqueLink;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.feed.FeedActivity;
import com.calmerix.game.GameBarFragment;
import com.calmerix.friends.FindFriendsActivity;
import com.calmerix.leaderboards.LeaderboardsActivity;
import com.calmerix.login.LoginActivity;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.BaseApi;
import com.calmerix.notifications.NotificationsActivity;
import com.calmerix.player.PlayerActivity;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.settings.SettingsActivity;
import com.calmerix.store.StoreActivity;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.FloatingActionButton;
import com.calmerix.util.TLog;
import com.calmerix.util.ViewServer;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base for app activities. Picks the layout from getActivityType, forwards activity results to
 * SimpleFacebook, and reports invites and shares to analytics and the server. For the older
 * screens it also hosts the navigation drawer, the toolbar title and the floating player button
 * (see "The older screens' parts" below).
 */
public class BaseActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set in onCreate to the most recently created instance. launchLogin uses it as the intent
     * context.
     */
    public static BaseActivity baseActivity;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TABBED = 1;
    public static final int TYPE_PROFILE = 2;
    public static final int TYPE_PROFILE_ARTIST = 3;
    public static final int TYPE_SETTINGS = 4;
    public static final int TYPE_DISCOVER = 5;
    public static final int TYPE_WEBVIEW = 6;
    public static final int TYPE_SEARCH = 7;
    public static final int TYPE_PLAYER_NO_TOOLBAR = 8;

    public static final int FRAGMENT_MAIN = 1;
    public static final int REQUEST_INVITE = 20;
    public static final int REQUEST_SHARE_SONG = 21;
    public static final int REQUEST_SHARE_ARTIST = 22;
    public static final int REQUEST_SHARE_PLAYLIST = 23;
    public static final int PERMISSION_EXTERNAL_STORAGE = 200;
    public static final int PERMISSION_PUSH = 201;

    public AppBarLayout appBarLayout;
    public CoordinatorLayout mCoord;
    public int currentMenu=0;
    public SimpleFacebook mSimpleFacebook;
    public BaseApi apiBase;
    public int mCurrentFragment = 0;

    /** The floating button that opens the player: the base layout's, or one a screen's own layout assigns in onCreate. */
    public FloatingActionButton playerButton;
    /** The drawer of an older screen; null until the screen asks for it with setMenuSelected. */
    protected NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;
    /** The drawer's menu row to mark once the drawer's view exists. */
    private int mMenuSelected;
    /** True while a fragment shows the back arrow in the drawer button's place (showBackToolBar). */
    private boolean mBackToolBar;

    /**
     * refreshState runs from the constructor, before onCreate. A subclass override runs here
     * before the subclass's own field initializers.
     */
    public BaseActivity() {
        refreshState();
    }

    public void refreshState() {

        if (CalmerixApplication.isLogged()) {
            //logged
        }
        else {
            //not logged
        }
    }

    public int getActivityType() {
        return TYPE_DEFAULT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses override getActivityType. A value with no branch below sets no content view,
        // so the findViewById calls return null.
        if (getActivityType() == TYPE_DEFAULT)
            setContentView(R.layout.activity_base);
        else if (getActivityType() == TYPE_TABBED)
            setContentView(R.layout.activity_base_tab);
        else if (getActivityType() == TYPE_PROFILE)
            setContentView(R.layout.activity_base_profile);
        else if (getActivityType() == TYPE_PROFILE_ARTIST)
            setContentView(R.layout.activity_base_profile_artist);
        else if (getActivityType() == TYPE_SETTINGS)
            setContentView(R.layout.activity_base_settings);
        else if (getActivityType() == TYPE_WEBVIEW)
            setContentView(R.layout.activity_base_webview);
        else if (getActivityType() == TYPE_DISCOVER)
            setContentView(R.layout.activity_base_discover);
        else if (getActivityType() == TYPE_SEARCH)
            setContentView(R.layout.activity_base_search);
        else if (getActivityType() == TYPE_PLAYER_NO_TOOLBAR)
            setContentView(R.layout.activity_base_player_no_toolbar);

        baseActivity = this;

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mCoord = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // The base layout's drawer stays locked closed unless the screen asks for it (setMenuSelected).
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        playerButton = (FloatingActionButton) findViewById(R.id.floating_action_button_player);
        if (playerButton != null)
            playerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseActivity.this, PlayerActivity.class));
                }
            });

        // Paired with removeWindow in onDestroy.
        ViewServer.get(this).addWindow(this);

        mSimpleFacebook = SimpleFacebook.getInstance(this);
        apiBase = ApiManager.getInstance(this).retro.create(BaseApi.class);
        // Makes the first onResume skip refreshState, because the constructor already ran it.
        // Later resumes refresh.
        justCreated = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ViewServer.get(this).removeWindow(this);
    }

    boolean justCreated=false;
    @Override
    protected void onResume() {
        super.onResume();
        if (justCreated){
            justCreated = false;
        } else {
            refreshState();
        }
        // Re-fetched on every resume so it is bound to the activity that is in front.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        ViewServer.get(this).setFocusedWindow(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean visto = false;
        // The toolbar home/up button behaves like back; with a drawer (and no back arrow shown) it
        // opens and closes the drawer.
        if (item.getItemId() == android.R.id.home){
            if (mNavigationDrawerFragment != null && !mBackToolBar) {
                if (mNavigationDrawerFragment.isDrawerOpen()) mNavigationDrawerFragment.closeDrawer();
                else mNavigationDrawerFragment.openDrawer();
                return true;
            }
            onBackPressed();
            return true;
        }
        else{
            visto = super.onOptionsItemSelected(item);
        }
        return visto;
    }

    /**
     * The layout chosen in onCreate must contain R.id.container. Call this only after
     * super.onCreate.
     */
    protected void setPageLayout(int resource) {

        FrameLayout mContainer = (FrameLayout) findViewById(R.id.container);
        LayoutInflater inflater  = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, mContainer, true);
    }



    public void launchLogin() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        startActivity(intent);

    }

    protected void hideActionBar() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SimpleFacebook sees every result, whatever the request code.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK){
            // The result must carry the playlist_name extra. Its value is shown in the dialog.
            String playlistTitle = data.getStringExtra("playlist_name");
            CalmerixDialog.showSongAddedDialog(this, playlistTitle);
        }
        if (resultCode == RESULT_OK &&
                (requestCode == REQUEST_INVITE
                        || requestCode == REQUEST_SHARE_SONG
                        || requestCode == REQUEST_SHARE_ARTIST
                        || requestCode == REQUEST_SHARE_PLAYLIST)) {

            // Get the invitation IDs of all sent messages
            int requestedAction = requestCode;
            // The number of invitation ids is the number of messages actually sent.
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            TLog.d(this,"Sent invites("+ids.length+"). Now going to shizzle and google analytics");
            analytic(requestedAction,ids.length);
        }
    }

    /**
     * Sends an analytics event with the invite count as its value. A type matching no case sends
     * the event without category or action. The same count is then posted to the server, and its
     * response or failure is ignored.
     */
    public void analytic(int type, int nInvites) {

        TLog.d(this,"Everyday im analyting!: "+type+"/"+nInvites);
        // Get tracker.
        Tracker t = ((CalmerixApplication) getApplication()).getTracker(
                CalmerixApplication.TrackerName.CALMERIX_TRACKER);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        switch (type) {
            case REQUEST_INVITE:
                builder.setCategory("appinvite_invite");
                builder.setAction("_referral");
                break;
            case REQUEST_SHARE_PLAYLIST:
                builder.setCategory("appinvite_share");
                builder.setAction("_playlist");
                break;
            case REQUEST_SHARE_ARTIST:
                builder.setCategory("appinvite_share");
                builder.setAction("_artist");
                break;
            case REQUEST_SHARE_SONG:
                builder.setCategory("appinvite_share");
                builder.setAction("_song");
                break;
            default:
                break;
        }
        // Build and send an Event.
        builder.setValue(nInvites);
        t.send(builder.build());

        HashMap<String,String> map = new HashMap<>();

        // The server receives the count as a string, for example "3".
        map.put("value",""+nInvites);
        map.put("source","android_invite");

        apiBase.inviteEmails(map).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    public void setActionBarMenuResource(int resource) {
        currentMenu = resource;
        // Rebuilds the options menu so currentMenu takes effect.
        invalidateOptionsMenu();
    }

    public void getMeUniqueLink() {
        HashMap<String,String> map = new HashMap<>();
        map.put("access_token", CalmerixApplication.getAccessToken());
        apiBase.getMeUniqueLink(map).enqueue(new retrofit2.Callback<UserUniqueLink>() {
            @Override
            public void onResponse(Call<UserUniqueLink> call, Response<UserUniqueLink> response) {
                // An empty body leaves the stored referral_code unchanged.
                if (response.body() != null) {
                    CalmerixPreferences.getInstance(BaseActivity.this).putPreference("referral_code", response.body().getCode());
                }
            }

            @Override
            public void onFailure(Call<UserUniqueLink> call, Throwable t) {

            }
        });
    }

    // ---- The older screens' parts: navigation drawer, toolbar title, floating player button, game bar

    /**
     * Asks for the navigation drawer (an older screen calls it in onCreate) and marks its menu row
     * (0 discovery, 1 feed, 2 portfolio, 3 store, 4 notifications, 5 find friends, 6 leaderboards).
     * The toolbar becomes the action bar and the drawer is usable; a layout without a drawer ignores it.
     */
    public void setMenuSelected(int index) {
        if (mDrawerLayout == null)
            return;
        mMenuSelected = index;
        if (mNavigationDrawerFragment == null) {
            supportActionBar();
            mNavigationDrawerFragment = new NavigationDrawerFragment();
            getFragmentManager().beginTransaction().replace(R.id.navigation_drawer, mNavigationDrawerFragment).commit();
            unlockNavigationDrawer();
        }
    }

    /** The drawer's view exists once the activity is created: it is tied to the toolbar here. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mNavigationDrawerFragment != null) {
            getFragmentManager().executePendingTransactions();
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);
            mNavigationDrawerFragment.setSeletecMenu(mMenuSelected);
        }
    }

    /** Keeps the drawer closed (a fragment that shows a back arrow); no-op without a drawer. */
    public void lockNavigationDrawer() {
        if (mNavigationDrawerFragment != null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    /** Lets the user open the drawer again; no-op on a screen that did not ask for one. */
    public void unlockNavigationDrawer() {
        if (mNavigationDrawerFragment != null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
    }

    /** Shows the back arrow on the toolbar: its home button then goes back instead of opening the drawer. */
    public void showBackToolBar() {
        mBackToolBar = true;
        ActionBar actionBar = supportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(null);
        }
    }

    /** Ends showBackToolBar: the drawer's button (on a screen with a drawer) is back. */
    public void hideBackToolBar() {
        mBackToolBar = false;
        if (mNavigationDrawerFragment != null && getSupportActionBar() != null)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
    }

    /** Shows the home button as up on the toolbar (the action bar). */
    protected void showActionBarUp() {
        ActionBar actionBar = supportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /** The title on the toolbar (the action bar). */
    protected void setActionBarTitle(String title) {
        ActionBar actionBar = supportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    /** The layout's toolbar as the support action bar, set on first use; null without a toolbar. */
    private ActionBar supportActionBar() {
        if (getSupportActionBar() == null && findViewById(R.id.toolbar) instanceof Toolbar)
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        return getSupportActionBar();
    }

    /** Shows the floating player button (the music service holds a song). */
    protected void showFloatingMenu() {
        if (playerButton != null)
            playerButton.setVisibility(View.VISIBLE);
    }

    /** Hides the floating player button (playback stopped). */
    protected void hideFloatingMenu() {
        if (playerButton != null)
            playerButton.setVisibility(View.GONE);
    }

    /** Adds the game bar (game.GameBarFragment) under the toolbar, its header row only; Discovery and the activity feed call it in onCreate. */
    protected void addGameBar() {
        getSupportFragmentManager().beginTransaction().replace(R.id.game_bar, new GameBarFragment()).commit();
    }

    /** Whether the game bar shows its tabs and their content. */
    protected boolean isGameBarExpanded() {
        View tabs = findViewById(R.id.fragment_game_bar_tabs);
        return tabs != null && tabs.getVisibility() == View.VISIBLE;
    }

    /** Back's first step: the game bar shows its header row only. */
    protected void collapseGameBar() {
        toggleGameBar(null);
    }

    /** A tap on the game bar's header row (its layout's onClick) shows or hides its tabs and their content. */
    public void toggleGameBar(View header) {
        int visibility = isGameBarExpanded() ? View.GONE : View.VISIBLE;
        findViewById(R.id.fragment_game_bar_tabs).setVisibility(visibility);
        findViewById(R.id.game_bar_container_fragment).setVisibility(visibility);
        if (visibility == View.VISIBLE)
            ((GameBarFragment) getSupportFragmentManager().findFragmentById(R.id.game_bar)).panelExpanded();
    }

    // The drawer's routes (NavigationDrawerFragment.NavigationDrawerCallbacks). The screens of the
    // store, leaderboards, notifications and friends areas are started by their registered names.

    @Override
    public void onNavigationDrawerProfileClick() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.USER_EXTRA_ID, CalmerixApplication.getCurrentUser().getUserID());
        startActivity(intent);
    }

    @Override
    public void onNavigationDrawerDiscoveryClick() {
        startActivity(new Intent(this, DiscoveryActivity.class));
    }

    @Override
    public void onNavigationDrawerInviteFriendsClick() {
        CalmerixDialog.showAppInviteDialog(this);
    }

    @Override
    public void onNavigationDrawerFindFriendsClick() {
        startActivity(new Intent(this, FindFriendsActivity.class));
    }

    @Override
    public void onNavigationDrawerNotificationsClick() {
        startActivity(new Intent(this, NotificationsActivity.class));
    }

    @Override
    public void onNavigationDrawerSettingsClick() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /** The help page in the settings' web view. */
    @Override
    public void onNavigationDrawerHelpClick() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra(SettingsActivity.SETTINGS_INITIAL_FRAGMENT, SettingsActivity.WEBVIEW_FRAGMENT);
        intent.putExtra(SettingsActivity.SETTINGS_INITIAL_FRAGMENT_URL, "http://www.app.example/help/");
        intent.putExtra(SettingsActivity.SETTINGS_INITIAL_FRAGMENT_TITLE, getString(R.string.label_old_menu_help));
        startActivity(intent);
    }

    /** The user's portfolio lives on the own profile. */
    @Override
    public void onNavigationDrawerPortfolioClick() {
        onNavigationDrawerProfileClick();
    }

    @Override
    public void onNavigationDrawerStoreClick() {
        startActivity(new Intent(this, StoreActivity.class));
    }

    @Override
    public void onNavigationDrawerFeedClick() {
        startActivity(new Intent(this, FeedActivity.class));
    }

    @Override
    public void onNavigationDrawerLeaderboardsClick() {
        startActivity(new Intent(this, LeaderboardsActivity.class));
    }
}
