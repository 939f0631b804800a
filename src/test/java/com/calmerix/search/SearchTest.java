package com.calmerix.search;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.User;
import com.calmerix.discover.DiscoverFragment;
import com.calmerix.home.HomeActivity;
import com.calmerix.main.GenericExtendedRecyclerviewFragment;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search for a term, opened from Home, on its four tabs: users, tracks, artists, playlists. */
public class SearchTest extends AppTest {

    /**
     * Controller of the search activity under test; open or a test sets it, and submit needs it
     * set first.
     */
    private ActivityController<SearchActivity> search;

    /** Opens the SearchActivity that Home started and waits until every tab shows its first page. */
    private SearchFragment open(HomeActivity home, int... rows) {
        // Reads the intent Home recorded, so Home must have started the search before this is
        // called.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The fragment is looked up by its class name, the tag it is added under.
        SearchFragment f = (SearchFragment) search.get().getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        // rows lists the expected counts in the order tabs returns, for example 3, 10, 7, 7
        // meaning 3 users, 10 songs, 7 artists and 7 playlists.
        Device.waitFor("the results", () -> Arrays.equals(rows, counts(f)));
        return f;
    }

    private static List<GenericExtendedRecyclerviewFragment<?>> tabs(SearchFragment f) {
        return Arrays.asList(f.searchUsers, f.searchSongs, f.searchArtists, f.searchPlaylists);
    }

    private static int[] counts(SearchFragment f) {
        // A tab whose list view or adapter is still missing counts as -1, never matching an
        // expected 0 for a loaded empty list.
        return tabs(f).stream().mapToInt(t -> t.lv == null || t.lv.getAdapter() == null ? -1 : t.lv.getAdapter().getItemCount()).toArray();
    }

