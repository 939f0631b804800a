package com.calmerix.game;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.feed.FeedActivity;
import com.calmerix.invest.InvestActivity;
import com.calmerix.main.BaseActivity;
import com.calmerix.notifications.NotificationsTest;
import com.calmerix.store.StoreActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game bar on the screens whose back collapses it, Discovery and the activity feed (started
 * by their registered intents), against the API stand-in and its realtime tree.
 */
public class GameBarTest extends AppTest {

    /**
     * The screen under test, shared by the helpers; it is set by start or assigned directly where
     * another coin count is expected.
     */
    BaseActivity host;

    /**
     * The wait for "320" is the listener account's balance, so this helper only fits tests logged
     * in with that account.
     */
    private void start(Class<? extends BaseActivity> screen) throws Exception {
        host = Robolectric.buildActivity(screen).setup().get();
        // The coin count is a sign that the bar has loaded; if another account is logged in, the
        // wait never sees "320".
        Device.waitFor("the coins", () -> text(R.id.fragment_game_bar_coins).equals("320"));
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The texts shown in a view and its descendants. */
    public static List<String> texts(View view) {
        // Only a TextView's own visibility is checked, so a VISIBLE text inside a GONE parent is
        // still collected.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a view that is not a group has no
        // children to visit; children are visited depth-first, in order. For example, a row
        // holding a name and a count gives [name, count].
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private <F> F tab(int id, Class<F> type) {
        host.findViewById(id).performClick();
        // Waits until the container holds a fragment of the wanted type, since the swap is not in
        // place right after the click.
        Device.waitFor(type.getSimpleName(), () -> type.isInstance(host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment)));
        return type.cast(host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment));
    }

    /** Collapsed, its header row; a tap on it shows the tabs and their content; back collapses it first. */
    @Test
    public void discoveryAndTheFeedShowItAndBackCollapsesItFirst() throws Exception {
        Device.logIn("listener-token-0001");
        // The same login serves both screens; each pass builds a new host and runs the same
        // checks.
        for (Class<? extends BaseActivity> screen : Arrays.asList(DiscoveryActivity.class, FeedActivity.class)) {
            start(screen);
            View tabs = host.findViewById(R.id.fragment_game_bar_tabs), content = host.findViewById(R.id.game_bar_container_fragment);
            // Collapsed at first, with both the tabs and the content GONE.
            assertTrue(tabs.getVisibility() == View.GONE && content.getVisibility() == View.GONE);
            ((View) host.findViewById(R.id.fragment_game_bar_level).getParent()).performClick();
            assertTrue(tabs.getVisibility() == View.VISIBLE && content.getVisibility() == View.VISIBLE);
            // The first back press only collapses the bar and leaves the activity running; the
            // second one finishes it.
            host.onBackPressed();
            assertTrue(tabs.getVisibility() == View.GONE && content.getVisibility() == View.GONE && !host.isFinishing());
            host.onBackPressed();
            assertTrue(host.isFinishing());
        }
    }

    /** A user with nothing to count (no missions, challenges or items list) sees no badge. */
    @Test
    public void noBadgeWithoutACount() throws Exception {
        // Writes null to this user's items node in the realtime tree before login, so the bar gets
        // no items list to count.
        NotificationsTest.put("firebase/c81e728d9d4c2f636f067f89cc14862c/myitems", "null");
        Device.logIn("oskar-token-0002");
        // Built directly instead of through start, because this account holds 120 coins, not 320.
        host = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        Device.waitFor("the coins", () -> text(R.id.fragment_game_bar_coins).equals("120"));
        // Gives a late badge time to appear before the check that it stays GONE.
        Device.settle(300);
        assertEquals(View.GONE, host.findViewById(R.id.fragment_game_bar_notifications).getVisibility());
    }

