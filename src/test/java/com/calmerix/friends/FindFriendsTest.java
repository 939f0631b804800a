package com.calmerix.friends;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find friends, started by its registered name as the drawer starts it: the friends on the app, with follow. */
public class FindFriendsTest extends AppTest {

    /**
     * Shared by the helpers: it is set by start, or set directly in
     * aRefusedListShowsTheErrorScreen, and must be set before rows or row is called.
     */
    private ActivityController<FindFriendsActivity> controller;

    /**
     * The login comes before the activity is built, so the activity's first list request already
     * carries this token.
     */
    private void start(String token) throws Exception {
        Device.logIn(token);
        controller = Robolectric.buildActivity(FindFriendsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), FindFriendsActivity.class.getName())).setup();
    }

    /** The list's rows once loaded: name, city and + when followed. */
    private List<String> rows(int count) {
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.fragment_find_friends_list);
        // Keeps waiting until an adapter is attached and exactly count children are laid out, so a
        // list with more or fewer rows does not pass as loaded.
        Device.waitFor(count + " friends", () -> list.getAdapter() != null && list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            // Each row becomes, for example, "Oskar Vell, Lisbon +", taken from the name view and
            // the user_level view, with " +" added when the add button is selected.
            rows.add(((TextView) row.findViewById(R.id.user_name)).getText() + ", " + ((TextView) row.findViewById(R.id.user_level)).getText()
                    + (row.findViewById(R.id.user_add_btn).isSelected() ? " +" : ""));
        }
        return rows;
    }

    /**
     * Reads a child without waiting, so it is only called after rows() has confirmed that the list
     * is laid out.
     */
    private View row(int position) {
        return ((RecyclerView) controller.get().findViewById(R.id.fragment_find_friends_list)).getChildAt(position);
    }

    @Test
    public void listsTheFriendsOnTheAppFollowsAndUnfollowsThemAndOpensAProfile() throws Exception {
        start("listener-token-0001");
        // the users Lena follows or who follow her
        assertEquals(Arrays.asList("Oskar Vell, Lisbon +", "Mira Toft, Berlin +", "Ada Quill, Leeds"), rows(3));
        // Ada is not followed at first, so this tap follows her; the tap on row 0 then unfollows
        // Oskar.
        row(2).findViewById(R.id.user_add_btn).performClick();
        row(0).findViewById(R.id.user_add_btn).performClick();
        assertEquals(Arrays.asList("Oskar Vell, Lisbon", "Mira Toft, Berlin +", "Ada Quill, Leeds +"), rows(3));
        // containsAll ignores order, because the two POSTs may arrive in either order; follow=1
        // for user 5 matches Ada, and follow=0 for user 2 matches Oskar.
        Device.waitFor("the follows", () -> ApiStandIn.requests().containsAll(Arrays.asList(
                "POST /v1.2/user/5/follow {access_token=listener-token-0001, follow=1, user=5}",
                "POST /v1.2/user/2/follow {access_token=listener-token-0001, follow=0, user=2}")));

        // back on the screen, the list is asked for again and shows what the server keeps
        controller.pause().resume();
        // A count of 2 means the first load plus the one made on resume.
        Device.waitFor("the list again", () -> ApiStandIn.requests().stream().filter(r -> r.startsWith("GET /v1.2/me/friends/on/calmerix")).count() == 2);
        // Gives the second response time to rebind the rows, so that the list below shows the
        // server's state after the two clicks.
        Device.settle(300);
        assertEquals(Arrays.asList("Oskar Vell, Lisbon", "Mira Toft, Berlin +", "Ada Quill, Leeds +"), rows(3));
        // Row 1 is Mira, whose User carries the ID "3" in the started intent.
        row(1).performClick();
        Intent profile = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", ((User) profile.getParcelableExtra(ProfileActivity.USER_EXTRA_ENTITY)).getUserID());
    }

    @Test
    public void aRowThatShowedTheUsersOwnEntryShowsTheFollowButtonForTheNextUser() throws Exception {
        start("listener-token-0001");
        rows(3);
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.fragment_find_friends_list);
        // Takes Ada's User from the loaded adapter at position 2, so the fresh adapter below holds
        // real data.
        User ada = ((FindFriendsUserListAdapter) list.getAdapter()).getItem(2);
        // The list puts the current user first and Ada second, so one holder can be bound to both
        // in turn.
        FindFriendsUserListAdapter adapter = new FindFriendsUserListAdapter(controller.get(), R.layout.users_list_item,
                Arrays.asList(CalmerixApplication.getCurrentUser(), ada), null);
        FindFriendsUserListAdapter.FindFriendsViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // After binding the user's own entry, the follow button is INVISIBLE; rebinding the same
        // holder to Ada must make it VISIBLE again.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.user_add_btn).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.user_add_btn).getVisibility());
    }

    @Test
    public void theSuggestionsScreenHeadsItsListWithTheButtonToTheFacebookFriends() throws Exception {
        start("listener-token-0001");
        // Switches the activity to another fragment; the wait below needs both the Facebook panel
        // to be shown and the list's adapter to be set.
        controller.get().openFragment(10, false, null);
        Device.waitFor("the header and the list", () -> controller.get().findViewById(R.id.facebook_button_panel).isShown()
                && ((RecyclerView) controller.get().findViewById(R.id.fragment_find_friends_list)).getAdapter() != null);
        controller.get().findViewById(R.id.facebook_button_panel).performClick();
        // The tap swaps the activity's container fragment to FindFacebookFriendsFragment.
        Device.waitFor("the Facebook friends", () -> controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.friends_activity_container) instanceof FindFacebookFriendsFragment);
    }

    @Test
    public void aRefusedListShowsTheErrorScreen() throws Exception {
        Device.logIn("listener-token-0001");
        // The token is revoked after login but before the activity is built, so the very first
        // list request is refused; start is not used because it would log in again.
        Device.revokeToken();
        controller = Robolectric.buildActivity(FindFriendsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), FindFriendsActivity.class.getName())).setup();
        View message = controller.get().findViewById(R.id.page_error_layout_message);
        Device.waitFor("the message", message::isShown);
        assertEquals("Not connected", ((TextView) controller.get().findViewById(R.id.page_error_layout_title)).getText().toString());
        // The refused request carries revoked-token in place of the login token.
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/me/friends/on/calmerix {access_token=revoked-token, ")));
    }

    @Test
    public void withNoFriendsOnTheAppItAsksToConnectFacebook() throws Exception {
        // This account has no friends on the app, so the empty list leads to the same error
        // layout, with a Facebook prompt.
        start("teo-token-0006");
        View message = controller.get().findViewById(R.id.page_error_layout_message);
        Device.waitFor("the message", message::isShown);
        assertEquals("Not connected", ((TextView) controller.get().findViewById(R.id.page_error_layout_title)).getText().toString());
        assertEquals("Connect with Facebook to find your friends.", ((TextView) message).getText().toString());
        // The whole query string must match, so any change to the fields, image sizes or language
        // parameters breaks this assertion.
        assertTrue(ApiStandIn.requests().contains("GET /v1.2/me/friends/on/calmerix {access_token=teo-token-0006, "
                + "fields=images,location,user_stats,rankings,am_i_following,followers,following, image_size=@mdpi,@hdpi, lang=en}"));
    }
}
