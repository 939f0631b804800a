/*
 * Robolectric tests for PlaylistActivity opened from Discovery's playlists grid, and for the
 * playlist popup menu there. playlists logs in, builds a new DiscoveryActivity into the shared
 * discovery field and returns the grid on pager page 2 once it has four rows laid out. open taps a
 * row's cover, builds PlaylistActivity from the recorded intent and waits for song rows. titles
 * reads the titles of the rows currently laid out, drag replays a finger drag while stepping the
 * clock and the main looper one task at a time, and image reports which resource a row's icon was
 * made from. Tests check the views, the playback service and the requests recorded by ApiStandIn.
 */
package com.calmerix.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmerix.R;
import com.calmerix.database.Playlists;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.main.GenericTabsPagerAdapter;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.popup.PlaylistPopupClickListener;
import com.calmerix.popup.PopupPlaylistAdapter;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmerix.testing.Device.popupRow;
import static com.calmerix.testing.Device.popupRows;
import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A playlist shown from Discovery's playlists (playlist:init 1), its songs played; the playlist popup. */
public class ShowPlaylistTest extends AppTest {

    /**
     * Replaced on each playlists() call, so after open it is the newest DiscoveryActivity, the one
     * whose started intents are read.
     */
    DiscoveryActivity discovery;

    /** Discovery's playlists tab, its rows shown (After Midnight, Running Late, Coastline, Sunday Morning). */
    GridView playlists() throws Exception {
        Device.logIn("listener-token-0001");
        discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        // A one-element array, because the lambda cannot assign a local variable; it stores the
        // grid found on the last poll.
        GridView[] grid = new GridView[1];
        Device.waitFor("the playlists", () -> {
            ViewPager pager = (ViewPager) discovery.findViewById(R.id.main_activity_pager);
            // The fragment at item 2 has no view until its page is created, so a null page just
            // makes the wait poll again.
            View page = ((GenericTabsPagerAdapter) pager.getAdapter()).getItem(2).getView();
            grid[0] = page == null ? null : (GridView) page.findViewById(R.id.fragment_discovery_list);
            // Four laid-out rows are required before tests index rows 0 and 1.
            return grid[0] != null && grid[0].getChildCount() >= 4;
        });
        return grid[0];
    }

