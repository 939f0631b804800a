/*
 * Drives the store screen under Robolectric through four paths: a coin purchase and later use of
 * an add-on, a refused purchase, a coin pack that is left unpaid, and a paid pack found at
 * startup. Each test calls start() first, which signs in and then builds the activity. The helpers
 * then poll through Device.waitFor, which also runs the paused main looper so background answers
 * get posted. Coins are checked by fetching the user from the server again rather than read from
 * the screen. The last test must register its own billing service before start(), because the
 * store looks for paid packs when it starts.
 */
package com.calmerix.store;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.game.GameBarItemsFragment;
import com.calmerix.game.GameBarTest;
import com.calmerix.stubs.PlayStoreStandIn;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store from its registered intent, against the API stand-in and the Play Store stand-in. */
public class StoreTest extends AppTest {

    /**
     * Set only by start(); every helper below reads it, so each test calls start() before anything
     * else.
     */
    StoreActivity store;

    /**
     * Signs in before building the activity, so the store is created with the application already
     * in its logged state.
     */
    private void start() throws Exception {
        Device.logIn("listener-token-0001");
        // setup() takes the activity to resumed, but with the looper paused its network answers
        // only arrive once waitFor or settle run the looper.
        store = Robolectric.buildActivity(StoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)).setup().get();
    }

    /**
     * Depth-first search that returns the first view whose id and text both match, or null. The
     * text is checked as well because every row of a list reuses the same id. Any view carrying
     * that id is assumed to be a TextView.
     */
    static TextView find(View view, int id, String text) {
        if (view.getId() == id && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The add-on with that title in its category's row (the last category), scrolled to. */
    private View addon(String title) {
        Device.waitFor("the add-ons", () -> store.findViewById(R.id.fragment_store_addons_list) != null);
        ListView list = (ListView) store.findViewById(R.id.fragment_store_addons_list);
        Device.waitFor(title, () -> {
            // The ListView only makes row views near what it shows, so each poll scrolls to the
            // last row again until the wanted title has been laid out.
            list.setSelection(list.getCount() - 1);
            return find(list, R.id.store_item_title, title) != null;
        });
        // The title's parent is the row that holds the buy panels the tests click.
        return (View) find(list, R.id.store_item_title, title).getParent();
    }

    /** The "my items" tab's list, once loaded. */
    private ListView myItems() {
        Fragment tabs = store.getSupportFragmentManager().findFragmentByTag(StoreFragment.class.getName());
        // A one-element array, so the lambda can store the fragment it finds.
        Fragment[] items = new Fragment[1];
        Device.waitFor("my items", () -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // Keeps the last child fragment that is a GameBarItemsFragment and has a view; a
                // fragment found on an earlier pass stays if none matches.
                items[0] = f instanceof GameBarItemsFragment && f.getView() != null ? f : items[0];
            }
            // The adapter being set means the tab's items have loaded, not just its layout.
            return items[0] != null && ((ListView) items[0].getView().findViewById(R.id.fragment_game_bar_items_list)).getAdapter() != null;
        });
        return (ListView) items[0].getView().findViewById(R.id.fragment_game_bar_items_list);
    }

    private static void confirmBuy() {
        // Clicks the confirm button of whichever dialog is newest, so a call right after another
        // one confirms the dialog that followed.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn).performClick();
    }

    private static int wallet() throws Exception {
        // Fetches /me again with the same token, so the value is the server's balance rather than
        // the screen's. The call also saves the credentials and logged state again.
        return Device.logIn("listener-token-0001").getWallet().getAvailable();
    }

    @Test
    public void buysAnAddOnWithCoinsAndUsesIt() throws Exception {
        start();
        assertEquals("Store", store.getSupportActionBar().getTitle().toString());
        ListView mine = myItems();
        // The seed user starts with two owned items.
        assertEquals(2, mine.getAdapter().getCount());

        addon("Extra Slot").findViewById(R.id.store_item_buy_button_panel).performClick();
        assertEquals("Buy this item for 80 coins?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_message)).getText().toString());
        confirmBuy();
        Device.waitFor("the purchase", () -> "You bought Extra Slot.".equals(ShadowToast.getTextOfLatestToast()));
        Device.waitFor("my new item", () -> mine.getAdapter().getCount() == 3);
        View slot = mine.getAdapter().getView(2, null, mine);
        assertTrue(GameBarTest.texts(slot).contains("Extra Slot"));
        // The wallet drops from the seed's 320 coins by the 80-coin price to 240.
        assertEquals(240, wallet());
        // Bought again from my items (an owned item's id): its catalogue item
        mine.performItemClick(null, 0, 0);
        // This purchase goes through two dialogs in a row, and each needs a confirm.
        confirmBuy();
        confirmBuy();
        Device.waitFor("the purchase again", () -> "You bought Double Boost.".equals(ShadowToast.getTextOfLatestToast()));
        // Going from 240 to 120 shows that this second purchase cost 120.
        assertEquals(120, wallet());

        slot.findViewById(R.id.fragment_game_bar_item_use_button).performClick();
        // Using the bought item takes it off the list, so the count falls back to two.
        Device.waitFor("its use", () -> mine.getAdapter().getCount() == 2);
    }

    @Test
    public void aBuyWithTooFewCoinsIsRefused() throws Exception {
        start();
        View radar = addon("Song Radar");
        // At 450 coins against a wallet of 320, only the locked panel is shown.
        assertFalse(radar.findViewById(R.id.store_item_buy_button_panel).isShown());
        radar.findViewById(R.id.store_item_buy_button_panel_locked).performClick();
        assertEquals("Shows the songs rising today, three times.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_message)).getText().toString());
        assertEquals("450 COINS", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn).performClick();
        // The locked dialog's price button leads to a second dialog, and confirming that one asks
        // for the purchase, which brings up the refusal.
        confirmBuy();
        Device.waitFor("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_message) != null
                && "You do not have enough coins to buy Song Radar.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_message)).getText().toString()));
        assertEquals(320, wallet());
    }

    @Test
    public void aCoinPackTheStoreCancelsLeavesTheWallet() throws Exception {
        start();
        // The coins menu action is only usable once the pack list has been requested; settle then
        // lets its answer be posted.
        Device.waitFor("the coin packs", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/store/coins ")));
        Device.settle(200);
        Menu menu = ((Toolbar) store.findViewById(R.id.toolbar)).getMenu();
        Device.waitFor("the coins action", () -> menu.findItem(R.id.action_buy_coins) != null);
        menu.performIdentifierAction(R.id.action_buy_coins, 0);
        ListView packs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_list);
        assertEquals(3, packs.getAdapter().getCount());
        View first = packs.getAdapter().getView(0, null, packs);
        assertTrue(GameBarTest.texts(first).containsAll(Arrays.asList("500", "Starter pack", "€0.99")));

        first.findViewById(R.id.popup_list_item_row_coins_container).performClick();
        Device.settle(200);
        // Because no request naming a pack reached the API, the coins could not have been
        // credited.
        assertFalse(ApiStandIn.requests().stream().anyMatch(r -> r.contains("pack=")));
        assertEquals(320, wallet());
    }

    @Test
    public void aPackPaidInThePlayStoreIsCreditedToTheWallet() throws Exception {
        // Made paid here only: the Play Store holds a paid pack not yet consumed, which the store hands to the server
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new PlayStoreStandIn() {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                        Bundle paid = super.getPurchases(apiVersion, packageName, type, continuationToken);
                        paid.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"orderId\": \"o1\", \"packageName\": \"com.calmerix\", \"productId\": \"coins_1200\","
                                + " \"purchaseTime\": 1, \"purchaseState\": 0, \"developerPayload\": \"\", \"purchaseToken\": \"t1\"}");
                        return paid;
                    }
                });
        start();
        // The pack's 1200 coins raise the seed wallet of 320 to 1520.
        Device.waitFor("the pack's coins", () -> wallet() == 1520);
    }
}
