package com.calmerix.feed;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.database.Social;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older activity feed, started by its registered intent as the drawer starts it: the
 * followed users' activity through Social.demux, and the live update counter of the realtime
 * database.
 */
public class FeedTest extends AppTest {

    private static final String COUNTER = "/firebase/c4ca4238a0b923820dcc509a6f75849b/feed/updates";

    private FeedActivity feed;
    private ListView list;

    /** The main text of the feed's row at this position (the list's header counted), as drawn. */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvText)).getText().toString();
    }

    @Test
    public void showsWhatTheFollowedUsersDidAndTheirNewActivityLive() throws Exception {
        Device.logIn("listener-token-0001");
        feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        list = (ListView) feed.findViewById(R.id.lvFeed);
        Device.waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 19);
        assertEquals("Activity", feed.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, feed.vLoading.getVisibility());
        // row 0 is the invite header; then each entry: its actor, the other actors, what they did it on
        assertEquals("Mira Toft created a playlist", row(1));
        assertEquals("Oskar Vell and others shared a song (2 people)", row(3));
        assertEquals("Mira Toft", row(4));
        assertEquals("Night Drive", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Mira Toft invested 35 coins in 2 songs", row(13));

        // Oskar shares a song on his phone: the counter shows it, a tap puts it on top
        Device.waitFor("the counter reset", () -> ApiStandIn.requests().contains("PUT " + COUNTER + " {}"));
        Device.post("v1.2/song/104/shared", "access_token=oskar-token-0002");
        Device.waitFor("the update counter", () -> feed.rlUpdateContainer.getVisibility() == View.VISIBLE);
        assertEquals("1", feed.tvUpdates.getText().toString());
        Device.waitFor("the new entry fetched and the counter reset on the server", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/me/feed ") && r.endsWith("per_page=1}"))
                && ApiStandIn.requests().stream().filter(r -> r.equals("PUT " + COUNTER + " {}")).count() == 2);
        feed.updatesClick(feed.rlUpdateContainer);
        assertEquals("Oskar Vell shared a song", row(1));
        assertEquals("Harmonium Hymn", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Mira Toft created a playlist", row(3));

        // the next page (when the list shows its last row) skips the entry already taken live
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Device.waitFor("the next page", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/me/feed ")
                && r.contains("offset=1,") && r.contains("page=2,")));

        // the header invites friends, then goes away
        feed.findViewById(R.id.bInvite).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rlShareAppInvite) != null);
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void afterAPullToRefreshOneNewUpdateShowsTheBadge1AlsoWhenTheRefreshEndedWhileAway() throws Exception {
        Device.logIn("listener-token-0001");
        ActivityController<FeedActivity> screen = Robolectric.buildActivity(FeedActivity.class).setup();
        feed = screen.get();
        Device.waitFor("the feed's counter reset", () -> counterResets() == 1);
        feed.doRequest(); // what a pull-to-refresh runs
        Device.waitFor("the refresh's counter reset", () -> counterResets() == 2);
        assertEquals("1", badgeAfterAShare());
        feed.updatesClick(feed.rlUpdateContainer);
        Device.waitFor("the badge to go", () -> feed.rlUpdateContainer.getVisibility() == View.GONE);

        // the user pulls to refresh and leaves the feed before it ends; back on it, an update counts once
        long resets = counterResets();
        feed.doRequest();
        screen.pause();
        Device.waitFor("the refresh's counter reset", () -> counterResets() > resets);
        screen.resume();
        assertEquals("1", badgeAfterAShare());
    }

    private static long counterResets() {
        return ApiStandIn.requests().stream().filter(r -> r.equals("PUT " + COUNTER + " {}")).count();
    }

    /** Oskar shares a song on his phone; the badge once it came up and the feed settled (a second count would come meanwhile). */
    private String badgeAfterAShare() throws Exception {
        Device.post("v1.2/song/104/shared", "access_token=oskar-token-0002");
        Device.waitFor("the update badge", () -> feed.rlUpdateContainer.getVisibility() == View.VISIBLE);
        Device.settle(1500);
        return feed.tvUpdates.getText().toString();
    }

    /** An activity of the actor (user id and first name) on the object (a song), with its value. */
    private static JSONObject activity(String actor, int song, int value) throws Exception {
        String[] user = actor.split(" ");
        return new JSONObject().put("actor_model", new JSONObject().put("id", user[0]).put("first_name", user[1]).put("last_name", "Doe"))
                .put("object_model", new JSONObject().put("id", song).put("title", "Song " + song)).put("value", value);
    }

    @Test
    public void demuxGivesTheMainActorOthersAndObjectsEachFoldedPastTwo() throws Exception {
        Social social = new Gson().fromJson("{\"verb\": \"invest\", \"activity_count\": 6, \"actor_count\": 4}", Social.class);
        social.setActivities(new JSONArray().put(activity("1 Ann", 1, 10)).put(activity("2 Bob", 2, 5)).put(activity("1 Ann", 1, 7))
                .put(activity("3 Cid", 3, 1)).put(activity("4 Dee", 4, 2)).put(activity("2 Bob", 5, 3)));
        ArrayList<FeedItem> items = social.demux(RuntimeEnvironment.getApplication(), new ArrayList<FeedItem>());

        String[] types = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            types[i] = items.get(i).getClass().getSimpleName();
        }
        assertEquals("[FeedMainUser, FeedSecondaryUser, FeedSecondaryUser, FeedMore, FeedSong, FeedSong, FeedMore]", java.util.Arrays.toString(types));
        // the main actor's values are summed; another actor's rows are one, with their sum
        assertEquals(17, ((FeedMainUser) items.get(0)).value);
        assertEquals("Bob Doe", ((FeedSecondaryUser) items.get(1)).getName());
        assertEquals(8, ((FeedSecondaryUser) items.get(1)).getSum());
        assertEquals("Bob Doe invested 8 coins", ((FeedSecondaryUser) items.get(1)).displayText);
        assertEquals("Dee Doe", ((FeedSecondaryUser) ((FeedMore) items.get(3)).getMore().get(0)).getName());
        // objects once each: song 1 twice counts once, songs 3 to 5 folded
        assertEquals("Song 2", ((FeedSong) items.get(5)).mSong.getTitle());
        assertEquals(3, ((FeedMore) items.get(6)).getMore().size());

        // an entry without activities adds nothing; a verb without objects adds only its actors
        assertEquals(0, new Gson().fromJson("{\"verb\": \"invest\"}", Social.class).demux(RuntimeEnvironment.getApplication(), new ArrayList<FeedItem>()).size());
        Social other = new Gson().fromJson("{\"verb\": \"unknown\"}", Social.class);
        other.setActivities(new JSONArray().put(activity("1 Ann", 1, 0)).put(activity("2 Bob", 2, 0)));
        assertEquals(2, other.demux(RuntimeEnvironment.getApplication(), new ArrayList<FeedItem>()).size());
    }
}
