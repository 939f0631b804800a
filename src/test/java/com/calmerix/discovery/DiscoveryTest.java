package com.calmerix.discovery;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.database.Playlists;
import com.calmerix.database.TopCountry;
import com.calmerix.feed.FeedActivity;
import com.calmerix.login.LoginActivity;
import com.calmerix.main.GenericTabsPagerAdapter;
import com.calmerix.player.PlayerActivity;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.search.SearchActivity;
import com.calmerix.settings.SettingsActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older Discovery, started by its registered intent as the intro's end and the drawer
 * start it: its tabs, genres and navigation drawer against the API stand-in; and the drawer rules
 * of the base (a current screen keeps it locked). A phone-sized screen: below the toolbar and the game
 * bar's header, Robolectric's default one shows a single row of songs.
 */
@Config(qualifiers = "h640dp")
public class DiscoveryTest extends AppTest {

    /**
     * The first four titles the explore tab lists under its default hot sort; several tests wait
     * for them as the sign that the first page has loaded.
     */
    private static final String[] EXPLORE_HOT = {"Low Tide", "Salt Glass", "Harmonium Hymn", "Night Train North"};

    /**
     * Both fields are set only by start(); until it runs, helpers such as page() or toolbar()
     * dereference a null discovery.
     */
    private ActivityController<DiscoveryActivity> controller;
    private DiscoveryActivity discovery;

    private void start() throws Exception {
        // Logging in first means the activity's first requests carry this token, and discover()
        // builds its expected strings with the same token.
        Device.logIn("listener-token-0001");
        // setup() takes the activity through create, start and resume, so the first page requests
        // are already under way when start() returns.
        controller = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        discovery = controller.get();
    }

    /**
     * The pager creates fragment views lazily, so getView() can be null at first; the wait repeats
     * until the fragment at index i has a view.
     */
    private View page(final int i) {
        // A lambda may capture only effectively final locals, so the one-slot array carries the
        // view found inside the wait out to the return.
        final View[] view = new View[1];
        Device.waitFor("page " + i, () -> {
            ViewPager pager = (ViewPager) discovery.findViewById(R.id.main_activity_pager);
            view[0] = ((GenericTabsPagerAdapter) pager.getAdapter()).getItem(i).getView();
            return view[0] != null;
        });
        return view[0];
    }

    /** Waits until the page's list shows these titles first (views of that id, in row order). */
    private void shows(int page, int titleId, String... titles) {
        // The grid is looked up once, outside the wait, and the same view is polled until its rows
        // match.
        final GridView list = (GridView) page(page).findViewById(R.id.fragment_discovery_list);
        Device.waitFor(Arrays.toString(titles), () -> {
            List<String> shown = new ArrayList<>();
            // Collection stops once as many titles as expected are gathered, so later rows are
            // ignored and the check is on the first rows only; rows with no view of titleId are
            // skipped.
            for (int i = 0; i < list.getChildCount() && shown.size() < titles.length; i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
                if (title != null) {
                    shown.add(title.getText().toString());
                }
            }
            // Requiring VISIBLE keeps a grid that is still hidden from passing; list equality
            // checks order too, so the same titles in another order keep waiting.
            return list.getVisibility() == View.VISIBLE && shown.equals(Arrays.asList(titles));
        });
    }

    private boolean requested(String request) {
        return ApiStandIn.requests().contains(request);
    }

    /** The request of the first page of discovery songs with these parameters (name=value). */
    private static String discover(String... params) {
        Map<String, String> all = new TreeMap<>();
        // Parameters are split on ';', so values can hold commas. Given parameters come after the
        // defaults, so one with the same key, such as page=2, replaces the default. With no
        // parameters the trailing ';' leaves only an empty piece at the end, which split drops.
        for (String param : ("access_token=listener-token-0001;fields=links,images,market,artist,rankings,stats,am_i_following,level,game_status,"
                + "html5url,in_market,is_invested;image_size=@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi;lang=en;page=1;per_page=10;" + String.join(";", params)).split(";")) {
            // Only the first '=' separates key from value; a value containing '=' would stay
            // whole.
            all.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
        }
        return "GET /v1.2/discover " + all;
    }

    private Toolbar toolbar() {
        return (Toolbar) discovery.findViewById(R.id.toolbar);
    }

    private MenuItem menuItem(final int id) {
        // Menu items can appear after the activity is built, and the genres screen swaps in its
        // own menu, so the lookup waits before returning the item.
        Device.waitFor("menu item", () -> toolbar().getMenu().findItem(id) != null);
        return toolbar().getMenu().findItem(id);
    }

    private View drawerRow(int id) {
        // The drawer fragment is found through the framework fragment manager, not the support one
        // used for the genres fragment.
        return discovery.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(id);
    }

