// Stand-in for the app's API server (not the real service): the older screens' store, the user's items and investing.
package com.calmerix.stubs.server;

import com.calmerix.stubs.server.ApiStandIn.ApiError;
import com.calmerix.stubs.server.ApiStandIn.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.calmerix.stubs.server.Endpoints.*;
import static com.calmerix.stubs.server.Store.*;

/**
 * The store's catalogue (store.json) bought with the wallet's coins, the items a user owns (their
 * "items": id, catalogue item, uses left) and uses, and investments in songs (their "investments"),
 * within the store's limits and the wallet. Items marked "investment" are boosts: spent by investing.
 */
final class Shop {

    private Shop() {
    }

    static void register(ApiStandIn api) {
        route(api, "GET", "store/categories", r -> data(r.store.shop.get("categories")));
        route(api, "GET", "store/items", r -> data(catalogue(r, i -> str(i, "category").equals(r.param("sort")))));
        route(api, "GET", "store/highlights", r -> data(catalogue(r, i -> flag(i, "highlight"))));
        route(api, "GET", "store/coins", r -> data(r.store.shop.get("coin_packs")));
        route(api, "POST", "store/buy", Shop::buy);
        // A coin pack paid in the Play Store (its product id in "pack"): the pack's coins go to the wallet.
        route(api, "POST", "store/coins/buy", r -> {
            JsonObject me = r.requireUser();
            JsonObject pack = find(list(r.store.shop.getAsJsonArray("coin_packs")), "id", r.param("pack", ""));
            if (pack == null) {
                throw new ApiError(404, "Pack not found.");
            }
            me.addProperty("coins", num(me, "coins") + num(pack, "coins"));
            r.store.syncGame(me);
            return data(obj("done", true));
        });
        route(api, "GET", "me/items", r -> {
            JsonObject me = r.requireUser();
            boolean boosts = "1".equals(r.param("investment_type"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement owned : array(me, "items")) {
                if (!boosts || flag(item(r, owned), "investment")) {
                    items.add(put(itemView(r, item(r, owned), me), "id", owned.getAsJsonObject().get("id"),
                            "number_of_uses", owned.getAsJsonObject().get("uses"), "can_use", !flag(item(r, owned), "investment")));
                }
            }
            return data(items);
        });
        route(api, "POST", "me/items/use", r -> {
            JsonObject me = r.requireUser();
            JsonObject owned = find(list(array(me, "items")), "id", r.param("user_item_id", ""));
            if (owned == null) {
                throw new ApiError(404, "Item not found.");
            }
            if (flag(item(r, owned), "investment")) {
                throw new ApiError(422, "This boost is used when you invest in a song.");
            }
            spend(me, owned);
            r.store.syncGame(me);
            return data(obj("done", true));
        });
        route(api, "GET", "invest/limit", r -> data(limit(r, r.requireUser(), song(r))));
        route(api, "POST", "invest", Shop::invest);
    }

    /** A catalogue item as the app's StoreItem reads it: the buyer can buy it while the wallet holds its price. */
    private static JsonObject itemView(Request r, JsonObject item, JsonObject buyer) {
        return put(copy(item, "id", "title", "description", "price"), "game_item_id", num(item, "id"), "images", image(placeholder(r)),
                "number_of_uses", item.get("uses"), "can_use", false, "expires_in_seconds", 0,
                "user_can_buy", buyer != null && num(item, "price") <= num(buyer, "coins"));
    }

    private static List<JsonObject> catalogue(Request r, Predicate<JsonObject> keep) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : list(r.store.shop.getAsJsonArray("items"))) {
            if (keep.test(item)) {
                items.add(itemView(r, item, r.user()));
            }
        }
        return items;
    }

    /** The catalogue item of something the user owns. */
    private static JsonObject item(Request r, JsonElement owned) {
        return find(list(r.store.shop.getAsJsonArray("items")), "id", str(owned.getAsJsonObject(), "item"));
    }

    /** One use of an owned item; one used up is gone. */
    private static void spend(JsonObject me, JsonObject owned) {
        owned.addProperty("uses", num(owned, "uses") - 1);
        if (num(owned, "uses") <= 0) {
            array(me, "items").remove(owned);
        }
    }

    private static Object buy(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        // My items buy again with what the user owns (its id, e.g. "u1"): that is its catalogue item.
        JsonObject mine = find(list(array(me, "items")), "id", r.param("item_id", ""));
        JsonObject item = mine != null ? item(r, mine) : find(list(r.store.shop.getAsJsonArray("items")), "id", r.param("item_id", ""));
        if (item == null) {
            throw new ApiError(404, "Item not found.");
        }
        if (num(item, "price") > num(me, "coins")) {
            throw new ApiError(422, "You do not have enough coins to buy " + str(item, "title") + ".");
        }
        me.addProperty("coins", num(me, "coins") - num(item, "price"));
        JsonObject owned = find(list(array(me, "items")), "item", str(item, "id"));
        if (owned == null) {
            owned = obj("id", "u" + r.store.newId(), "item", str(item, "id"), "uses", 0);
            array(me, "items").add(owned);
        }
        owned.addProperty("uses", num(owned, "uses") + num(item, "uses"));
        r.store.syncGame(me);
        return data(obj("done", true));
    }

    private static JsonObject song(Request r) throws ApiError {
        JsonObject song = r.store.song(r.intParam("song", -1));
        if (song == null) {
            throw new ApiError(404, "Song not found.");
        }
        return song;
    }

    /** The user's investment in the song, or null (also for a guest). */
    static JsonObject investment(JsonObject user, JsonObject song) {
        if (user != null) {
            for (JsonObject investment : list(array(user, "investments"))) {
                if (num(investment, "song") == num(song, "id")) {
                    return investment;
                }
            }
        }
        return null;
    }

    /** What the user may invest in the song: the store's limits, or nothing (max 0) once invested in it. */
    private static JsonObject limit(Request r, JsonObject me, JsonObject song) throws ApiError {
        JsonObject limit = r.store.shop.getAsJsonObject("invest_limit");
        if (investment(me, song) == null && num(me, "coins") < num(limit, "min")) {
            throw new ApiError(422, "You need at least " + num(limit, "min") + " coins to invest.");
        }
        return obj("min", limit.get("min"), "max", investment(me, song) != null ? 0 : num(limit, "max"), "step", limit.get("step"));
    }

    /**
     * An investment of amount coins: from the minimum up to the maximum the limits and the wallet allow, in
     * steps from the minimum (or that maximum itself); a boost (game_item_id) the user owns is spent with it.
     */
    private static Object invest(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        JsonObject song = song(r);
        JsonObject limit = limit(r, me, song);
        int amount = r.intParam("amount", -1);
        int min = num(limit, "min");
        int max = Math.min(num(limit, "max"), num(me, "coins"));
        if (max == 0) {
            throw new ApiError(422, "You have already invested in this song.");
        }
        if (amount < min || amount > max || (amount - min) % num(limit, "step") != 0 && amount != max) {
            throw new ApiError(422, "Invest from " + min + " to " + max + " coins, in steps of " + num(limit, "step") + ".");
        }
        JsonArray boosts = new JsonArray();
        if (r.param("game_item_id") != null) {
            JsonObject owned = find(list(array(me, "items")), "item", r.param("game_item_id"));
            if (owned == null || !flag(item(r, owned), "investment")) {
                throw new ApiError(422, "You do not have that boost.");
            }
            boosts.add(itemView(r, item(r, owned), me));
            spend(me, owned);
        }
        me.addProperty("coins", num(me, "coins") - amount);
        array(me, "investments").add(obj("song", song.get("id"), "amount", amount, "date", now()));
        r.store.syncGame(me);
        return data(obj("investment", amount, "profit", 0, "market_value_initial", num(song, "plays") / 1000, "date", now(), "game_items", boosts));
    }
}
