package com.calmerix.discover;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.home.HomeActivity;
import com.calmerix.main.GenericExtendedRecyclerviewFragment;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.calmerix.testing.Device.row;
import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover lists, opened by the "more" buttons of Home's Discover tab, and their filters. */
public class DiscoverTest extends AppTest {

    /**
     * Indexed by list type: 0 songs, 1 artists, 2 playlists, the same index open uses to pick the
     * fragment.
     */
    public static final int[] MORE = {R.id.rlMoreSongs, R.id.rlMoreArtists, R.id.rlMorePlaylists};

    private HomeActivity home;
    private DiscoverActivity list;

    /**
     * Building Home only once lets several opens in one test tap buttons on the same screen and
     * read its recorded intents.
     */
    private View discoverTab() {
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        return Device.homeTab(home, DiscoverFragment.class).getView();
    }

    /** Taps "more" of that type on Home's Discover tab and opens the list it starts; waits for its rows. */
    private GenericExtendedRecyclerviewFragment<?> open(int type, int rows) {
        discoverTab().findViewById(MORE[type]).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        list = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        // Any type other than 0 or 1 falls through to the playlist fragment.
        GenericExtendedRecyclerviewFragment<?> f = type == 0 ? list.discoverSongFragment : type == 1 ? list.discoverArtistFragment : list.discoverPlaylistFragment;
        // The row count must match exactly, so it also checks the size of the first page.
        Device.waitFor(rows + " rows", () -> f.lv.getAdapter() != null && f.lv.getAdapter().getItemCount() == rows);
        return f;
    }

    private static void scrollToEnd(GenericExtendedRecyclerviewFragment<?> f, int rows) {
        // A very large scroll reaches the end and starts the next page load; the wait then expects
        // the new total with no null entry left.
        f.lv.scrollBy(0, 100000);
        Device.waitFor(rows + " rows", () -> f.mItems.size() == rows && !f.mItems.contains(null));
    }

    private Toolbar toolbar() {
        return (Toolbar) list.findViewById(R.id.toolbar);
    }

    /** The filter action of the toolbar, shown once the filters arrived; opens the filter screen. */
    private FilterFragment openFilters() {
        Device.waitFor("the filter action", () -> toolbar().getMenu().findItem(R.id.action_discovery_genres) != null);
        toolbar().getMenu().performIdentifierAction(R.id.action_discovery_genres, 0);
        // A one-element array lets the lambda hand back the fragment it looked up.
        final FilterFragment[] filters = new FilterFragment[1];
        Device.waitFor("the filter buttons", () -> {
            filters[0] = (FilterFragment) list.getSupportFragmentManager().findFragmentByTag(FilterFragment.class.getName());
            // Ready once getFilters() is non-null and its size equals mFilters.size().
            return filters[0].getFilters() != null && filters[0].getFilters().size() == filters[0].mFilters.size();
        });
        return filters[0];
    }

    private void save() {
        Device.waitFor("the Save action", () -> toolbar().getMenu().findItem(R.id.action_discovery_genres_save) != null);
        // Save is an action view, so its view is clicked rather than invoked through
        // performIdentifierAction.
        toolbar().getMenu().findItem(R.id.action_discovery_genres_save).getActionView().performClick();
    }

