package com.calmerix.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.discover.DiscoverActivity;
import com.calmerix.discover.DiscoverFragment;
import com.calmerix.home.HomeActivity;
import com.calmerix.home.HomeProfileFragment;
import com.calmerix.login.LoginActivity;
import com.calmerix.settings.SettingsActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.calmerix.testing.Device.post;
import static com.calmerix.testing.Device.row;
import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile page from the app's start, against the API stand-in. */
public class ProfileTest extends AppTest {


    /** Logged in as the seed listener, Lena: the header of Home's profile tab opens her profile. */
    public static ProfileActivity ownProfile() throws Exception {
        Device.logIn("listener-token-0001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click only records a start intent on Home's shadow; open turns that intent into the
        // running profile.
        Device.homeTab(home, HomeProfileFragment.class).getView().findViewById(R.id.rlHeader).performClick();
        return open(home, ProfileActivity.class);
    }

    /**
     * Fails the test unless the next activity started from the source is of the expected class,
     * then builds that activity with the recorded intent, so its extras arrive, and runs it
     * through setup to the resumed state.
     */
    public static <A extends Activity> A open(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The tab at the position, after the pager has shown it. */
    static View tab(ProfileActivity profile, int position) {
        // The pager may not be in the layout yet, so this waits for it before casting.
        Device.waitFor("the tabs", () -> profile.findViewById(R.id.viewpager) != null);
        ViewPager pager = (ViewPager) profile.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // instantiateItem hands back the fragment for that position; the wait ends only once it
        // has a view, so callers never read a fragment whose view has not been created yet.
        Device.waitFor("tab " + position, () -> pager.getAdapter() != null && ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView() != null);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Counts the rows of the RecyclerView with that id under root, returning 0 while no adapter is
     * attached, so waits can poll it before the list is set up.
     */
    static int count(View root, int list) {
        RecyclerView view = (RecyclerView) root.findViewById(list);
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /** A phone-sized screen: Robolectric's default one leaves the followed artists no height below the header. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void theHomeHeaderOpensTheOwnProfileWithItsTabsFilled() throws Exception {
        // Follows artists 3 through 12, ten in all, before the screen opens, so the followed list
        // has more than one page to load.
        for (int artist = 3; artist <= 12; artist++) {
            post("v1.2/artist/" + artist + "/follow", "access_token=listener-token-0001&follow=1");
        }
        ProfileActivity profile = ownProfile();
        assertEquals("Lena Marsh", text(profile, R.id.tvName));
        assertEquals("Porto", text(profile, R.id.tvLocation));
        assertEquals("3", text(profile, R.id.tvNumFollowers));
        assertEquals("followers", text(profile, R.id.tvFollowersLabel));

        View artists = tab(profile, 0);
        // Waits for one subscription row and at least a first page, ten or more, of followed
        // artists.
        Device.waitFor("the circles and the first page", () -> count(artists, R.id.rvSubscriptions) == 1 && count(artists, R.id.rvFollowing) >= 10);
        ((RecyclerView) artists.findViewById(R.id.rvFollowing)).scrollBy(0, 5000);
        Device.waitFor("the second page", () -> count(artists, R.id.rvFollowing) == 12);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/user/1/favourite/artists") && r.contains("page=2")));

        View playlists = tab(profile, 1);
        // The playlists tab shows the user's own and followed playlists together, three rows here,
        // and row 2 is checked by its name.
        Device.waitFor("own and followed playlists", () -> count(playlists, R.id.lv) == 3);
        assertEquals("Soul Kitchen", ((TextView) row((RecyclerView) playlists.findViewById(R.id.lv), 2).findViewById(R.id.tvPlaylistName)).getText().toString());

        // Position 2 is the about tab, read directly without a list wait.
        assertEquals("Listening on the night bus.", ((TextView) tab(profile, 2).findViewById(R.id.tvAbout)).getText().toString());
    }

    @Test
    public void theOwnProfileEditsInSettings() throws Exception {
        ProfileActivity profile = ownProfile();
        // On one's own profile the Follow button is gone and Edit is offered instead.
        assertEquals(View.GONE, profile.findViewById(R.id.bFollow).getVisibility());
        profile.findViewById(R.id.bEdit).performClick();
        Intent settings = shadowOf(profile).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The extra value 1 is the same one SettingsTest uses to open the edit-profile form.
        assertEquals(1, settings.getIntExtra("settings:init_edit", 0));
    }

    @Test
    public void aLoggedUserFollowsFromAPlaylistAvatarAndTheCountsChange() throws Exception {
        Device.logIn("listener-token-0001");
        // The controller is kept, not just the activity, so the test can later pause and resume
        // Home to make it redraw.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View tab = Device.homeTab(home.get(), HomeProfileFragment.class).getView();
        tab.findViewById(R.id.rlHeader).performClick();
        ProfileActivity own = open(home.get(), ProfileActivity.class);
        RecyclerView playlists = (RecyclerView) tab(own, 1).findViewById(R.id.lv);
        // Row 2 of the own playlists tab belongs to another user whom the seed listener already
        // follows; its avatar opens that user's profile.
        row(playlists, 2).findViewById(R.id.rlAvatarContainer).performClick();
        ProfileActivity mira = open(own, ProfileActivity.class);
        Device.waitFor("Mira's profile", () -> text(mira, R.id.tvName).equals("Mira Toft"));
        // Followed to begin with: the button reads Unfollow and the profile shows 3 followers.
        assertEquals("Unfollow", text(mira, R.id.bFollow));
        assertEquals("3", text(mira, R.id.tvNumFollowers));

        mira.findViewById(R.id.bFollow).performClick();
        Device.waitFor("the unfollow", () -> text(mira, R.id.bFollow).equals("Follow"));
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/user/3/follow") && r.contains("follow=0")));
        assertEquals("2", text(mira, R.id.tvNumFollowers));
        // The app's cached current user is updated too, its following count falling to 1.
        assertEquals(1, CalmerixApplication.getCurrentUser().getUserStats().getFollowing());
        // Pausing and resuming Home makes its profile tab redraw from that cached user, so the
        // label then reads 1 following.
        home.pause().resume();
        assertEquals("1 following", text(tab, R.id.tvFollowing));

        // Following again restores 3 followers on the profile and a following count of 2 on the
        // cached user.
        mira.findViewById(R.id.bFollow).performClick();
        Device.waitFor("the follow", () -> text(mira, R.id.bFollow).equals("Unfollow"));
        assertEquals("3", text(mira, R.id.tvNumFollowers));
        assertEquals(2, CalmerixApplication.getCurrentUser().getUserStats().getFollowing());
    }

    @Test
    public void aGuestWhoFollowsIsSentToLogin() {
        // No login, so the app runs as a guest.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.homeTab(home, DiscoverFragment.class).getView().findViewById(R.id.rlMorePlaylists).performClick();
        // Settles briefly so the click's start of DiscoverActivity is recorded before open reads
        // it.
        Device.settle(10);
        DiscoverActivity discover = open(home, DiscoverActivity.class);
        Device.waitFor("the playlists", () -> discover.findViewById(R.id.lv) != null);
        row((RecyclerView) discover.findViewById(R.id.lv), 0).findViewById(R.id.rlAvatarContainer).performClick();
        ProfileActivity profile = open(discover, ProfileActivity.class);
        Device.waitFor("the profile", () -> text(profile, R.id.tvName).length() > 0);
        assertEquals("Follow", text(profile, R.id.bFollow));

        profile.findViewById(R.id.bFollow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        Device.settle(200);
        assertFalse(ApiStandIn.requests().stream().anyMatch(r -> r.contains("/follow")));
    }

    @Test
    public void sectionsWithNothingToShowAreHiddenAndAMissingUserShowsTheError() {
        // User 6 has nothing for the artists tab: the content area is shown but both the
        // subscriptions and the followed sections are hidden.
        View artists = tab(byId("6"), 0);
        Device.waitFor("the empty artists tab", () -> artists.findViewById(R.id.llContent).getVisibility() == View.VISIBLE
                && artists.findViewById(R.id.llSubscriptionsContainer).getVisibility() == View.GONE
                && artists.findViewById(R.id.llFollowContainer).getVisibility() == View.GONE);

        ProfileActivity missing = byId("999");
        Device.waitFor("the error", () -> missing.findViewById(R.id.profile_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.profile_loading).getVisibility());
    }

    /**
     * Starts the profile straight from a user id extra, without Home or a login.
     */
    private static ProfileActivity byId(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(ProfileActivity.USER_EXTRA_ID, id);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }
}
