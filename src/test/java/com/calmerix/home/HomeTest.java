package com.calmerix.home;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.artist.ArtistTest;
import com.calmerix.circles.ArtistCirclePostActivity;
import com.calmerix.discover.DiscoverActivity;
import com.calmerix.discover.DiscoverFragment;
import com.calmerix.discover.DiscoverTest;
import com.calmerix.login.LoginActivity;
import com.calmerix.search.SearchActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home screen from the app's start: its tabs against the API stand-in. */
public class HomeTest extends AppTest {

    /**
     * Set by start; every helper and test reads the screen from here.
     */
    HomeActivity home;

    /**
     * Nothing logs in here, so Home starts as a guest unless the test logged in beforehand.
     */
    private void start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }


    private Intent nextStarted() {
        // Each call takes the next intent from the shadow's queue, so two calls in a row return
        // two different starts.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startsAsAGuestWithFourTabsAndAHiddenPlayer() {
        start();
        assertFalse(CalmerixApplication.isLogged());
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        Device.homeTab(home, HomeProfileGuestFragment.class);
        // A panel height of 0 means the player is hidden while nothing plays.
        assertEquals(0, ((SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout)).getPanelHeight());
    }

    @Test
    public void aFirstStartAsksForThePhoneStatePermission() {
        start();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request uses code 201.
        assertEquals(201, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void featuredShowsTheBlocksAndDropsAnEmptyOne() {
        start();
        final FeaturedFragment featured = Device.homeTab(home, FeaturedFragment.class);
        // The trailing slash counts only the per-block requests, not the list request; four blocks
        // are asked for and three stay in the container, the empty one being dropped. The third
        // block holds a single child.
        Device.waitFor("the blocks", () -> ApiStandIn.requests().stream().filter(r -> r.startsWith("GET /v1.2/homeblocks/")).count() == 4
                && featured.llBlocksContainer.getChildCount() == 3
                && ((ViewGroup) featured.llBlocksContainer.getChildAt(2).findViewById(R.id.hs)).getChildCount() == 1);
        assertEquals("New releases", ((TextView) featured.llBlocksContainer.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Portugal", ((TextView) featured.llBlocksContainer.getChildAt(1).findViewById(R.id.tvLocation)).getText().toString());
    }

    @Test
    public void featuredCardsPlayASongOpenAnArtistAndPlayAPlaylist() {
        start();
        FeaturedFragment featured = Device.homeTab(home, FeaturedFragment.class);
        // the empty block can be dropped before the others' lists arrive
        Device.waitFor("the blocks", () -> featured.llBlocksContainer.getChildCount() == 3
                && ((ViewGroup) featured.llBlocksContainer.getChildAt(0).findViewById(R.id.hs)).getChildCount() == 1
                && ((ViewGroup) featured.llBlocksContainer.getChildAt(1).findViewById(R.id.hs)).getChildCount() == 1
                && ((ViewGroup) featured.llBlocksContainer.getChildAt(2).findViewById(R.id.hs)).getChildCount() == 1);
        RecyclerView songs = (RecyclerView) ((ViewGroup) featured.llBlocksContainer.getChildAt(0).findViewById(R.id.hs)).getChildAt(0);
        // The title is read before the click, so that later checks can tell this song from the
        // playlist's.
        final String title = ((TextView) Device.row(songs, 1).findViewById(R.id.tvSongName)).getText().toString();
        Device.row(songs, 1).findViewById(R.id.rlContainer).performClick();
        Device.waitFor("the song to play", () -> home.getCurrentPlayingSong() != null && home.getCurrentPlayingSong().getTitle().equals(title));

        RecyclerView artists = (RecyclerView) ((ViewGroup) featured.llBlocksContainer.getChildAt(1).findViewById(R.id.hs)).getChildAt(0);
        Device.row(artists, 0).findViewById(R.id.rlContainer).performClick();
        Intent artist = nextStarted();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        // The first artist card passes the slug quiet-atlas in the artist:slug extra.
        assertEquals("quiet-atlas", artist.getStringExtra("artist:slug"));

        RecyclerView playlists = (RecyclerView) ((ViewGroup) featured.llBlocksContainer.getChildAt(2).findViewById(R.id.hs)).getChildAt(0);
        Device.row(playlists, 0).findViewById(R.id.rlContainer).performClick();
        // The playlist counts as playing once the current song is no longer the one picked
        // earlier.
        Device.waitFor("the playlist to play", () -> {
            SongData song = home.getCurrentPlayingSong();
            return song != null && !song.getTitle().equals(title);
        });
    }

    @Test
    public void theSearchBoxOpensSearchWithTheTerm() {
        start();
        FeaturedFragment featured = Device.homeTab(home, FeaturedFragment.class);
        // Finds the EditText nested inside the search view.
        EditText box = Device.find(featured.mSearchView, EditText.class);
        box.setText("vesper");
        // The IME search action stands in for the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("vesper", search.getStringExtra("searchTerm"));
    }

    @Test
    public void aRefusedFeaturedListLeavesTheTabUsable() throws Exception {
        Device.logIn("listener-token-0001");
        // The token is revoked before Home is built, so the featured list request is refused from
        // the start.
        Device.revokeToken();
        start();
        FeaturedFragment featured = Device.homeTab(home, FeaturedFragment.class);
        // Without a slash after homeblocks, this matches the list request, not a per-block one.
        Device.waitFor("the refusal", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/homeblocks {")));
        ArtistTest.answered(home);
        // Even after the refusal, the search box must still open Search with the term.
        EditText box = Device.find(featured.mSearchView, EditText.class);
        box.setText("vesper");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void discoverShowsItsRowsAndMoreOpensEachList() {
        start();
        View discover = Device.homeTab(home, DiscoverFragment.class).getView();
        RecyclerView songs = (RecyclerView) discover.findViewById(R.id.rvSongs);
        RecyclerView artists = (RecyclerView) discover.findViewById(R.id.rvArtists);
        RecyclerView playlists = (RecyclerView) discover.findViewById(R.id.rvPlaylists);
        // The songs row must hold 10 items before the More buttons are used.
        Device.waitFor("the rows", () -> songs.getAdapter() != null && artists.getAdapter() != null
                && playlists.getAdapter() != null && songs.getAdapter().getItemCount() == 10);
        // DiscoverTest.MORE is indexed 0 to 2, and each button's started intent must carry its own
        // index as discover_type; -1 is the default when the extra is missing.
        for (int type = 0; type < 3; type++) {
            discover.findViewById(DiscoverTest.MORE[type]).performClick();
            Device.settle(10);
            Intent list = nextStarted();
            assertEquals(DiscoverActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(type, list.getIntExtra("discover_type", -1));
        }
    }

    @Test
    public void aGuestsProfileAndFeedTabsLeadToLogin() {
        start();
        // Both the guest profile tab and the feed tab show a login button that starts
        // LoginActivity.
        Device.homeTab(home, HomeProfileGuestFragment.class).getView().findViewById(R.id.bLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        Device.homeTab(home, FeedFragment.class).getView().findViewById(R.id.bLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // As a guest, no request for the artists' feed is made.
        assertFalse(ApiStandIn.requests().stream().anyMatch(r -> r.contains("/me/feed/artists")));
    }

    @Test
    public void theFeedShowsThePostsOfTheArtistsTheUserFollows() throws Exception {
        Device.logIn("listener-token-0001");
        start();
        FeedFragment feed = Device.homeTab(home, FeedFragment.class);
        // The feed counts as loaded once its adapter holds at least one post.
        Device.waitFor("the posts", () -> feed.lv.getAdapter() != null && feed.lv.getAdapter().getItemCount() > 0);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/me/feed/artists") && r.contains("access_token=listener-token-0001")));
        assertTrue(((TextView) Device.row(feed.lv, 0).findViewById(R.id.tvTitle)).getText().length() > 0);
        Device.row(feed.lv, 0).performClick();
        Intent post = nextStarted();
        assertEquals(ArtistCirclePostActivity.class.getName(), post.getComponent().getClassName());
        // Opening the first post passes that post's artist slug to the post screen.
        assertEquals("nadia-orrin", post.getStringExtra(ArtistCirclePostActivity.EXTRA_ARTIST_SLUG));
    }

}
