// Stand-in for the app's API server (not the real service): its seed data and all of its mutable state.
package com.calmerix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The stand-in's data: the seed files of stubs/server/data (or the directory named by the system property
 * "calmerix.api.data"), with "${base}" replaced by the server's base URL, held as Gson trees that the
 * endpoints read and change. Relations live in the seed objects themselves: a user's "follows" (user ids),
 * "artists" (followed artist ids), "playlists" (followed playlist ids), "pledges", the store "items" they
 * own (item id and uses left) and their song "investments"; a post's or comment's "likes" (user ids). The
 * activity feed's activities (feed.json): "actor" (user id), "verb", "object" (the song, playlist or artist
 * id, or the badge or blog post itself), "value", "time".
 */
final class Store {

    /** How the API writes dates (in UTC). */
    static final String API_DATE = "yyyy-MM-dd HH:mm:ss";
    /** The investment slots every user has. */
    private static final int SLOTS = 3;

    final String base;
    final List<JsonObject> genres, artists, songs, playlists, users, blocks, posts, comments, clients, countries, activities;
    final JsonArray notificationGroups;
    /** The older screens' store: categories, items, coin packs and the investment limits. */
    final JsonObject shop;
    /** The realtime database tree served under firebase/. */
    JsonElement tree;
    /** Access token to user id; tokens of the client-credentials grant map to null. */
    final Map<String, String> tokens = new HashMap<>();
    /** Play events in order: event, song id, caller. */
    final List<String[]> plays = new ArrayList<>();
    /** The push service's installations (saved under parse/), per objectId. */
    final Map<String, JsonObject> installations = new HashMap<>();
    /** Profile pictures uploaded through POST v1.2/me, per user id. */
    final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1000;

    Store(String base) {
        this.base = base;
        File dir = new File(System.getProperty("calmerix.api.data", "stubs/server/data"));
        genres = list(load(dir, "genres"));
        artists = list(load(dir, "artists"));
        songs = list(load(dir, "songs"));
        playlists = list(load(dir, "playlists"));
        users = list(load(dir, "users"));
        blocks = list(load(dir, "home"));
        JsonObject circles = load(dir, "circles").getAsJsonObject();
        posts = list(circles.get("posts"));
        comments = list(circles.get("comments"));
        JsonObject settings = load(dir, "settings").getAsJsonObject();
        clients = list(settings.get("clients"));
        countries = list(settings.get("countries"));
        activities = list(load(dir, "feed"));
        notificationGroups = settings.getAsJsonArray("notifications");
        shop = load(dir, "store").getAsJsonObject();
        for (JsonObject user : users) {
            tokens.put(str(user, "token"), str(user, "id"));
        }
        JsonObject seedTree = load(dir, "firebase").getAsJsonObject();
        JsonObject realtime = new JsonObject();
        for (JsonObject user : users) {
            JsonObject node = seedTree.has(str(user, "id")) ? seedTree.getAsJsonObject(str(user, "id")) : new JsonObject();
            realtime.add(md5(str(user, "id")), node);
        }
        tree = realtime;
        users.forEach(this::syncGame);
    }

