package com.calmerix.leaderboards;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.calmerix.testing.Device.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older leaderboards, started by its registered name as the drawer starts it. */
public class LeaderboardsTest extends AppTest {

    /**
     * Null until start runs. The first test builds its own controller instead and never sets it.
     */
    private LeaderboardsActivity screen;

    /**
     * The login comes first, so the screen's first requests carry this token.
     */
    private void start(String token) throws Exception {
        Device.logIn(token);
        screen = Robolectric.buildActivity(LeaderboardsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), LeaderboardsActivity.class.getName())).setup().get();
    }

    /** The tab's page (0 world, 1 following) once its ranking is drawn and no further page is being asked for. */
    private View tab(int position) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.leaderboards_activity_pager);
        // instantiateItem returns the fragment for that position. Its view stays null until the
        // pager creates it, so the wait keeps polling.
        Device.waitFor("the tabs", () -> pager.getAdapter() != null && ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView() != null);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        ListView list = (ListView) page.findViewById(R.id.lvRankings);
        // && binds tighter than ||. The wait ends either when the empty view is shown, or when the
        // adapter exists and its last item has a tvName view, meaning that item is a ranking row.
        Device.waitFor("the ranking", () -> page.findViewById(R.id.llNoUsers).isShown() || list.getAdapter() != null
                && list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tvName) != null);
        return page;
    }

    /** A ranking row as shown: position, name, score, level and a star on the user's own. */
    private static String row(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tvPosition, R.id.tvName, R.id.tvScore, R.id.tvLevel}) {
            // Each field is followed by a space except the level, the last one. For example "1st",
            // "Mira Toft", "3900" and "Level 4" become "1st Mira Toft 3900 Level 4".
            text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tvLevel ? "" : " ");
        }
        // " *" marks the row whose vChecker is visible, which is the logged-in user's own row.
        return text + (row.findViewById(R.id.vChecker).getVisibility() == View.VISIBLE ? " *" : "");
    }

    private static List<String> rows(View page) {
        ListView list = (ListView) page.findViewById(R.id.lvRankings);
        List<String> rows = new ArrayList<>();
        // A ListView with headers returns a wrapped adapter whose count includes them, so starting
        // at getHeaderViewsCount() skips the around-me header.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(row(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void aRankingRefusedAfterTheScreenClosedIsDropped() throws Exception {
        Device.logIn("listener-token-0001");
        // The token is revoked, so the ranking request is refused.
        Device.revokeToken();
        CountDownLatch slow = new CountDownLatch(1);
        ApiStandIn.held = slow;
        ActivityController<LeaderboardsActivity> closed = Robolectric.buildActivity(LeaderboardsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), LeaderboardsActivity.class.getName())).setup();
        Device.waitFor("the ranking asked for", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/leaderboards/users {access_token=revoked-token")));
        closed.pause().stop().destroy();
        slow.countDown();
        // There is no assertion: the test fails only if handling the late refusal throws while the
        // settle time runs.
        Device.settle(500);
    }

    @Test
    public void theWorldAndFollowingRankingsTheWeeksCountdownAndAProfilePerRow() throws Exception {
        start("listener-token-0001");
        assertEquals("Leaderboards", screen.getSupportActionBar().getTitle().toString());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()
                .findViewById(R.id.fragment_navigation_drawer_leaderboards).isSelected());
        View world = tab(0);
        assertEquals(Arrays.asList("1st Mira Toft 3900 Level 4", "2nd Lena Marsh 2450 Level 3 *", "3rd Oskar Vell 1800 Level 2",
                "4th Ada Quill 1250 Level 2", "5th Jonas Pell 900 Level 1", "6th Teo Brandt 300 Level 1"), rows(world));
        // the first page is asked for without paging, then the list pages on from page 2
        assertTrue(ApiStandIn.requests().contains("GET /v1.2/leaderboards/users {access_token=listener-token-0001, "
                + "fields=images,game_status,am_i_following,rankings, image_size=@mdpi, lang=en}"));
        // Paging asks for page 2 with per_page=10 and a different fields order.
        assertTrue(ApiStandIn.requests().contains("GET /v1.2/leaderboards/users {access_token=listener-token-0001, "
                + "fields=images,game_status,rankings,stats,am_i_following, image_size=@mdpi, page=2, per_page=10}"));
        // the countdown to the week's end (Monday 00:00 UTC)
        long shown = 0;
        // Folds days, hours, minutes and seconds into seconds: hours multiply by 24, the other
        // fields by 60. For example 2d 3h 4m 5s gives ((2*24+3)*60+4)*60+5 = 183845.
        for (int id : new int[]{R.id.tvDays, R.id.tvHours, R.id.tvMinutes, R.id.tvSeconds}) {
            shown = shown * (id == R.id.tvHours ? 24 : 60) + Long.parseLong(((TextView) world.findViewById(id)).getText().toString());
        }
        // truncatedTo(DAYS) gives today's midnight in UTC, and next(MONDAY) is strictly after it.
        // On a Monday the target is therefore seven days away.
        ZonedDateTime monday = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // Three seconds of slack covers the time between drawing the countdown and this check.
        assertTrue(Math.abs(Duration.between(Instant.now(), monday).getSeconds() - shown) <= 3);
        world.findViewById(R.id.rlCupsContainer).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The cups container opens an info popup whose message ends with "every week.".
        assertTrue(((TextView) info.findViewById(R.id.common_popup_choice_message)).getText().toString().endsWith("every week."));

        // following: the user and whom they follow, ranked among themselves; no countdown
        View following = tab(1);
        assertEquals(View.GONE, following.findViewById(R.id.vCountdown).getVisibility());
        assertEquals(Arrays.asList("1st Mira Toft 3900 Level 4", "2nd Lena Marsh 2450 Level 3 *", "3rd Oskar Vell 1800 Level 2"), rows(following));
        ListView list = (ListView) following.findViewById(R.id.lvRankings);
        // The following tab has no header, so item 2 is Oskar Vell's row. Its container opens his
        // profile.
        list.getAdapter().getView(2, null, list).findViewById(R.id.rlContainer).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the whole User, whose id is "2".
        assertEquals("2", ((User) profile.getParcelableExtra(ProfileActivity.USER_EXTRA_ENTITY)).getUserID());
    }

    @Test
    public void pastTheTop20TheRowsAroundTheUserHeadTheListAndFollowingNobodyListsNoOne() throws Exception {
        String[] tokens = new String[15];
        for (int k = 0; k < 15; k++) {
            // Each sign-up POST creates a user with no score. With the six seeded users that makes
            // 21 in the world ranking, and the last one created ranks 21st.
            tokens[k] = new JSONObject(post("v1.2/user", "public_hash=h&password=secret1&name=Fan+" + k + "&email=fan" + k + "@music.example")).getString("access_token");
        }
        start(tokens[14]);
        View world = tab(0);
        ListView list = (ListView) world.findViewById(R.id.lvRankings);
        // The around-me header arrives separately, once the request with aroundMe=true returns.
        Device.waitFor("the rows around the user", () -> list.getHeaderViewsCount() == 1);
        // Item 0 is the header, a ViewGroup holding one child per nearby row.
        ViewGroup around = (ViewGroup) list.getAdapter().getView(0, null, list);
        List<String> header = new ArrayList<>();
        for (int i = 0; i < around.getChildCount(); i++) {
            header.add(row(around.getChildAt(i)));
        }
        // The header shows the two rows above the user and the user's own starred row, from 19th
        // to 21st.
        assertEquals(Arrays.asList("19th Fan 12 0 Level 1", "20th Fan 13 0 Level 1", "21st Fan 14 0 Level 1 *"), header);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/leaderboards/users {access_token=" + tokens[14]) && r.contains("aroundMe=true")));
        // below it, the whole ranking, page by page
        assertEquals(21, rows(world).size());
        assertEquals("21st Fan 14 0 Level 1 *", rows(world).get(20));

        View following = tab(1);
        // A new user follows nobody, so the following tab shows its empty view.
        assertTrue(following.findViewById(R.id.llNoUsers).isShown());
    }
}
