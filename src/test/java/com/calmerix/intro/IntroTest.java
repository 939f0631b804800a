package com.calmerix.intro;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.game.GameBarTest;
import com.calmerix.login.LoginTest;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older intro, started by its registered intent: sign-up, genres, notifications set-up, jingle, discovery. */
public class IntroTest extends AppTest {

    /**
     * The activity under test, shared with shown; it is set at the start of each test.
     */
    private IntroActivity intro;

    private String shown(int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }

    private boolean requested(String regex) {
        // String.matches must cover the whole request line, so the patterns end in .* or spell out
        // the full query, and literal dots and braces are escaped.
        return ApiStandIn.requests().stream().anyMatch(r -> r.matches(regex));
    }

    @Test
    public void genresSavedAfterTheIntroClosedOpenNoFurtherStep() throws Exception {
        // The controller is kept so the test can pause, stop and destroy the activity right after
        // continuing.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        intro = controller.get();
        LoginTest.signUp(intro, "Rui Costa", "rui@music.example", "secret9");
        Device.waitFor("the genres", () -> intro.findViewById(R.id.genres_layout) != null);
        for (String genre : new String[]{"Rock", "Jazz", "Folk"}) {
            ((View) Device.labelled(intro.findViewById(R.id.genres_layout), genre).getParent()).performClick();
        }
        intro.findViewById(R.id.fragment_onboard_genres_continue_button).performClick();
        // Destroying the activity right after continue checks that the genres request is still
        // sent once the intro is gone.
        controller.pause().stop().destroy();
        Device.waitFor("the genres saved", () -> requested("POST /v1\\.2/me/genres .*"));
        // Gives pending work time to run after the destroy; the test then ends without expecting
        // any further step.
        Device.settle(500);
    }

    @Test
    public void aNewUserSignsUpPicksGenresSkipsNotificationsHearsTheJingleAndReachesDiscovery() throws Exception {
        // Set before the intro is built and before any media plays.
        Device.mediaMillis = 2000;
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        LoginTest.signUp(intro, "Rui Costa", "rui@music.example", "secret9");

        // the new user (level 1) picks three genres with the token of the account made
        Device.waitFor("the genres", () -> intro.findViewById(R.id.genres_layout) != null);
        for (String genre : new String[]{"Rock", "Jazz", "Folk"}) {
            ((View) Device.labelled(intro.findViewById(R.id.genres_layout), genre).getParent()).performClick();
        }
        // Checked once the genres screen is up; the token is any word and origin may be empty.
        assertTrue(requested("POST /v1\\.2/user \\{access_token=\\w+, email=rui@music.example, lang=en, name=Rui Costa, origin=\\w*, password=secret9\\}"));
        intro.findViewById(R.id.fragment_onboard_genres_continue_button).performClick();
        Device.waitFor("the notifications set-up", () -> intro.findViewById(R.id.bSkip) != null);
        assertTrue(requested("GET /v1\\.2/genres \\{access_token=\\w+, lang=en\\}"));
        // The saved genres arrive as folk,rock,jazz, an order other than the Rock, Jazz, Folk in
        // which they were tapped.
        assertTrue(requested("POST /v1\\.2/me/genres \\{access_token=\\w+, genres=folk,rock,jazz, lang=en\\}"));
        intro.findViewById(R.id.bSkip).performClick();

        Device.waitFor("the jingle", () -> intro.findViewById(R.id.fragment_onboard_jingle_hello) != null);
        // The greeting uses only "Rui" from the name "Rui Costa".
        assertEquals("Hello, Rui!", shown(R.id.fragment_onboard_jingle_hello));
        assertEquals("Level 1", shown(R.id.fragment_onboard_jingle_user_level));
        intro.findViewById(R.id.fragment_onboard_jingle_player_start_stop_button).performClick();
        // The start/stop button shows as selected while the jingle plays.
        assertTrue(intro.findViewById(R.id.fragment_onboard_jingle_player_start_stop_button).isSelected());
        // The dialog appears once the jingle ends.
        Device.waitFor("the jingle's end", () -> ShadowDialog.getLatestDialog() != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your jingle", ((TextView) done.findViewById(R.id.common_popup_choice_title)).getText().toString());
        // Confirming the dialog starts Discovery and finishes the intro.
        done.findViewById(R.id.common_popup_choice_confirm_btn).performClick();
        Intent discovery = shadowOf(intro).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), discovery.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // the genres picked filter Discovery's Explore
        DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class, discovery).setup().get();
        // Here the genres appear as rock,jazz,folk, and the request also has to carry type=hot.
        Device.waitFor("the explore request", () -> requested("GET /v1\\.2/discover \\{.*genre=rock,jazz,folk, .*type=hot\\}"));
        // the game bar's header: level 1 and no coins, and no badge with nothing to count
        Device.waitFor("the game status", () -> Device.text(screen, R.id.fragment_game_bar_level).endsWith(" 1") && Device.text(screen, R.id.fragment_game_bar_coins).equals("0"));
        // A new user has no items, so the badge stays GONE.
        Device.waitFor("the badge hidden by the empty items", () -> screen.findViewById(R.id.fragment_game_bar_notifications).getVisibility() == View.GONE);
        ((View) screen.findViewById(R.id.fragment_game_bar_level).getParent()).performClick();
        // The level view's parent was tapped to expand the bar, so the items tab can be opened.
        screen.findViewById(R.id.tab_items).performClick();
        Device.waitFor("no items yet, with its message line whole", () -> {
            View none = screen.findViewById(R.id.fragment_game_bar_items_error_container);
            // Guards against the container not being inflated yet before its message view is
            // looked up.
            TextView message = none == null ? null : (TextView) none.findViewById(R.id.page_error_layout_message);
            // A TextView at least as tall as its text layout means the message line is not cut
            // off.
            return none != null && none.isShown() && GameBarTest.texts(none).contains("No items yet")
                    && message.getLayout() != null && message.getHeight() >= message.getLayout().getHeight();
        });
    }
}