    /** The option button labelled with that title. */
    private static View option(View v, String title) {
        // Matches a label's exact text and returns its parent, the button whose isSelected state
        // the tests check.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(title)) {
            return (View) v.getParent();
        }
        // Depth-first search over children: the first match in tree order wins, and null means no
        // match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = option(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** True when the stand-in received a GET of that path with all those parameters. */
    private static boolean requested(String path, String... params) {
        // Each parameter must appear as a whole entry, preceded by '{' or a space and followed by
        // ',' or '}', so page=2 does not match page=20.
        return ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/" + path + " ")
                && Arrays.stream(params).allMatch(p -> r.matches(".*[{ ]" + p + "[,}].*")));
    }

    @Test
    public void theSongListPagesOnScrollAndASavedSortAndFilterChangeIt() {
        GenericExtendedRecyclerviewFragment<?> songs = open(0, 10);
        assertEquals("Night Drive", text(row(songs.lv, 0), R.id.tvTitle));
        // Going from 10 to 20 rows means page 2 arrived with per_page 10.
        scrollToEnd(songs, 20);
        assertTrue(requested("discover/songs", "page=2", "per_page=10"));

        FilterFragment filters = openFilters();
        for (String title : new String[]{"A to Z", "Porto", "Ambient"}) {
            option(filters.getView(), title).performClick();
        }
        save();
        // Saving reloads from page 1 with the chosen sort, city and genre, and four songs match.
        Device.waitFor("the chosen songs", () -> songs.lv.getAdapter() != null && songs.mItems.size() == 4);
        assertTrue(requested("discover/songs", "page=1", "sort=name", "city=Porto", "genre=ambient"));
        // The chosen genre is stored in the application, outside this list.
        assertEquals("ambient", CalmerixApplication.getCurrentUserGenres());
        assertEquals("Harbour Noise", text(row(songs.lv, 0), R.id.tvTitle));

        row(songs.lv, 0).findViewById(R.id.rlContainer).performClick();
        Device.waitFor("the song to play", () -> list.getCurrentPlayingSong() != null && "Harbour Noise".equals(list.getCurrentPlayingSong().getTitle()));
    }

    @Test
    public void theArtistAndPlaylistListsPageAndTheirRowsOpenTheArtistAndPlayThePlaylist() {
        GenericExtendedRecyclerviewFragment<?> artists = open(1, 10);
        row(artists.lv, 0).findViewById(R.id.artistContainer).performClick();
        Intent artist = shadowOf(list).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        // Artist rows pass the slug under the "artist:slug" extra.
        assertEquals("vesper-lane", artist.getStringExtra("artist:slug"));
        // 12 rows in all, so the second page holds two artists.
        scrollToEnd(artists, 12);

        // A second open on the same home taps the playlists button and replaces list with the new
        // activity.
        GenericExtendedRecyclerviewFragment<?> playlists = open(2, 8);
        assertEquals("Soul Kitchen", text(row(playlists.lv, 0), R.id.tvPlaylistName));
        row(playlists.lv, 0).findViewById(R.id.rlContainer).performClick();
        Device.waitFor("the playlist to play", () -> list.getCurrentPlayingSong() != null && list.getCurrentPlayingSong().getId() == 113);
        // Here page 2 is checked only through its logged request, not through the list size.
        playlists.lv.scrollBy(0, 100000);
        Device.waitFor("page 2", () -> requested("discover/playlists", "page=2"));
    }

    @Test
    public void singleChoiceFiltersKeepOneValueANoMatchShowsTheEmptyStateAndTheGenresStay() {
        GenericExtendedRecyclerviewFragment<?> artists = open(1, 10);
        FilterFragment filters = openFilters();
        for (String title : new String[]{"A to Z", "Most recent", "Folk", "Jazz", "Leeds", "With a circle"}) {
            option(filters.getView(), title).performClick();
        }
        // Sort is single choice: choosing Most recent after A to Z leaves only Most recent
        // selected, while the genres Folk and Jazz both stay selected.
        assertFalse(option(filters.getView(), "A to Z").isSelected());
        assertTrue(option(filters.getView(), "Most recent").isSelected() && option(filters.getView(), "Folk").isSelected());
        save();
        Device.waitFor("the empty list", () -> artists.getView().findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        // Several genres go as one comma-joined value, and the circle option sends circle=1.
        assertTrue(requested("discover/artists", "sort=recent", "genre=folk,jazz", "city=Leeds", "circle=1"));
        assertEquals(list.getString(R.string.empty_discover_artists_title), text(artists.getView(), R.id.page_error_layout_title));

        filters = openFilters();
        // Reopened, the filter screen shows the saved choices as selected.
        assertTrue(option(filters.getView(), "Most recent").isSelected() && option(filters.getView(), "Jazz").isSelected());
        // Clicking a selected option again deselects it, which drops sort, circle and city while
        // folk and jazz remain.
        option(filters.getView(), "Most recent").performClick();
        option(filters.getView(), "With a circle").performClick();
        option(filters.getView(), "Leeds").performClick();
        save();
        Device.waitFor("the folk and jazz artists", () -> artists.mItems.size() == 4 && artists.getView().findViewById(R.id.vEmpty).getVisibility() == View.GONE);

        // A new song list still sends the saved genres, and seven songs match them.
        open(0, 7);
        assertTrue(requested("discover/songs", "genre=folk,jazz"));
    }

    @Test
    public void withARevokedTokenTheSongListShowsTheConnectionError() throws Exception {
        Device.logIn("listener-token-0001");
        // With the token revoked, the list request fails and the fragment shows the connection
        // error title.
        Device.revokeToken();
        // Built directly with DISCOVER_TYPE 0, the songs type, without going through Home.
        list = Robolectric.buildActivity(DiscoverActivity.class, new Intent().putExtra(DiscoverActivity.DISCOVER_TYPE, 0)).setup().get();
        GenericExtendedRecyclerviewFragment<?> songs = list.discoverSongFragment;
        Device.waitFor("the error state", () -> songs.getView().findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.error_internet_title), text(songs.getView(), R.id.page_error_layout_title));
    }
}
