package com.calmerix.player;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.main.GenericTabsPagerAdapter;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class OldPlayerTest extends AppTest {

    @Test
    public void explore() throws Exception {
        Device.logInOlder("listener-token-0001");
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        final View[] page = new View[1];
        Device.waitFor("page", () -> {
            ViewPager pager = (ViewPager) discovery.findViewById(R.id.main_activity_pager);
            page[0] = ((GenericTabsPagerAdapter) pager.getAdapter()).getItem(0).getView();
            GridView list = page[0] == null ? null : (GridView) page[0].findViewById(R.id.fragment_discovery_list);
            return list != null && list.getChildCount() > 1;
        });
        GridView list = (GridView) page[0].findViewById(R.id.fragment_discovery_list);
        list.getChildAt(0).findViewById(R.id.song_square_item_play_button).performClick();
        Device.waitFor("playing", () -> discovery.playerButton.getVisibility() == View.VISIBLE);
        discovery.playerButton.performClick();
        Intent intent = shadowOf(discovery).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Device.settle(3000);
        System.out.println("LOADING " + player.findViewById(R.id.player_loading).getVisibility());
        System.out.println("TITLE " + ((TextView) player.findViewById(R.id.player_music_title)).getText());
        for (String r : ApiStandIn.requests()) if (r.contains("top") || r.contains("follow")) System.out.println("REQ " + r);
        System.out.println("PLAYSEL " + player.findViewById(R.id.player_play_button).isSelected());
        System.out.println("LISTEN " + player.findViewById(R.id.player_friends_most_listen).getVisibility()+" "+player.findViewById(R.id.player_friends_most_earn).getVisibility()+" "+player.findViewById(R.id.player_friends_most_share).getVisibility());
        System.out.println("ARTIST " + ((TextView) player.findViewById(R.id.player_music_artist)).getText()+" DUR "+((TextView) player.findViewById(R.id.player_duration)).getText() + " INV " + ((TextView) player.findViewById(R.id.player_invest_btn)).getText());
        player.findViewById(R.id.player_play_button).performClick();
        Device.settle(500);
        System.out.println("STATE " + PlayerTest.service().getCurrentPlayingState() + " sel " + player.findViewById(R.id.player_play_button).isSelected());
        player.findViewById(R.id.player_play_button).performClick();
        Device.settle(500);
        System.out.println("STATE " + PlayerTest.service().getCurrentPlayingState() + " sel " + player.findViewById(R.id.player_play_button).isSelected());
        player.findViewById(R.id.player_next_button).performClick();
        Device.settle(1500);
        System.out.println("NEXT " + ((TextView) player.findViewById(R.id.player_music_title)).getText() + " svc " + PlayerTest.service().getCurrentPlayingSong().getTitle());
        player.findViewById(R.id.player_previous_button).performClick();
        Device.settle(1500);
        System.out.println("PREV " + ((TextView) player.findViewById(R.id.player_music_title)).getText() + " svc " + PlayerTest.service().getCurrentPlayingSong().getTitle());
        player.findViewById(R.id.player_friends_most_listen_user_pic).performClick();
        android.widget.ListView users = (android.widget.ListView) player.findViewById(R.id.player_list_view);
        Device.settle(500);
        System.out.println("USERS " + users.getAdapter().getCount() + " title " + ((TextView) player.findViewById(R.id.player_page_title)).getText() + " children " + users.getChildCount());
        player.findViewById(R.id.player_back).performClick();
        player.findViewById(R.id.player_playlist).performClick();
        Device.settle(500);
        System.out.println("QUEUE " + users.getAdapter().getCount() + " title " + ((TextView) player.findViewById(R.id.player_page_title)).getText() + " children " + users.getChildCount());
        for (String r : ApiStandIn.requests()) if (r.contains("top") || r.contains("follow")|| r.contains("song/")) System.out.println("REQ2 " + r);
    }
}
