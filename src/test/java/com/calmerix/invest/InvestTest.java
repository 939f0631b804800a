package com.calmerix.invest;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Investing in a song from the screen's registered intent, against the API stand-in. */
public class InvestTest extends AppTest {

    /** The invest screen for the song, once its limits are in. */
    static InvestActivity open(String song) {
        // The intent is explicit and carries the song under EXTRA_SONG_ID, which is the only input
        // the screen is given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestActivity.class).putExtra(InvestActivity.EXTRA_SONG_ID, song);
        InvestActivity invest = Robolectric.buildActivity(InvestActivity.class, intent).setup().get();
        // Until the loading view is GONE the limits have not arrived, and seek bar positions would
        // not yet map to coin amounts.
        Device.waitFor("the limits", () -> invest.findViewById(R.id.invest_loading).getVisibility() == View.GONE);
        return invest;
    }

    /** Slides to the share of the limits and confirms the investment. */
    static void invest(InvestActivity invest, int percent) {
        ((SeekBar) invest.findViewById(R.id.invest_seek_bar)).setProgress(percent);
        // The confirm button only opens a choice popup.
        invest.findViewById(R.id.invest_confirm_investment).performClick();
        // Nothing is sent until the popup's own confirm button is clicked, so this second click is
        // what triggers the invest request.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn).performClick();
    }

    /**
     * The loop overwrites `last` on every match, so with two invest POSTs recorded it returns the
     * second. It returns null when none was made, which is why the wait in the second test checks
     * for null first.
     */
    static String investRequest() {
        String last = null;
        for (String request : ApiStandIn.requests()) {
            // The trailing space in the prefix matches the path /v1.2/invest exactly, not a longer
            // path that merely starts with it.
            last = request.startsWith("POST /v1.2/invest ") ? request : last;
        }
        return last;
    }

    @Test
    public void investsInASongWithABoost() throws Exception {
        Device.logIn("listener-token-0001");
        InvestActivity invest = open("101");
        assertEquals("Low Tide", text(invest, R.id.invest_music_title));
        assertEquals("310", text(invest, R.id.invest_wallet));

        // The boost button is enabled only once the boosts have loaded, and clicking it earlier
        // would open no list.
        Device.waitFor("the boosts", () -> invest.findViewById(R.id.player_choose_addon_btn).isEnabled());
        invest.findViewById(R.id.player_choose_addon_btn).performClick();
        // The list popup holds exactly one boost, and its row is clicked through the adapter's
        // view for position 0.
        ListView boosts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_list);
        assertEquals(1, boosts.getAdapter().getCount());
        boosts.getAdapter().getView(0, null, boosts).performClick();
        // The confirm is looked up on the latest dialog again, which is still the boost popup the
        // row was picked in.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn).performClick();
        // The button's label becomes the chosen boost's name.
        assertEquals("Double Boost", text(invest, R.id.player_choose_addon_btn));

        invest(invest, 50);
        assertEquals("220", text(invest, R.id.invest_wallet));
        Device.waitFor("the investment", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_title)).getText().toString().equals("Investment done"));
        // At 50% the request carries amount=100, half of the 200 that 100% sends in the next test.
        // game_item_id=11 is the boost picked above.
        assertTrue(investRequest().contains("amount=100") && investRequest().contains("game_item_id=11") && investRequest().contains("song=101"));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn).performClick();
        // Confirming the "Investment done" popup finishes the screen, with INVEST_ACTIVITY_RESULT
        // set to true in its result intent.
        assertTrue(invest.isFinishing());
        assertTrue(shadowOf(invest).getResultIntent().getBooleanExtra(InvestActivity.INVEST_ACTIVITY_RESULT, false));
    }

    @Test
    public void investmentsStayWithinTheLimitsAndTheWallet() throws Exception {
        Device.logIn("listener-token-0001");
        InvestActivity first = open("101");
        invest(first, 100);
        // Both guards are needed: investRequest is null before any POST, and the latest dialog may
        // have no title view while the wait polls.
        Device.waitFor("the investment", () -> investRequest() != null && ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_title) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_title)).getText().toString().equals("Investment done"));
        // At 100% of the limits the screen sends 200 coins.
        assertTrue(investRequest().contains("amount=200"));

        // The screen still counts the 320 coins of the sign-in: 200 is more than the 120 left.
        InvestActivity second = open("102");
        invest(second, 100);
        // The refusal comes back as a toast that states the allowed range.
        Device.waitFor("the refusal", () -> "Invest from 10 to 120 coins, in steps of 10.".equals(ShadowToast.getTextOfLatestToast()));
        // The request for song 102 was still sent at 200, so the refusal follows the server's
        // answer rather than a check before sending. The screen stays open.
        assertTrue(investRequest().contains("amount=200") && investRequest().contains("song=102"));
        assertFalse(second.isFinishing());

        // One investment per song
        InvestActivity again = open("101");
        // Reopening a song already invested in shows this error and leaves the seek bar disabled.
        assertEquals("You have already invested in this song.", text(again, R.id.page_error_layout_message));
        assertFalse(again.findViewById(R.id.invest_seek_bar).isEnabled());

        // Fewer coins than the least investment
        Device.logIn("teo-token-0006");
        invest(open("101"), 0);
        // The request string includes the access token, so matching on the token shows that this
        // user's investment went out.
        Device.waitFor("Teo's investment", () -> investRequest().contains("teo-token-0006"));
        // Once this user has invested, opening another song shows the minimum-coins error instead
        // of the seek bar.
        assertEquals("You need at least 10 coins to invest.", text(open("102"), R.id.page_error_layout_message));
    }

    @Test
    public void showsTheGamePopupWaitingForTheUser() throws Exception {
        Device.logIn("oskar-token-0002");
        open("101");
        // Opening the screen as this user raises a game popup. The null check covers the time
        // before any dialog exists.
        Device.waitFor("the popup", () -> ShadowDialog.getLatestDialog() != null && "Challenge complete".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_title)).getText().toString()));
        assertEquals("You finished the Early Bird challenge.\n\nYour coins are in your wallet.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_message)).getText().toString());
    }

    @Test
    public void anUnknownSongShowsTheErrorInsteadOfSpinning() throws Exception {
        Device.logIn("listener-token-0001");
        InvestActivity invest = open("999");
        // An unknown song id ends in the error layout with the server's message, and the layout is
        // actually shown.
        assertEquals("Song not found.", text(invest, R.id.page_error_layout_message));
        assertTrue(invest.findViewById(R.id.page_error_layout_message).isShown());
    }
}