    private JsonElement load(File dir, String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8);
            return new JsonParser().parse(text.replace("${base}", base));
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in data missing: " + e.getMessage(), e);
        }
    }

    static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            out.add(element.getAsJsonObject());
        }
        return out;
    }

    // ---- credentials

    /** The signed-in user that the access token names, or null for a guest or a client token. */
    JsonObject userForToken(String accessToken) {
        String id = accessToken == null ? null : tokens.get(accessToken);
        return id == null ? null : find(users, "id", id);
    }

    String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    // ---- lookups

    static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (item.has(key) && item.get(key).getAsString().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    JsonObject artist(int id) {
        return find(artists, "id", String.valueOf(id));
    }

    /** An artist by id or slug, as the app's paths carry either. */
    JsonObject artist(String idOrSlug) {
        JsonObject byId = find(artists, "id", idOrSlug);
        return byId != null ? byId : find(artists, "slug", idOrSlug);
    }

    JsonObject song(int id) {
        return find(songs, "id", String.valueOf(id));
    }

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    JsonObject genre(String id) {
        return find(genres, "id", id);
    }

    List<JsonObject> songsOf(JsonObject artist) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject song : songs) {
            if (num(song, "artist") == num(artist, "id")) {
                out.add(song);
            }
        }
        return out;
    }

    /** The users whose id list `key` holds the value (e.g. the followers of a user or an artist). */
    List<JsonObject> usersWith(String key, JsonElement value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject user : users) {
            if (user.getAsJsonArray(key).contains(value)) {
                out.add(user);
            }
        }
        return out;
    }

    /** The pledge of the user to the artist's circle, or null. */
    static JsonObject pledge(JsonObject user, JsonObject artist) {
        if (user != null) {
            for (JsonElement pledge : user.getAsJsonArray("pledges")) {
                if (num(pledge.getAsJsonObject(), "artist") == num(artist, "id")) {
                    return pledge.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Adds or removes value in the array at key; true when the array changed. */
    static boolean toggle(JsonObject holder, String key, JsonElement value, boolean on) {
        JsonArray array = holder.getAsJsonArray(key);
        if (on == array.contains(value)) {
            return false;
        }
        if (on) {
            array.add(value);
        } else {
            array.remove(value);
        }
        return true;
    }

    /**
     * Records what a user did for the activity feed, and counts it in the live update counter
     * (realtime tree: {md5 of the user id}/feed/updates) of each user following them.
     */
    void addActivity(String actorId, String verb, JsonElement object) {
        JsonObject activity = new JsonObject();
        activity.addProperty("actor", actorId);
        activity.addProperty("verb", verb);
        activity.add("object", object);
        activity.addProperty("time", now());
        activities.add(activity);
        for (JsonObject follower : usersWith("follows", new JsonPrimitive(actorId))) {
            String counter = md5(str(follower, "id")) + "/feed/updates";
            JsonElement count = treeGet(counter);
            treePut(counter, new JsonPrimitive((count.isJsonPrimitive() ? count.getAsInt() : 0) + 1));
        }
    }

    // ---- the realtime database tree

    JsonElement treeGet(String path) {
        JsonElement node = tree;
        for (String part : parts(path)) {
            if (node != null && node.isJsonObject()) {
                node = node.getAsJsonObject().get(part);
            } else if (node != null && node.isJsonArray() && part.matches("\\d+")
                    && Integer.parseInt(part) < node.getAsJsonArray().size()) {
                node = node.getAsJsonArray().get(Integer.parseInt(part));
            } else {
                return JsonNull.INSTANCE;
            }
        }
        return node == null ? JsonNull.INSTANCE : node;
    }

    /** Stores value at path, making the objects on the way; a JSON null removes the entry. */
    void treePut(String path, JsonElement value) {
        List<String> parts = parts(path);
        if (parts.isEmpty()) {
            tree = value.isJsonNull() ? new JsonObject() : value;
            return;
        }
        if (!tree.isJsonObject()) {
            tree = new JsonObject();
        }
        JsonObject node = tree.getAsJsonObject();
        for (String part : parts.subList(0, parts.size() - 1)) {
            if (!node.has(part) || !node.get(part).isJsonObject()) {
                node.add(part, new JsonObject());
            }
            node = node.getAsJsonObject(part);
        }
        String last = parts.get(parts.size() - 1);
        if (value.isJsonNull()) {
            node.remove(last);
        } else {
            node.add(last, value);
        }
    }

    private static List<String> parts(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    /** The game status the older screens read from the tree, from the user's points, coins and investments. */
    static JsonObject gameStatus(JsonObject user) {
        int points = num(user, "points");
        int invested = 0;
        for (JsonElement investment : array(user, "investments")) {
            invested += num(investment.getAsJsonObject(), "amount");
        }
        JsonObject status = new JsonObject();
        status.addProperty("available", num(user, "coins"));
        status.addProperty("invested", invested);
        status.addProperty("level", points / 1000 + 1);
        status.addProperty("points", points);
        status.addProperty("progress", points % 1000 / 10);
        int occupied = array(user, "investments").size();
        JsonObject slots = new JsonObject();
        slots.addProperty("available", SLOTS);
        slots.addProperty("free", Math.max(0, SLOTS - occupied));
        slots.addProperty("occupied", occupied);
        status.add("slots", slots);
        return status;
    }

    /**
     * The users by points, most first: everyone, or (following) the user and whom they follow;
     * empty when the user follows nobody.
     */
    List<JsonObject> ranking(JsonObject user, boolean following) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject other : users) {
            if (!following || user.getAsJsonArray("follows").contains(other.get("id"))) {
                ranked.add(other);
            }
        }
        if (following && !ranked.isEmpty()) {
            ranked.add(user);
        }
        ranked.sort(Comparator.comparingInt((JsonObject u) -> num(u, "points")).reversed());
        return ranked;
    }

    /** Each user's places (gameStatus/ranking: global and following, -1 when not ranked) in the realtime tree. */
    void syncRankings() {
        for (JsonObject user : users) {
            JsonObject places = new JsonObject();
            int following = ranking(user, true).indexOf(user);
            places.addProperty("global", ranking(user, false).indexOf(user) + 1);
            places.addProperty("following", following < 0 ? -1 : following + 1);
            treePut(md5(str(user, "id")) + "/gameStatus/ranking", places);
        }
    }

    /** Writes the user's game status and items into the realtime tree, where the older screens read them. */
    void syncGame(JsonObject user) {
        treePut(md5(str(user, "id")) + "/gameStatus", gameStatus(user));
        treePut(md5(str(user, "id")) + "/myitems", new JsonParser().parse(array(user, "items").toString()));
    }

    // ---- small helpers

    /** The user's list under key, made empty where the seed has none. */
    static JsonArray array(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    /** Now as the API writes dates. */
    static String now() {
        return utc(API_DATE).format(new Date());
    }

    /** A date format of the pattern, in UTC. */
    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Lower-case hex MD5, as the app keys its realtime database nodes by the user id's MD5. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Set<String> csv(String value) {
        Set<String> out = new HashSet<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim().toLowerCase());
                }
            }
        }
        return out;
    }
}
