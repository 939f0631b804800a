package com.calmerix.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.main.BaseActivity;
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
 * The game bar (J27). No first-commit screen adds it: it runs in a plain BaseActivity (it places its
 * tabs through its activity's fragment manager), for a user signed in as the older screens read it,
 * against the API stand-in and its realtime tree.
 */
public class GameBarTest extends AppTest {

    BaseActivity host;

    private void start() throws Exception {
        Device.logInOlder("listener-token-0001");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, new GameBarFragment()).commitNow();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The texts shown in a view and its descendants. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private <F> F tab(int id, Class<F> type) {
        host.findViewById(id).performClick();
        Device.waitFor(type.getSimpleName(), () -> type.isInstance(host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment)));
        return type.cast(host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment));
    }

    @Test
    public void showsTodaysMissionsChallengesAndItems() throws Exception {
        start();
        Device.waitFor("the counters", () -> host.findViewById(R.id.fragment_game_bar_notifications).getVisibility() == View.VISIBLE
                && text(R.id.today_items).equals("2"));
        assertEquals("2", text(R.id.today_news));
        assertEquals("1", text(R.id.today_challenges));
        assertEquals("5", text(R.id.fragment_game_bar_notifications));
        assertEquals("320", text(R.id.fragment_game_bar_coins));

        GameBarTodayFragment today = tab(R.id.tab_today, GameBarTodayFragment.class);
        Device.waitFor("the missions", () -> texts(today.getView()).contains("Share a song"));
        assertTrue(texts(today.getView()).containsAll(Arrays.asList("Listen to 5 songs", "5/5", "Invest in 2 songs", "1/2")));

        GameBarChallengesFragment challenges = tab(R.id.tab_challenges, GameBarChallengesFragment.class);
        GridView grid = (GridView) challenges.getView().findViewById(R.id.fragment_game_bar_challenges_grid);
        Device.waitFor("the challenges", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Night Owl"), texts(grid.getAdapter().getView(0, null, grid)));
        grid.performItemClick(null, 0, 0);
        Device.waitFor("the challenge", () -> host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment) instanceof GameBarChallengesDetailsFragment);
        View details = host.getSupportFragmentManager().findFragmentById(R.id.game_bar_container_fragment).getView();
        Device.waitFor("its missions", () -> texts(details).contains("Listen after midnight on 5 days"));
        assertTrue(texts(details).containsAll(Arrays.asList("Night Owl", "3/5", "Follow a night-radio artist", "1/1")));

        GameBarItemsFragment items = tab(R.id.tab_items, GameBarItemsFragment.class);
        ListView list = (ListView) items.getView().findViewById(R.id.fragment_game_bar_items_list);
        Device.waitFor("the items", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("Double Boost", "2 uses left")));
        View radar = list.getAdapter().getView(1, null, list);
        assertTrue(texts(radar).contains("Song Radar"));

        // Its last use: the item is gone
        radar.findViewById(R.id.fragment_game_bar_item_use_button).performClick();
        Device.waitFor("the items after the use", () -> list.getAdapter().getCount() == 1);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/me/items/use ") && r.contains("user_item_id=u2")));

        // The way to the store
        items.getView().findViewById(R.id.fragment_game_bar_items_button).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
