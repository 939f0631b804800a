/*
 * Reaches the older full-screen player as the app does. `open` logs in, plays Discovery's first
 * explore song, clicks its player button, builds PlayerActivity from the intent Discovery started,
 * and waits for the song and its top listener and sharer. The `player` field is read by `shown`,
 * `view` and `rows`; the third test replaces it with a second player. The tests read the playing
 * state from Device.service(), using 2 after a pause and 3 while playing. `drawn` compares
 * drawables to show that a button's image changed.
 */
package com.calmerix.player;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmerix.R;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.main.GenericTabsPagerAdapter;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older full-screen player, opened by Discovery's player button over the song playing there. */
public class OldPlayerTest extends AppTest {

    private PlayerActivity player;

    private String shown(int id) {
        return text(player.getWindow().getDecorView(), id);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    /** What that image button draws in its present state. */
    private static Object drawn(View button) {
        // getCurrent() picks the drawable for the button's present state. Its constant state is
        // what the tests compare by identity with assertNotSame.
        return ((ImageView) button).getDrawable().getCurrent().getConstantState();
    }

    /** Plays Discovery's first explore song (Low Tide) and opens the player from its player button. */
    private void open() throws Exception {
        Device.logIn("listener-token-0001");
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        // A one-element array lets the lambda hand the grid it found back to the code after the
        // wait.
        final GridView[] songs = new GridView[1];
        Device.waitFor("the explore songs", () -> {
            View page = ((GenericTabsPagerAdapter) ((ViewPager) discovery.findViewById(R.id.main_activity_pager)).getAdapter()).getItem(0).getView();
            songs[0] = (GridView) page.findViewById(R.id.fragment_discovery_list);
            // The wait ends only once the grid has more than one child, so item 0 is a laid-out
            // song.
            return songs[0].getChildCount() > 1;
        });
        songs[0].getChildAt(0).findViewById(R.id.song_square_item_play_button).performClick();
        // Discovery shows its player button only after playback has started.
        Device.waitFor("the player button", () -> discovery.playerButton.getVisibility() == View.VISIBLE);
        discovery.playerButton.performClick();
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(discovery).getNextStartedActivity()).setup().get();
        Device.waitFor("the song and its top listener and sharer", () -> view(R.id.player_loading).getVisibility() == View.GONE
                && view(R.id.player_friends_most_listen).getVisibility() == View.VISIBLE && view(R.id.player_friends_most_share).getVisibility() == View.VISIBLE);
    }

