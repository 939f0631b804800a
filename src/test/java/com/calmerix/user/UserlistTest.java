/*
 * Checks UserlistActivity against ApiStandIn: a followers list that pages in tens and opens a
 * profile from a row, an empty list, a failed one, and an answer whose data is one user rather
 * than a list. The first test creates users through Device.post on the API before any screen
 * opens. list() opens the activity straight on an endpoint path passed as the "endpoint" extra.
 */
package com.calmerix.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.database.User;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.calmerix.profile.ProfileTest.open;
import static com.calmerix.profile.ProfileTest.ownProfile;
import static com.calmerix.testing.Device.post;
import static com.calmerix.testing.Device.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A profile's followers list (UserlistActivity) against the API stand-in. */
public class UserlistTest extends AppTest {

    @Test
    public void theFollowersListPagesAndARowOpensThatProfile() throws Exception {
        // Eight new users each follow user 1; with the 3 followers the user already has, the count
        // shown is 3 + 8 = 11, which makes a full first page of 10 and a second page of 1.
        for (int k = 0; k < 8; k++) {
            // "+" in the form body encodes a space, so the names become "Fan 0" to "Fan 7".
            String token = new JSONObject(post("v1.2/user", "public_hash=h&password=secret1&name=Fan+" + k + "&email=fan" + k + "@music.example")).getString("access_token");
            post("v1.2/user/1/follow", "follow=1&access_token=" + token);
        }
        ProfileActivity profile = ownProfile();
        assertEquals("11", ((TextView) profile.findViewById(R.id.tvNumFollowers)).getText().toString());
        profile.findViewById(R.id.rlFollowerContainer).performClick();
        UserlistActivity followers = open(profile, UserlistActivity.class);

        Device.waitFor("the list", () -> followers.findViewById(R.id.lv) != null);
        RecyclerView list = (RecyclerView) followers.findViewById(R.id.lv);
        // The first page is in once the adapter holds at least 10 items.
        Device.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        // Scrolling far past the end reaches the last row, which makes the endless adapter ask for
        // page 2.
        list.scrollBy(0, 5000);
        // 10 users and the loading row are 11 items too: the second page is there once it was asked for and arrived
        Device.waitFor("the second page", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/user/1/followers") && r.contains("page=2") && r.contains("per_page=10"))
                && ((EndlessRecyclerViewAdapter) list.getAdapter()).mItems.size() == 11 && ((EndlessRecyclerViewAdapter) list.getAdapter()).mItems.get(10) != null);

        list.scrollToPosition(0);
        // After scrolling back to the top, row 0 must be rebound before its views are read.
        assertEquals("Oskar Vell", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        row(list, 0).findViewById(R.id.rlContainer).performClick();
        Intent next = shadowOf(followers).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's User is passed as a parcelable extra, and its id shows that the first
        // follower listed is user 2.
        assertEquals("2", ((User) next.getParcelableExtra(ProfileActivity.USER_EXTRA_ENTITY)).getUserID());
    }

    @Test
    public void anEmptyListShowsItsTitleAndMessageAndAFailedOneTheConnectionError() {
        // User 6 has no followers, so the list's own "No users" title and message show instead of
        // the connection error.
        UserlistActivity empty = list("/user/6/followers");
        Device.waitFor("the empty state", () -> empty.findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        assertEquals("No users", ((TextView) empty.findViewById(R.id.page_error_layout_title)).getText().toString());
        assertEquals("Nobody to show here yet.", ((TextView) empty.findViewById(R.id.page_error_layout_message)).getText().toString());

        // This request fails, and the empty view shows the connection-error title rather than the
        // empty-list text.
        UserlistActivity failed = list("/user/999/followers");
        Device.waitFor("the error", () -> failed.findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        assertEquals(failed.getString(R.string.error_internet_title), ((TextView) failed.findViewById(R.id.page_error_layout_title)).getText().toString());
    }

    @Test
    public void anAnswerWhoseDataIsNotAListShowsTheConnectionErrorInsteadOfLoadingForever() {
        // a user's own address answers 200 with one user as data, not a list of users
        UserlistActivity notAList = list("/user/2");
        Device.waitFor("the error", () -> notAList.findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        assertEquals(notAList.getString(R.string.error_internet_title), ((TextView) notAList.findViewById(R.id.page_error_layout_title)).getText().toString());
    }

    private static UserlistActivity list(String endpoint) {
        // The endpoint is a path under the API, e.g. "/user/6/followers"; the activity builds its
        // requests from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserlistActivity.class).putExtra("endpoint", endpoint);
        return Robolectric.buildActivity(UserlistActivity.class, intent).setup().get();
    }
}