    /** The search intent that a query submitted in the toolbar's search box brings back to the screen. */
    private void submit(String query) {
        // newIntent delivers the search to the running activity instead of creating a new one.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private static long requests(String what) {
        // String.matches must match the whole log line, so patterns cover it end to end and escape
        // the braces.
        return ApiStandIn.requests().stream().filter(r -> r.matches(what)).count();
    }


    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void aSearchFromHomesDiscoverBoxShowsTheMatchesOnEveryTab() {
        HomeActivity home = home();
        EditText box = Device.find(Device.homeTab(home, DiscoverFragment.class).getView(), EditText.class);
        // Typed in upper case; the title and the request both show n, so the term reaches the
        // screen lowercased.
        box.setText("N");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFragment f = open(home, 3, 10, 7, 7);
        assertEquals("n", search.get().getSupportActionBar().getTitle());
        // Exactly one users request went out, for page 1 with 10 per page.
        assertEquals(1, requests("POST /v1.2/users/search \\{.*page=1, per_page=10.*search=n\\}"));
        assertEquals("Lena Marsh", ((TextView) Device.row(f.searchUsers.lv, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Low Tide", ((TextView) Device.row(f.searchSongs.lv, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void theToolbarSearchRunsEveryTabAgainFromPageOneAndNoMatchShowsTheEmptyState() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Handing ACTION_SEARCH to Home also starts the search screen, which open then picks up.
        home.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "a"));
        SearchFragment f = open(home.get(), 6, 10, 10, 5);
        // Scrolling far down loads the songs' second page, taking them from 10 items to 20.
        f.searchSongs.lv.scrollBy(0, 100000);
        Device.waitFor("the second page", () -> f.searchSongs.mItems.size() == 20);

        submit("e");
        // The new term resets songs to a single page of 10, and the four tabs now count 4, 10, 8
        // and 5.
        Device.waitFor("the new results", () -> f.searchSongs.mItems.size() == 10 && Arrays.equals(new int[]{4, 10, 8, 5}, counts(f)));
        // All four tabs asked for page 1 of the new term, each by GET or POST.
        assertEquals(4, requests("(GET|POST) /v1.2/\\w+/search \\{.*page=1,.*search=e\\}"));
        // Scrolling back to the top and down again shows paging restarted for the new term: its
        // second page again brings the songs to 20.
        f.searchSongs.lv.scrollBy(0, -100000);
        f.searchSongs.lv.scrollBy(0, 100000);
        Device.waitFor("the next page of the new term", () -> f.searchSongs.mItems.size() == 20);

        submit("zzz");
        // With no match every list empties and shows its empty view, and the title keeps the
        // submitted term.
        Device.waitFor("the empty states", () -> tabs(f).stream().allMatch(t -> t.mItems.isEmpty() && t.getView().findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE));
        assertEquals("zzz", search.get().getSupportActionBar().getTitle());
        assertEquals(search.get().getString(R.string.search_no_results),
                ((TextView) f.searchPlaylists.getView().findViewById(R.id.page_error_layout_title)).getText().toString());
    }

    @Test
    public void rowsOpenTheProfilePlayTheSongOpenTheArtistAndPlayThePlaylist() {
        HomeActivity home = home();
        // Calling performUniversalSearch directly starts the same screen the Discover box does.
        home.performUniversalSearch("ra");
        SearchFragment f = open(home, 2, 4, 1, 1);
        SearchActivity screen = search.get();
        Device.row(f.searchUsers.lv, 0).findViewById(R.id.rlContainer).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile gets the whole user as a parcelable extra, and that user's name contains the
        // term.
        assertTrue(((User) profile.getParcelableExtra("user:entity")).getFullName().toLowerCase().contains("ra"));

        Device.row(f.searchArtists.lv, 0).findViewById(R.id.artistContainer).performClick();
        Intent artist = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("milo-ferrant", artist.getStringExtra("artist:slug"));

        String title = ((TextView) Device.row(f.searchSongs.lv, 0).findViewById(R.id.tvTitle)).getText().toString();
        Device.row(f.searchSongs.lv, 0).findViewById(R.id.rlContainer).performClick();
        // A song row plays in place instead of opening a screen: the wait ends when the current
        // song becomes the tapped title.
        Device.waitFor("the song to play", () -> screen.getCurrentPlayingSong() != null && screen.getCurrentPlayingSong().getTitle().equals(title));
        Device.row(f.searchPlaylists.lv, 0).findViewById(R.id.rlContainer).performClick();
        // Tapping the playlist row replaces that song with another, so the wait ends once the
        // title differs.
        Device.waitFor("the playlist to play", () -> screen.getCurrentPlayingSong() != null && !screen.getCurrentPlayingSong().getTitle().equals(title));
    }

    @Test
    public void withTheNetworkDownEveryTabShowsTheConnectionError() {
        ApiStandIn.offline = true;
        // Started directly with the term in the SEARCH_TERM extra rather than through Home.
        search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.SEARCH_TERM, "n")).setup();
        SearchFragment f = (SearchFragment) search.get().getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        String title = search.get().getString(R.string.error_internet_title);
        Device.waitFor("the connection errors", () -> tabs(f).stream().allMatch(t -> t.getView().findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE
                && ((TextView) t.getView().findViewById(R.id.page_error_layout_title)).getText().toString().equals(title)));
    }

    @Test
    public void withARevokedTokenTheUsersTabShowsTheConnectionErrorNotNoUsers() throws Exception {
        Device.logIn("listener-token-0001");
        // The revoked token makes the users search fail; its tab must show the connection error
        // title, not a no-results state.
        Device.revokeToken();
        search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.SEARCH_TERM, "n")).setup();
        SearchFragment f = (SearchFragment) search.get().getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        Device.waitFor("the users' answer", () -> f.searchUsers.getView().findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        assertEquals(search.get().getString(R.string.error_internet_title),
                ((TextView) f.searchUsers.getView().findViewById(R.id.page_error_layout_title)).getText().toString());
    }
}