    /** The shared list's rows (top users or queue), once laid out. */
    private List<View> rows(int count) {
        ListView list = (ListView) view(R.id.player_list_view);
        // The list view is shared by the top-users and queue pages, and rows exist as children
        // only once laid out, so this waits for the exact count.
        Device.waitFor(count + " rows", () -> list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    @Test
    public void discoverysPlayerButtonOpensThePlayerWithItsControlsTopUsersToFollowAndTheQueue() throws Exception {
        open();
        assertEquals("Low Tide", shown(R.id.player_music_title));
        assertEquals("Nadia Orrin", shown(R.id.player_music_artist));
        assertEquals("3:00", shown(R.id.player_duration));
        // A selected play button means the song is playing.
        assertTrue(view(R.id.player_play_button).isSelected());
        // nobody invested in Low Tide: no top believer
        assertEquals(View.INVISIBLE, view(R.id.player_friends_most_earn).getVisibility());
        assertTrue(ApiStandIn.requests().contains("GET /v1.2/song/101/top/believers {access_token=listener-token-0001, "
                + "fields=images,game_status,level,am_i_following,is_invested, image_size=@mdpi, song=101}"));

        // top listeners, most listens first: Mira (followed), Jonas, and Lena herself (no follow button)
        view(R.id.player_friends_most_listen_user_pic).performClick();
        assertEquals("Most listened", shown(R.id.player_page_title));
        List<View> users = rows(3);
        List<String> names = new ArrayList<>();
        for (View row : users) {
            names.add(text(row, R.id.user_name));
        }
        assertEquals(Arrays.asList("Mira Toft", "Jonas Pell", "Lena Marsh"), names);
        // Mira is already followed, so her add button is selected and draws a different image from
        // Jonas's. Lena's own row hides the button.
        assertTrue(users.get(0).findViewById(R.id.user_add_btn).isSelected());
        assertNotSame(drawn(users.get(0).findViewById(R.id.user_add_btn)), drawn(users.get(1).findViewById(R.id.user_add_btn)));
        assertEquals(View.GONE, users.get(2).findViewById(R.id.user_add_btn).getVisibility());
        users.get(1).findViewById(R.id.user_add_btn).performClick();
        // The button shows as selected at once on click, before the follow request is seen.
        assertTrue(users.get(1).findViewById(R.id.user_add_btn).isSelected());
        // The follow goes to user 4, the id of Jonas's row.
        Device.waitFor("the follow", () -> ApiStandIn.requests().contains("POST /v1.2/user/4/follow {access_token=listener-token-0001, follow=1, user=4}"));

        // the queue: Discovery's explore songs
        view(R.id.player_back).performClick();
        view(R.id.player_playlist).performClick();
        assertEquals("Queue", shown(R.id.player_page_title));
        // The queue holds Discovery's explore songs, with Salt Glass second.
        assertEquals("Salt Glass", text(rows(3).get(1), R.id.song_rectangle_item_title));
        view(R.id.player_back).performClick();
        assertEquals(View.VISIBLE, view(R.id.player_main_container).getVisibility());

        View play = view(R.id.player_play_button);
        Object playing = drawn(play);
        play.performClick();
        // The pause shows both in the service state (2) and in the button losing its selected
        // state.
        Device.waitFor("the pause", () -> Device.service().getCurrentPlayingState() == 2 && !play.isSelected());
        assertNotSame(playing, drawn(play));
        play.performClick();
        Device.waitFor("playing again", () -> Device.service().getCurrentPlayingState() == 3 && play.isSelected());
        view(R.id.player_next_button).performClick();
        Device.waitFor("the next song", () -> shown(R.id.player_music_title).equals("Salt Glass"));
        view(R.id.player_previous_button).performClick();
        Device.waitFor("the previous song", () -> shown(R.id.player_music_title).equals("Low Tide") && play.isSelected());
        // Previous on the first song keeps Low Tide, and the play click after it pauses that song.
        view(R.id.player_previous_button).performClick();
        play.performClick();
        Device.waitFor("paused on the first song", () -> Device.service().getCurrentPlayingState() == 2 && shown(R.id.player_music_title).equals("Low Tide"));
    }

    @Test
    public void inTheQueueThePlayingSongsButtonPausesItItsRowGoesBackAndAnotherRowPlaysInANewPlayer() throws Exception {
        open();
        view(R.id.player_playlist).performClick();
        // Row 0 is the playing song; its play button pauses and resumes without leaving the
        // player.
        View button = rows(3).get(0).findViewById(R.id.song_rectangle_item_play_button);
        button.performClick();
        Device.waitFor("the pause", () -> Device.service().getCurrentPlayingState() == 2);
        button.performClick();
        Device.waitFor("playing again", () -> Device.service().getCurrentPlayingState() == 3);

        ListView queue = (ListView) view(R.id.player_list_view);
        // Clicking the playing song's row only hides the queue.
        queue.performItemClick(rows(3).get(0), 0, 0);
        assertEquals(View.GONE, queue.getVisibility());
        view(R.id.player_playlist).performClick();
        // Clicking another row plays that song in a new PlayerActivity and finishes this one.
        queue.performItemClick(rows(3).get(1), 1, 0);
        Device.waitFor("Salt Glass", () -> Device.service().getCurrentPlayingSong().getTitle().equals("Salt Glass"));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    /**
     * Callers pass a prefix ending in a space, so it matches that exact path.
     */
    private static long requests(String start) {
        return ApiStandIn.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    @Test
    public void aSongOpenedByItsSlugAndPausedIsNotStartedOverWhenTheScreenResumes() throws Exception {
        open();
        // This player is opened by artist and song slug, not from Discovery's queue.
        Intent saltGlass = new Intent(player, PlayerActivity.class)
                .putExtra(PlayerActivity.ARTIST_EXTRA_ARTIST_SLUG, "nadia-orrin").putExtra(PlayerActivity.ARTIST_EXTRA_SONG_SLUG, "salt-glass");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, saltGlass).setup();
        player = controller.get();
        View play = view(R.id.player_play_button);
        Device.waitFor("Salt Glass playing", () -> shown(R.id.player_music_title).equals("Salt Glass") && Device.service().getCurrentPlayingState() == 3 && play.isSelected());
        play.performClick();
        Device.waitFor("the pause", () -> Device.service().getCurrentPlayingState() == 2 && !play.isSelected());
        // The believers count taken before pause and resume shows when the screen has bound again,
        // because that request is repeated.
        long believers = requests("GET /v1.2/song/102/top/believers ");
        controller.pause().resume();
        Device.waitFor("the screen bound again", () -> requests("GET /v1.2/song/102/top/believers ") > believers);
        // After settling, the song must still be paused, with only one started POST for song 102,
        // so resuming did not start it over.
        Device.settle(1000);
        assertEquals(2, Device.service().getCurrentPlayingState());
        assertFalse(play.isSelected());
        assertEquals(1, requests("POST /v1.2/song/102/started "));
    }
}