    /** Ends the drawer's slide: the time passes and a frame is drawn (Robolectric draws none itself). */
    private static void slide(DrawerLayout drawer) {
        // Advancing the main looper's clock by a second runs the delayed tasks of the drawer's
        // slide. computeScroll then lets the drawer settle at the new time, and the last idle runs
        // whatever that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int drawerLock() {
        // Only the START gravity's lock mode is read; the tests compare it with LOCK_MODE_UNLOCKED
        // and LOCK_MODE_LOCKED_CLOSED.
        return ((DrawerLayout) discovery.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void itsTabsListSongsRankingAndPlaylistsAndAPlayButtonPlays() throws Exception {
        start();
        assertEquals("Discover", toolbar().getTitle().toString());
        ViewPager pager = (ViewPager) discovery.findViewById(R.id.main_activity_pager);
        // Index 2 is the third tab, the playlists page used throughout the tests.
        assertEquals("Playlists", pager.getAdapter().getPageTitle(2).toString());
        // explore: the week's hot songs of the user's genres; ranking: every genre, by plays
        shows(0, R.id.song_square_item_title, EXPLORE_HOT);
        assertTrue(requested(discover("genre=ambient,folk", "sort=popularity", "timeframe=week", "type=hot")));
        shows(1, R.id.song_rectangle_item_title, "Night Drive", "Sodium Lights");
        assertEquals("1", ((TextView) ((GridView) page(1).findViewById(R.id.fragment_discovery_list)).getChildAt(0)
                .findViewById(R.id.song_rectangle_item_position)).getText().toString());
        shows(2, R.id.tvTitle, "After Midnight", "Running Late", "Coastline", "Sunday Morning");

        // The player button stays hidden until a song plays.
        assertEquals(View.GONE, discovery.playerButton.getVisibility());
        ((GridView) page(0).findViewById(R.id.fragment_discovery_list)).getChildAt(1).findViewById(R.id.song_square_item_play_button).performClick();
        Device.waitFor("Salt Glass to play", () -> discovery.getCurrrentPlayingSong() != null
                && discovery.getCurrrentPlayingSong().getTitle().equals("Salt Glass") && discovery.playerButton.getVisibility() == View.VISIBLE);
        discovery.playerButton.performClick();
        // getNextStartedActivity consumes the recorded intent, so later checks see only intents
        // started after this one.
        assertEquals(PlayerActivity.class.getName(), shadowOf(discovery).getNextStartedActivity().getComponent().getClassName());
        // a Discovery opened while the song plays offers the player too
        DiscoveryActivity again = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        Device.waitFor("the player button", () -> again.playerButton.getVisibility() == View.VISIBLE && again.isPlayingMusic());

        // a playlist's play button plays it from its first song
        ((GridView) page(2).findViewById(R.id.fragment_discovery_list)).getChildAt(0).findViewById(R.id.ivPlay).performClick();
        // Tapping row 0's play button, playlist 6, ends once the current song is "Sodium Lights",
        // which the test treats as the playlist's first song.
        Device.waitFor("After Midnight to play", () -> discovery.getCurrrentPlayingSong().getTitle().equals("Sodium Lights"));
        assertTrue(requested("GET /v1.2/playlist/6 {access_token=listener-token-0001, fields=biography,links,images,artist,market,am_i_following,followers,"
                + "html5url,location,in_market,is_invested,links, image_size=@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi, lang=en, playlist_id=6}"));
    }

    @Test
    public void aPlaylistWhoseSongsFailToLoadStopsItsSpinner() throws Exception {
        start();
        shows(2, R.id.tvTitle, "After Midnight", "Running Late", "Coastline", "Sunday Morning");
        GridView grid = (GridView) page(2).findViewById(R.id.fragment_discovery_list);
        // The first row's item is the playlist with id 6, the one whose request the wait below
        // looks for.
        assertEquals("6", ((Playlists) grid.getItemAtPosition(0)).getId());
        // After the token is revoked, requests go out as "revoked-token", so the playlist's songs
        // fail to load.
        Device.revokeToken();
        grid.getChildAt(0).findViewById(R.id.ivPlay).performClick();
        // Both conditions must hold: the row's loading indicator is GONE and the failing request
        // was actually sent, so a spinner that never appeared does not pass.
        Device.waitFor("the spinner to stop", () -> grid.getChildAt(0).findViewById(R.id.pbLoading).getVisibility() == View.GONE
                && ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/playlist/6 {access_token=revoked-token")));
    }

    @Test
    public void theSortsAndTheCountryChoiceReloadTheLists() throws Exception {
        start();
        shows(0, R.id.song_square_item_title, EXPLORE_HOT);
        page(0).findViewById(R.id.tvNew).performClick();
        shows(0, R.id.song_square_item_title, "Harbour Noise", "Night Train North", "Candle Road", "Salt Glass");
        // The new sort switches to sort=mostrecent, timeframe=alltime and type=new while keeping
        // the user's genres.
        assertTrue(requested(discover("genre=ambient,folk", "sort=mostrecent", "timeframe=alltime", "type=new")));
        // recommended leaves out the artists the user follows (1, 2 and 4)
        page(0).findViewById(R.id.tvRecommended).performClick();
        shows(0, R.id.song_square_item_title, "Night Train North", "River Song");

        // the country list starts with "all" (no filter, not reloaded); a country filters the ranking
        Spinner countries = (Spinner) page(1).findViewById(R.id.fragment_discovery_list_first_spinner);
        // The ranking tab's country spinner has five entries once loaded, with "all" selected at
        // first.
        Device.waitFor("the countries", () -> countries.getCount() == 5);
        assertEquals("all", ((TopCountry) countries.getSelectedItem()).getTopCountryId());
        shows(1, R.id.song_rectangle_item_title, "Night Drive", "Sodium Lights");
        // Entry 3 is the country whose request carries country=FR, as the assertion two lines
        // below checks.
        countries.setSelection(3);
        shows(1, R.id.song_rectangle_item_title, "Blue Trio", "Handclaps");
        assertTrue(requested(discover("country=FR", "sort=ranking", "timeframe=week")));

        // recommended playlists: the most followed; the one the user follows shows a star and its owner
        page(2).findViewById(R.id.tvRecommended).performClick();
        // In the recommended playlists, the followed playlist's title shows as a star and its
        // owner's name.
        shows(2, R.id.tvTitle, "\u2605 Mira Toft", "Coastline", "After Midnight", "Loud Hours");
    }

    @Test
    public void theGenresScreenSavesTheChosenGenresWithTheDrawerLocked() throws Exception {
        start();
        shows(0, R.id.song_square_item_title, EXPLORE_HOT);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        // with the genres' back arrow, the home button goes back
        toolbar().getMenu().performIdentifierAction(menuItem(R.id.action_discovery_genres).getItemId(), 0);
        menuItem(R.id.action_discovery_genres_save);
        // The home button here pops the genres fragment rather than toggling the drawer, as the
        // null lookup after it shows.
        shadowOf(discovery).clickMenuItem(android.R.id.home);
        assertNull(discovery.getSupportFragmentManager().findFragmentByTag(DiscoveryGenresFragment.class.getName()));
        toolbar().getMenu().performIdentifierAction(menuItem(R.id.action_discovery_genres).getItemId(), 0);
        final MenuItem save = menuItem(R.id.action_discovery_genres_save);
        assertEquals("Genres", toolbar().getTitle().toString());
        // The drawer is locked closed while the genres screen shows, and unlocked again after
        // saving.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());

        // the user's genres come selected; Rock is added, Folk taken off
        final View genres = discovery.getSupportFragmentManager().findFragmentByTag(DiscoveryGenresFragment.class.getName()).getView();
        // One slot each for the Rock and Folk buttons, filled inside the wait lambda.
        final View[] buttons = new View[2];
        Device.waitFor("the user's genres", () -> {
            ArrayList<View> rock = new ArrayList<>(), folk = new ArrayList<>();
            genres.findViewsWithText(rock, "Rock", View.FIND_VIEWS_WITH_TEXT);
            genres.findViewsWithText(folk, "Folk", View.FIND_VIEWS_WITH_TEXT);
            // The matched text view's parent is taken as the clickable, selectable genre button.
            buttons[0] = (View) rock.get(0).getParent();
            buttons[1] = (View) folk.get(0).getParent();
            // The wait ends only when Folk, one of the user's genres, is selected and Rock is
            // enabled, meaning the user's genres have loaded.
            return buttons[1].isSelected() && buttons[0].isEnabled();
        });
        assertFalse(buttons[0].isSelected());
        buttons[0].performClick();
        buttons[1].performClick();
        MenuItemCompat.getActionView(save).performClick();
        Device.waitFor("Discover again", () -> discovery.getSupportFragmentManager().findFragmentByTag(DiscoveryGenresFragment.class.getName()) == null);
        // Starting from ambient and folk, adding Rock and removing Folk posts genres=ambient,rock.
        assertTrue(requested("POST /v1.2/me/genres {access_token=listener-token-0001, genres=ambient,rock, lang=en}"));
        assertEquals("Genres saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Discover", toolbar().getTitle().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
    }

    @Test
    public void theDrawerAndTheSearchBoxStartTheOtherScreens() throws Exception {
        start();
        shows(0, R.id.song_square_item_title, EXPLORE_HOT);
        assertEquals("Lena Marsh", ((TextView) drawerRow(R.id.navigation_drawer_user_name)).getText().toString());
        assertTrue(drawerRow(R.id.fragment_navigation_drawer_discovery_list).isSelected());
        // Each route pairs a drawer row id with the class name it must start; some are given as
        // strings instead of class references.
        Object[][] routes = {
                {R.id.fragment_navigation_drawer_feed_list, FeedActivity.class.getName()},
                {R.id.fragment_navigation_drawer_store_list, "com.calmerix.store.StoreActivity"},
                {R.id.fragment_navigation_drawer_leaderboards, "com.calmerix.leaderboards.LeaderboardsActivity"},
                {R.id.fragment_navigation_drawer_notifications_list, "com.calmerix.notifications.NotificationsActivity"},
                {R.id.fragment_navigation_drawer_find_friends, "com.calmerix.friends.FindFriendsActivity"},
                {R.id.fragment_navigation_drawer_discovery_list, DiscoveryActivity.class.getName()},
                {R.id.fragment_navigation_drawer_settings, SettingsActivity.class.getName()}};
        for (Object[] route : routes) {
            drawerRow((Integer) route[0]).performClick();
            // Each click's intent is consumed here, so each iteration checks only its own route.
            Intent started = shadowOf(discovery).getNextStartedActivity();
            assertEquals(route[1], started.getComponent().getClassName());
            // every route is a registered screen
            assertNotNull(discovery.getPackageManager().resolveActivity(started, 0));
        }
        // The user area and the portfolio row both open the profile of user "1".
        for (int row : new int[]{R.id.navigation_drawer_user_area, R.id.fragment_navigation_drawer_portfolio_list}) {
            drawerRow(row).performClick();
            Intent profile = shadowOf(discovery).getNextStartedActivity();
            assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("1", profile.getStringExtra(ProfileActivity.USER_EXTRA_ID));
        }
        drawerRow(R.id.fragment_navigation_drawer_help).performClick();
        Intent help = shadowOf(discovery).getNextStartedActivity();
        assertEquals(SettingsActivity.WEBVIEW_FRAGMENT, help.getIntExtra(SettingsActivity.SETTINGS_INITIAL_FRAGMENT, 0));
        assertEquals("Help", help.getStringExtra(SettingsActivity.SETTINGS_INITIAL_FRAGMENT_TITLE));
        // the toolbar's search box submits to Discovery, which searches everything
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tide"));
        Intent search = shadowOf(discovery).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("tide", search.getStringExtra("searchTerm"));
        drawerRow(R.id.fragment_navigation_drawer_invite_friends).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing() && invite.findViewById(R.id.rlShareAppInvite) != null);

        // the toolbar's home button opens and closes the drawer (open at first, as the user has not used it yet)
        DrawerLayout drawer = (DrawerLayout) discovery.findViewById(R.id.drawer_layout);
        // The drawer starts open here.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(discovery).clickMenuItem(android.R.id.home);
        // Without slide() the drawer would stay mid-slide and isDrawerOpen would not reflect the
        // toggle.
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(discovery).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Unlike on LoginActivity, home on Discovery toggles the drawer and does not finish the
        // activity.
        assertFalse(discovery.isFinishing());
    }

    @Test
    public void aCurrentScreenKeepsTheDrawerLockedAndItsHomeButtonGoesBack() throws Exception {
        Device.logIn("listener-token-0001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) login.findViewById(R.id.drawer_layout);
        // Even after unlockNavigationDrawer, the lock mode stays LOCKED_CLOSED on this screen.
        login.unlockNavigationDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // This screen has no drawer fragment, no support action bar and a hidden player button.
        assertNull(login.getFragmentManager().findFragmentById(R.id.navigation_drawer));
        assertNull(login.getSupportActionBar());
        assertEquals(View.GONE, login.playerButton.getVisibility());
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aFailedRankingPageEndsThePagingWithoutAddingThePreviousPageAgain() throws Exception {
        start();
        shows(1, R.id.song_rectangle_item_title, "Night Drive", "Sodium Lights");
        GridView grid = (GridView) page(1).findViewById(R.id.fragment_discovery_list);
        // showing the pending last row loads the next page: 10 more songs, and the pending row again
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        // 21 rows means 20 songs from two pages of ten, plus the pending row again.
        Device.waitFor("page 2", () -> grid.getAdapter().getCount() == 21);
        Device.revokeToken();
        // With the token revoked, rendering the pending row again requests page 3, which fails.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        Device.waitFor("page 3's answer", () -> grid.getAdapter().getCount() != 21);
        // 20 rows means the pending row was removed and nothing was added; appending page 2 again
        // would give 30 or more.
        assertEquals(20, grid.getAdapter().getCount());
        // " page=3," with its leading space and trailing comma matches only the page key, not
        // per_page, and not a value such as page=30.
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/discover ") && r.contains("access_token=revoked-token") && r.contains(" page=3,")));
    }
}