    @Test
    public void showsTodaysMissionsChallengesAndItems() throws Exception {
        Device.logIn("listener-token-0001");
        start(DiscoveryActivity.class);
        // The badge is the sum of the counters: 2 missions + 1 challenge + 2 items = 5.
        Device.waitFor("the counters", () -> host.findViewById(R.id.fragment_game_bar_notifications).getVisibility() == View.VISIBLE
                && text(R.id.fragment_game_bar_notifications).equals("5") && text(R.id.today_items).equals("2"));
        assertEquals("2", text(R.id.today_news));
        assertEquals("1", text(R.id.today_challenges));

        // The wallet follows the server: an investment made elsewhere reaches the invest screen
        Device.post("v1.2/invest", "access_token=listener-token-0001&song=101&amount=200");
        Device.waitFor("the coins left", () -> text(R.id.fragment_game_bar_coins).equals("120"));
        Intent invest = new Intent(host, InvestActivity.class).putExtra(InvestActivity.EXTRA_SONG_ID, "102");
        InvestActivity screen = Robolectric.buildActivity(InvestActivity.class, invest).setup().get();
        // The wallet is read only after the loading view is GONE, once the limits have arrived.
        Device.waitFor("the limits", () -> screen.findViewById(R.id.invest_loading).getVisibility() == View.GONE);
        // the 120 coins left, less the least investment the screen starts at
        assertEquals("110", Device.text(screen, R.id.invest_wallet));

        // A tap on the header shows the tabs
        ((View) host.findViewById(R.id.fragment_game_bar_level).getParent()).performClick();

        GameBarTodayFragment today = tab(R.id.tab_today, GameBarTodayFragment.class);
        // The wait is on one mission's text; the assertion below then checks the other missions
        // and their progress strings together.
        Device.waitFor("the missions", () -> texts(today.getView()).contains("Share a song"));
        assertTrue(texts(today.getView()).containsAll(Arrays.asList("Listen to 5 songs", "5/5", "Invest in 2 songs", "1/2")));

        GameBarChallengesFragment challenges = tab(R.id.tab_challenges, GameBarChallengesFragment.class);
        GridView grid = (GridView) challenges.getView().findViewById(R.id.fragment_game_bar_challenges_grid);
        // The grid holds 2 challenges, and only the first cell is checked.
        Device.waitFor("the challenges", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // getView with a null convertView builds a new cell, whose only visible text is the
        // challenge's name.
        assertEquals(Arrays.asList("Night Owl"), texts(grid.getAdapter().getView(0, null, grid)));
        // Clicks position 0 with no view, which is enough to open that challenge's details.
        grid.performItemClick(null, 0, 0);
        Device.waitFor("the challenge", () -> host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment) instanceof GameBarChallengesDetailsFragment);
        View details = host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment).getView();
        Device.waitFor("its missions", () -> texts(details).contains("Listen after midnight on 5 days"));
        assertTrue(texts(details).containsAll(Arrays.asList("Night Owl", "3/5", "Follow a night-radio artist", "1/1")));

        GameBarItemsFragment items = tab(R.id.tab_items, GameBarItemsFragment.class);
        ListView list = (ListView) items.getView().findViewById(R.id.fragment_game_bar_items_list);
        // the rows as the expanded bar shows them
        Device.waitFor("the items", () -> list.getAdapter() != null && list.getChildCount() == 2 && list.getChildAt(1).getBottom() <= list.getHeight());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Double Boost", "2 uses left")));
        View radar = list.getChildAt(1);
        assertTrue(texts(radar).contains("Song Radar"));

        // Its last use: the item is gone
        radar.findViewById(R.id.fragment_game_bar_item_use_button).performClick();
        // Using Song Radar for its last time removes the row, so the adapter drops from 2 items to
        // 1.
        Device.waitFor("the items after the use", () -> list.getAdapter().getCount() == 1);
        // The use request names that row's item by user_item_id=u2.
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/me/items/use ") && r.contains("user_item_id=u2")));
        // A mission done after that: the header still counts the item left
        Device.waitFor("the items counter", () -> text(R.id.today_items).equals("1"));
        NotificationsTest.put("firebase/c4ca4238a0b923820dcc509a6f75849b/todoMissions", "1");
        Device.waitFor("the missions left", () -> text(R.id.today_news).equals("1"));
        // 1 mission + 1 challenge + 1 item = 3.
        assertEquals("3", text(R.id.fragment_game_bar_notifications));

        // The way to the store
        items.getView().findViewById(R.id.fragment_game_bar_items_button).performClick();
        // The items tab's button starts the store activity.
        assertEquals(StoreActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