    PlaylistActivity open(int row) throws Exception {
        playlists().getChildAt(row).findViewById(R.id.ivCover).performClick();
        ShadowActivity.IntentForResult shown = shadowOf(discovery).getNextStartedActivityForResult();
        // The intent must ask for init mode 1; getIntExtra returns the default 0 when the extra is
        // missing, so a missing extra fails the check.
        assertEquals(1, shown.intent.getIntExtra(PlaylistActivity.PLAYLIST_FRAGMENT_INIT, 0));
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, shown.intent).setup().get();
        // Waits for at least one song row before the test reads rows.
        Device.waitFor("the songs", () -> songs(playlist).getChildCount() > 0);
        return playlist;
    }

    static ListView songs(PlaylistActivity playlist) {
        return (ListView) playlist.findViewById(R.id.lvSongs);
    }

    static List<String> titles(PlaylistActivity playlist) {
        List<String> titles = new ArrayList<>();
        // Only laid-out child views are read, so songs scrolled out of view are not listed.
        for (int i = 0; i < songs(playlist).getChildCount(); i++) {
            titles.add(text(songs(playlist).getChildAt(i), R.id.song_rectangle_item_title));
        }
        return titles;
    }

    /**
     * A finger laid on the row's title, moved onto the other row's and lifted, until the rows read
     * in that order; the screen's frames run 16 ms apart (the list animates the drop).
     */
    static void drag(PlaylistActivity playlist, int from, int to, List<String> order) {
        int[] start = new int[2], end = new int[2];
        // Window coordinates, because the touch events go to the window's decor view.
        songs(playlist).getChildAt(from).findViewById(R.id.song_rectangle_item_title).getLocationInWindow(start);
        songs(playlist).getChildAt(to).findViewById(R.id.song_rectangle_item_title).getLocationInWindow(end);
        long down = SystemClock.uptimeMillis();
        // Steps 0 to 11 send the gesture, and after that the loop keeps ticking frames until the
        // rows read in the given order. Each step moves the clock 16 ms and runs one main-looper
        // task, so the drop animation advances one frame at a time.
        for (int step = 0; step <= 11 || !titles(playlist).equals(order); step++) {
            if (step <= 11) {
                // Step 0 presses, steps 1 to 10 move, and step 11 lifts.
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // y moves in tenths from 5 px below the start title to 5 px below the end title.
                // With a start of 100 and an end of 160, y is 135 at step 5 and 165 from step 10
                // on, so the lift happens at the same point.
                float y = start[1] + 5 + (end[1] - start[1]) * Math.min(step, 10) / 10f;
                // x stays 5 px right of the start title, and each event is stamped with the clock
                // as advanced so far.
                playlist.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, start[0] + 5, y, 0));
            }
            // Fails after 300 steps without the order, about 4.8 s of clock at 16 ms a step.
            assertTrue("the rows in order " + order, step < 300);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static int image(View row, int id) {
        // Returns the resource id the drawable was created from, so tests can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPlaylistTappedInDiscoveryShowsItsSongsAndPlaysThem() throws Exception {
        PlaylistActivity playlist = open(0);
        // Row 0, After Midnight, is fetched as playlist 6 with the full field list and all image
        // sizes.
        assertTrue(ApiStandIn.requests().contains("GET /v1.2/playlist/6 {access_token=listener-token-0001, fields=biography,links,images,artist,market,"
                + "am_i_following,followers,html5url,location,in_market,is_invested, image_size=@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi, lang=en, playlist_id=6}"));
        assertEquals("After Midnight", playlist.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Sodium Lights", "Night Drive", "Four Four"), titles(playlist));
        View stats = playlist.findViewById(R.id.container);
        // The follower, play and duration texts are joined with spaces so one assertion checks all
        // three.
        assertEquals("68 19665 23:12", text(stats, R.id.tvFollowers) + " " + text(stats, R.id.tvPlays) + " " + text(stats, R.id.tvDuration));

        // the second song plays from this playlist; a second tap on it pauses
        View row = songs(playlist).getChildAt(1);
        row.findViewById(R.id.song_rectangle_item_play_button).performClick();
        // The wait also needs the row's icon to switch to the pause drawable, so both the player
        // and the row must have caught up.
        Device.waitFor("Night Drive to play", () -> playlist.isPlayingMusic() && image(row, R.id.song_rectangle_item_play_button) == R.drawable.botao_cover_pause);
        assertEquals("Night Drive", playlist.getCurrentPlayingSong().getTitle());
        assertEquals(4, Device.service().getCurrentPlaylist().size());
        // The row's loading spinner must be gone once the song is playing.
        assertEquals(View.GONE, row.findViewById(R.id.song_rectangle_item_play_button_loading).getVisibility());
        row.findViewById(R.id.song_rectangle_item_play_button).performClick();
        // A second tap pauses, and the icon goes back to the play drawable.
        Device.waitFor("the pause", () -> !playlist.isPlayingMusic() && image(row, R.id.song_rectangle_item_play_button) == R.drawable.botao_cover_play);

        // The up button finishes the playlist screen.
        shadowOf(playlist).clickMenuItem(android.R.id.home);
        assertTrue(playlist.isFinishing());
    }

    @Test
    public void songsPlayedPastThePlaylistsEndLeaveItShown() throws Exception {
        // continuous play's songs belong to no playlist
        Device.mediaMillis = 3000;
        PlaylistActivity playlist = open(0);
        songs(playlist).getChildAt(2).findViewById(R.id.song_rectangle_item_play_button).performClick();
        // The last of the three rows is started, and playback continues until the current song
        // carries no playlist id.
        Device.waitFor("a song after the playlist", () -> playlist.getCurrentPlayingSong() != null && playlist.getCurrentPlayingSong().getPlaylistId() == null);
        Device.settle(500);
        assertFalse(playlist.isFinishing());
        // The screen stays open and keeps its three rows.
        assertEquals(3, titles(playlist).size());
    }

    @Test
    public void theOwnerOfAPlaylistTakesASongOffIt() throws Exception {
        PlaylistActivity playlist = open(1);
        // Row 1, Running Late, opens with user_id 1, the owner.
        assertEquals(Arrays.asList("Running Late", "1"), Arrays.asList(playlist.mPlaylist.getName(), playlist.getIntent().getStringExtra("user_id")));
        songs(playlist).getChildAt(0).findViewById(R.id.ivMoreOptions).performClick();
        // popupRow returns the popup's row labels. In these tests the row at the given index is
        // what acts next, here the fifth, as the wait for two rows shows.
        assertEquals("Add to queue, Add to playlist, Go to artist, Share track, Remove from watchlist", popupRow(4));
        Device.waitFor("the song taken off", () -> titles(playlist).size() == 2);
        // Song 106 is removed from playlist 2.
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/playlist/2/remove/song {access_token=listener-token-0001, lang=en, playlist_id=2, song_id=106}"));
        // The screen sets RESULT_OK once the server answers, so the caller can see that the
        // playlist changed.
        Device.waitFor("the answer", () -> shadowOf(playlist).getResultCode() == Activity.RESULT_OK);
        assertEquals(Arrays.asList("Laptop Warehouse", "Fuzz Season"), titles(playlist));

        // the owner drags the first song onto the second: the rows and the stored playlist take the order
        drag(playlist, 0, 1, Arrays.asList("Fuzz Season", "Laptop Warehouse"));
        // Dropping the row sends a reorder request with the ids of the two songs.
        Device.waitFor("the move", () -> ApiStandIn.requests().contains("POST /v1.2/playlist/2/reorder {access_token=listener-token-0001, lang=en, playlist_id=2, songIdNew=119, songIdOld=115}"));
        // A new screen built from the same intent reloads the playlist, so the order it shows is
        // the stored one.
        PlaylistActivity again = Robolectric.buildActivity(PlaylistActivity.class, playlist.getIntent()).setup().get();
        Device.waitFor("the stored order", () -> titles(again).equals(Arrays.asList("Fuzz Season", "Laptop Warehouse")));

        // another user's playlist has no remove row
        songs(open(0)).getChildAt(0).findViewById(R.id.ivMoreOptions).performClick();
        // popupRows lists the labels only; the owner's remove row is absent.
        assertEquals("Add to queue, Add to playlist, Go to artist, Share track", popupRows());
    }

    @Test
    public void aPlaylistThatCannotBeLoadedShowsTheError() throws Exception {
        Device.logIn("listener-token-0001");
        // Built by hand in show mode for playlist "99", which cannot be loaded, with "Gone" as its
        // title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class)
                .putExtra(PlaylistActivity.PLAYLIST_FRAGMENT_INIT, PlaylistActivity.FRAGMENT_SHOW).putExtra("playlist", "99").putExtra("title", "Gone");
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        Device.waitFor("the error", () -> playlist.findViewById(R.id.page_error_layout_message).isShown());
        // The error layout shows the generic error text and hides its title.
        assertEquals(playlist.getString(R.string.error_generic), text(playlist.findViewById(R.id.container), R.id.page_error_layout_message));
        assertFalse(playlist.findViewById(R.id.page_error_layout_title).isShown());
        // No playlist object is kept after the failed load.
        assertNull(playlist.mPlaylist);
        // The action bar keeps the title from the intent.
        assertEquals("Gone", playlist.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void thePlaylistPopupFollowsUnfollowsAndShares() throws Exception {
        GridView list = playlists();
        list.getChildAt(0).findViewById(R.id.ivMoreOptions).performClick();
        // Row 0 of the popup follows playlist 6.
        assertEquals("Follow playlist, Share playlist", popupRow(0));
        Device.waitFor("the follow", () -> ApiStandIn.requests().contains("POST /v1.2/playlist/6/follow {access_token=listener-token-0001, lang=en, playlist_id=6}"));
        // The 300 ms settle lets the follow answer arrive before the popup is opened again.
        Device.settle(300);
        list.getChildAt(0).findViewById(R.id.ivMoreOptions).performClick();
        // The popup now offers Unfollow, and its row 1 opens the share dialog, identified by its
        // rlShareMore view.
        assertEquals("Unfollow playlist, Share playlist", popupRow(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.rlShareMore) != null);
        // open builds a new Discovery screen and a playlist screen, so the followed state read
        // here comes back from the server.
        assertTrue(open(0).mPlaylist.amIFollowing());

        // the playlists come again followed; unfollowed from there
        playlists().getChildAt(0).findViewById(R.id.ivMoreOptions).performClick();
        // The grid built again shows the followed state, and row 0 now unfollows.
        assertEquals("Unfollow playlist, Share playlist", popupRow(0));
        Device.waitFor("the unfollow", () -> ApiStandIn.requests().contains("POST /v1.2/playlist/6/unfollow {access_token=listener-token-0001, lang=en, playlist_id=6}"));
        Device.settle(300);
        assertFalse(open(0).mPlaylist.amIFollowing());
    }

    @Test
    public void theOwnersPopupRenamesOnlyWithANameTheServerTakes() throws Exception {
        // the owner's popup (TYPE_PLAYLIST_MY) is built only by the profile's watch list, which no screen opens
        GridView list = playlists();
        // The playlist behind grid row 1 is reached by unwrapping the EndlessAdapter, then the
        // AnimationAdapter, down to the base adapter.
        Playlists own = (Playlists) ((AnimationAdapter) ((EndlessAdapter) list.getAdapter()).getWrappedAdapter()).getDecoratedBaseAdapter().getItem(1);
        // An array, so the anonymous callback can record that changeName ran.
        boolean[] renamed = {false};
        // The listener is built directly with TYPE_PLAYLIST_MY; changeName records the call and
        // delete does nothing.
        PlaylistPopupClickListener popup = new PlaylistPopupClickListener(discovery, own, new CalmerixFloatingMenu(discovery, list), new IPlaylistMenuClick() {
            public void changeName() {
                renamed[0] = true;
            }

            public void delete(Playlists playlist) {
            }
        }, PopupPlaylistAdapter.TYPE_PLAYLIST_MY);
        // A blank name is tried first, then a real one.
        for (String name : new String[]{" ", "Late Again"}) {
            // Item 0 opens the rename dialog.
            popup.onItemClick(null, null, 0, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog starts with the current name, which is still Running Late on the second
            // pass because the blank name was not taken.
            assertEquals(own.getName(), ((EditText) dialog.findViewById(R.id.etPlaylistName)).getText().toString());
            ((EditText) dialog.findViewById(R.id.etPlaylistName)).setText(name);
            dialog.findViewById(R.id.common_popup_choice_confirm_btn).performClick();
            // An update request is sent for both names, and the match needs "name=" followed by
            // the name and a comma.
            Device.waitFor("the rename", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/playlist/2/update") && r.contains("name=" + name + ",")));
            Device.settle(200);
            // The blank name leaves Running Late and no changeName call. "Late Again" is taken and
            // changeName runs.
            assertEquals(name.equals(" ") ? "Running Late" : name, own.getName());
            assertEquals(!name.equals(" "), renamed[0]);
        }
        // Opening row 1 again shows the name the server now returns.
        assertEquals("Late Again", open(1).mPlaylist.getName());
    }
}
