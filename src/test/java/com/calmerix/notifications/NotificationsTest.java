package com.calmerix.notifications;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.circles.ArtistCirclePostActivity;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The older notifications list, started by its registered name as the drawer starts it. */
public class NotificationsTest extends AppTest {

    /** Lena's (user 1) notifications in the realtime tree. */
    private static final String LENA = "firebase/c4ca4238a0b923820dcc509a6f75849b/notifications/";

    private NotificationsActivity screen;
    private RecyclerView list;

    private void start(String token) throws Exception {
        Device.logIn(token);
        screen = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), NotificationsActivity.class.getName())).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.fragment_notifications_list);
    }

    private void waitForRows(int rows) {
        // Both the adapter count and the child count must match, so the rows are laid out as
        // children before text() reads them by child index.
        Device.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private String text(int row, int id) {
        // row is a child position, which matches the item position only while every row is on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** What the server writes into the realtime tree. */
    public static void put(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiStandIn.start() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // The body is written as UTF-8 bytes; the body and method are set before getResponseCode
        // sends the request.
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // Anything but 200 fails the test at once, rather than later while waiting for a row.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void listsTheNotificationsNewestFirstMarksTheUnreadReadAndOpensWhatTheyLinkTo() throws Exception {
        start("listener-token-0001");
        waitForRows(2);
        assertEquals("Nadia Orrin posted in her circle", text(0, R.id.notifications_row_title));
        // published is shown as a short month-day-year date.
        assertEquals("Jun 15, 2016", text(0, R.id.notifications_row_published));
        assertEquals("Oskar Vell started following you", text(1, R.id.notifications_row_title));
        // only the unread one is marked read; the change the server makes comes back without repeating a row
        Device.waitFor("the mark", () -> ApiStandIn.requests().contains("POST /v1.2/popup/read {access_token=listener-token-0001, lang=en, notificationId=n1}"));
        // The settle gives the change the server makes after the mark time to come back through
        // the tree.
        Device.settle(1200);
        waitForRows(2);
        // After that change there are still two rows and a single read POST, so the update neither
        // repeated a row nor marked it again.
        assertEquals(1, ApiStandIn.requests().stream().filter(r -> r.startsWith("POST /v1.2/popup/read")).count());

        list.getChildAt(0).performClick();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArtistCirclePostActivity.class.getName(), post.getComponent().getClassName());
        // A circle-post notification opens the post using both its slug and the artist's slug.
        assertEquals("members-mix", post.getStringExtra(ArtistCirclePostActivity.EXTRA_POST_SLUG));
        assertEquals("nadia-orrin", post.getStringExtra(ArtistCirclePostActivity.EXTRA_ARTIST_SLUG));
        list.getChildAt(1).performClick();
        Intent user = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), user.getComponent().getClassName());
        // A follow notification opens the follower's profile, here by the id "2".
        assertEquals("2", user.getStringExtra(ProfileActivity.USER_EXTRA_ID));
    }

    @Test
    public void aNewNotificationComesOnTopLiveAndOneMissingAPartIsLeftOut() throws Exception {
        start("listener-token-0001");
        waitForRows(2);
        // n3 has neither an actor nor a link_mobile, so it is left out. n4 has both and a later
        // published time (1466200000 against 1466100000), so it comes first and the count reaches
        // 3, not 4.
        put(LENA + "n3", "{\"id\": \"n3\", \"type\": \"news\", \"body\": \"Broken\", \"published\": \"1466100000\", \"unread\": false}");
        put(LENA + "n4", "{\"id\": \"n4\", \"type\": \"news\", \"body\": \"Tour dates are out\", \"published\": \"1466200000\", \"unread\": false,"
                + " \"actor\": {\"image\": {\"url\": \"x\"}}, \"link_mobile\": {\"key\": \"external_link\", \"value\": \"https://tour.example/\"}}");
        Device.waitFor("the new one", () -> list.getChildCount() == 3 && text(0, R.id.notifications_row_title).equals("Tour dates are out"));
        assertEquals("Nadia Orrin posted in her circle", text(1, R.id.notifications_row_title));
        list.getChildAt(0).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        // An external_link opens with ACTION_VIEW on its URL.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://tour.example/", link.getDataString());
    }

    @Test
    public void withNoNotificationsTheEmptyScreenShowsUntilOneArrives() throws Exception {
        // This user has no notifications, so the error layout is used as the empty screen.
        start("teo-token-0006");
        Device.waitFor("the empty screen", () -> screen.findViewById(R.id.page_error_layout_message).isShown());
        assertEquals("All quiet", ((TextView) screen.findViewById(R.id.page_error_layout_title)).getText().toString());
        assertEquals("You have no notifications yet.", ((TextView) screen.findViewById(R.id.page_error_layout_message)).getText().toString());
        // The path is this user's tree, since the new row is expected on this screen.
        put("firebase/1679091c5a880faf6fb5e6087eb1b2dc/notifications/n5", "{\"id\": \"n5\", \"type\": \"news\", \"body\": \"Welcome\", \"published\": \"1466200000\", \"unread\": false, \"actor\": {\"image\": {\"url\": \"x\"}}}");
        waitForRows(1);
        // The first row replaces the empty screen without reopening it.
        assertFalse(screen.findViewById(R.id.page_error_layout_message).isShown());
    }
}
