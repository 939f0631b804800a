// Stand-in for the app's API server (not the real service): the endpoints the app calls, answered from the Store.
package com.calmerix.stubs.server;

import com.calmerix.stubs.server.ApiStandIn.ApiError;
import com.calmerix.stubs.server.ApiStandIn.Handler;
import com.calmerix.stubs.server.ApiStandIn.Media;
import com.calmerix.stubs.server.ApiStandIn.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.calmerix.stubs.server.Store.*;

/**
 * The routes of the API stand-in. Paths are matched without the leading slash; everything under
 * "v1.2/" needs credentials (an access_token the server issued, or a guest's public_hash), while
 * oauth/access_token, images/, media/, the realtime tree under firebase/ and the push service's parse/
 * are open. Objects are always sent whole, whatever "fields" asks for: the app's models ignore the keys
 * they do not have.
 */
final class Endpoints {

    private static final byte[] PLACEHOLDER = png(64, 64, 0x4A908C);
    /** One silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz). */
    private static final byte[] MP3 = ByteBuffer.allocate(417).put(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}).array();
    private static final String[] LINKS = {"facebook", "twitter", "youtube", "soundcloud", "mixcloud", "other"};

    private Endpoints() {
    }

    static void register(ApiStandIn api) {
        // open paths
        api.route("GET", "images/placeholder\\.png", r -> new Media("image/png", PLACEHOLDER));
        api.route("GET", "images/users/(\\d+)\\.png", r -> {
            byte[] picture = r.store.pictures.get(r.group(0));
            return picture == null ? new Media("image/png", PLACEHOLDER) : new Media("image/png", picture);
        });
        api.route("GET", "images/songs/(\\d+)\\.png", r -> new Media("image/png", PLACEHOLDER));
        api.route("GET", "media/([^/]+)", Endpoints::media);
        api.route("GET", "firebase/?(.*)", r -> {
            r.store.syncRankings();
            return r.store.treeGet(r.group(0));
        });
        api.route("PUT", "firebase/?(.*)", r -> {
            JsonElement value = r.body == null || r.body.trim().isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(r.body);
            r.store.treePut(r.group(0), value);
            return value;
        });
        api.route("POST", "oauth/access_token", Endpoints::accessToken);
        api.route("POST", "parse/classes/_Installation", r -> saveInstallation(r, null));
        api.route("PUT", "parse/classes/_Installation/([^/]+)", r -> saveInstallation(r, r.group(0)));

        // home
        route(api, "GET", "homeblocks", r -> page(r, r.store.blocks, b -> put(copy(b, "id", "title", "model", "country"), "genre", genreView(r, str(b, "genre")))));
        route(api, "GET", "homeblocks/([^/]+)", Endpoints::homeBlock);
        route(api, "GET", "artist/([^/]+)/song/([^/]+)", r -> {
            JsonObject artist = artistOr404(r, r.group(0));
            for (JsonObject song : r.store.songsOf(artist)) {
                if (str(song, "slug").equals(r.group(1))) {
                    return data(songView(r, song, false));
                }
            }
            throw new ApiError(404, "Song not found.");
        });

        // discover and search
        route(api, "GET", "discover/filters", Endpoints::filters);
        route(api, "GET", "discover/songs", r -> page(r, sorted(r, filter(publicSongs(r), s -> chosen(r, artistOf(r, s))), "song"), s -> songView(r, s, false)));
        route(api, "GET", "discover/artists", r -> page(r, sorted(r, filter(r.store.artists, a -> chosen(r, a)), "artist"), a -> artistView(r, a, false)));
        route(api, "GET", "discover/playlists", r -> page(r, sorted(r, filter(r.store.playlists, p -> matchesAny(r, "tag", toList(p.getAsJsonArray("tags")))
                && matchesAny(r, "genre", songsIn(r, p).stream().map(s -> artistOf(r, s).get("genre")).collect(Collectors.toList()))), "playlist"), p -> playlistView(r, p)));
        route(api, "POST", "users/search", r -> page(r, search(r, r.store.users, u -> str(u, "first_name") + " " + str(u, "last_name")), u -> userView(r, u)));
        route(api, "GET", "songs/search", r -> page(r, search(r, publicSongs(r), s -> str(s, "title") + " " + str(artistOf(r, s), "name")), s -> songView(r, s, false)));
        route(api, "GET", "artists/search", r -> page(r, search(r, r.store.artists, a -> str(a, "name")), a -> artistView(r, a, false)));
        route(api, "GET", "playlists/search", r -> page(r, search(r, r.store.playlists, p -> str(p, "name")), p -> playlistView(r, p)));
        route(api, "GET", "genres", r -> page(r, r.store.genres, g -> genreView(r, str(g, "id"))));
        route(api, "GET", "genres/main", r -> page(r, filter(r.store.genres, g -> flag(g, "main")), g -> genreView(r, str(g, "id"))));

        // account
        route(api, "POST", "user", Endpoints::createUser);
        route(api, "GET", "me", r -> data(userView(r, r.requireUser())));
        route(api, "POST", "me", Endpoints::editMe);
        route(api, "POST", "me/genres", r -> {
            JsonObject me = r.requireUser();
            for (String genre : csv(r.param("genres"))) {
                if (r.store.genre(genre) == null) {
                    throw new ApiError(422, "The selected genre " + genre + " is invalid.");
                }
            }
            me.addProperty("genres", String.join(",", csv(r.param("genres"))));
            return data(obj("genres", str(me, "genres")));
        });
        route(api, "POST", "forgot/password", r -> {
            if (find(r.store.users, "email", r.param("email", "")) == null) {
                throw new ApiError(404, "We can't find a user with that e-mail address.");
            }
            return new Media("text/plain", new byte[0]);
        });
        route(api, "GET", "me/uniquelink", r -> {
            String code = code(r.requireUser());
            return obj("code", code, "unique_link", "https://music.example/referral/" + code);
        });
        route(api, "GET", "firebase/auth", r -> obj("token", md5("realtime:" + caller(r))));
        route(api, "GET", "me/settings/notifications", r -> notificationGroups(r, r.requireUser()));
        route(api, "POST", "me/settings/notifications", r -> {
            JsonObject me = r.requireUser();
            if (!me.has("settings")) {
                me.add("settings", new JsonObject());
            }
            for (JsonElement group : r.store.notificationGroups) {
                for (JsonElement setting : group.getAsJsonObject().getAsJsonArray("settings")) {
                    String key = str(setting.getAsJsonObject(), "key");
                    if (r.param(key) != null) {
                        me.getAsJsonObject("settings").addProperty(key, "1".equals(r.param(key)) ? 1 : 0);
                    }
                }
            }
            return notificationGroups(r, me);
        });
        route(api, "GET", "me/feed/artists", Endpoints::feed);
        route(api, "POST", "invite/mails", r -> {
            if (r.intParam("value", -1) < 0) {
                throw new ApiError(422, "The value field must be a number.");
            }
            return data(obj());
        });
        route(api, "GET", "me/friends/on/calmerix", r -> {
            JsonObject me = r.requireUser();
            return page(r, filter(r.store.users, u -> u != me && (me.getAsJsonArray("follows").contains(u.get("id"))
                    || u.getAsJsonArray("follows").contains(me.get("id")))), u -> userView(r, u));
        });
        route(api, "POST", "popup/read", Endpoints::readNotification);

        // songs and plays
        route(api, "GET", "song/(\\d+)", r -> data(songView(r, songOr404(r), true)));
        route(api, "POST", "song/(\\d+)/(started|partialplay|skipped|listened|shared)", Endpoints::playEvent);
        route(api, "GET", "continuousplay/song", Endpoints::continuousPlay);
        route(api, "GET", "song/(\\d+)/top/(believers|listeners|recommenders)", Endpoints::topUsers);

        // playlists
        route(api, "GET", "user/([^/]+)/playlists", r -> page(r, ownPlaylists(r, userOr404(r, r.group(0))), p -> playlistView(r, p)));
        route(api, "GET", "user/([^/]+)/playlists/all", r -> {
            JsonObject user = userOr404(r, r.group(0));
            return obj("user", page(r, ownPlaylists(r, user), p -> playlistView(r, p)),
                    "following", page(r, filter(r.store.playlists, p -> user.getAsJsonArray("playlists").contains(p.get("id"))), p -> playlistView(r, p)));
        });
        route(api, "POST", "playlist/create", Endpoints::createPlaylist);
        route(api, "POST", "playlist/([^/]+)/add/songs", r -> {
            JsonObject playlist = ownPlaylist(r);
            for (JsonElement song : songIds(r)) {
                toggle(playlist, "songs", song, true);
            }
            return data(playlistView(r, playlist));
        });

        // artists and circles
        route(api, "GET", "artist/slug/([^/]+)", Endpoints::artistPage);
        route(api, "GET", "artist/([^/]+)", Endpoints::artistPage);
        route(api, "POST", "artist/([^/]+)/follow", r -> {
            JsonObject me = r.requireUser();
            JsonObject artist = artistOr404(r, r.group(0));
            toggle(me, "artists", artist.get("id"), "1".equals(r.param("follow", "")));
            return data(artistView(r, artist, false));
        });
        route(api, "GET", "artist/slug/([^/]+)/circle", r -> data(circleView(r, artistOr404(r, r.group(0)))));
        route(api, "GET", "artist/slug/([^/]+)/songs/exclusive", r -> {
            JsonObject artist = artistOr404(r, r.group(0));
            return page(r, filter(r.store.songsOf(artist), s -> flag(s, "exclusive")), s -> songView(r, s, false));
        });
        route(api, "GET", "artist/slug/([^/]+)/posts/(circleown|circlefan)", r -> {
            JsonObject artist = artistOr404(r, r.group(0));
            boolean own = r.group(1).equals("circleown");
            List<JsonObject> posts = filter(r.store.posts, p -> num(p, "artist") == num(artist, "id") && own == !p.has("owner"));
            posts.sort(Comparator.comparing((JsonObject p) -> str(p, "created")).reversed());
            return page(r, posts, p -> postView(r, p));
        });
        route(api, "GET", "artist/slug/([^/]+)/post/([^/]+)", r -> data(postView(r, postOr404(r))));
        route(api, "GET", "artist/slug/([^/]+)/post/([^/]+)/comments", r -> {
            JsonObject post = postOr404(r);
            return page(r, filter(r.store.comments, c -> num(c, "post") == num(post, "id") && !c.has("parent")), c -> commentView(r, c));
        });
        route(api, "POST", "user/post/(\\d+)/comment", Endpoints::comment);
        route(api, "POST", "user/post/(\\d+)/comment/(\\d+)/update", r -> {
            JsonObject comment = ownComment(r);
            comment.addProperty("content", required(r, "content"));
            return data(commentView(r, comment));
        });
        route(api, "POST", "user/post/(\\d+)/comment/(\\d+)/delete", r -> {
            JsonObject comment = ownComment(r);
            r.store.comments.removeIf(c -> c == comment || num(c, "parent") == num(comment, "id"));
            return data(obj("id", comment.get("id"), "deleted", true));
        });
        route(api, "POST", "user/post/(\\d+)/like", r -> like(r, findOr404(r.store.posts, r.group(0), "Post")));
        route(api, "POST", "user/post/(\\d+)/comment/(\\d+)/like", r -> like(r, commentOr404(r)));

        // profiles
        route(api, "GET", "user/slug/([^/]+)", r -> data(userView(r, userBySlug(r))));
        route(api, "GET", "user/([^/]+)", r -> data(userView(r, userOr404(r, r.group(0)))));
        route(api, "POST", "user/([^/]+)/follow", r -> {
            JsonObject me = r.requireUser();
            JsonObject user = userOr404(r, r.group(0));
            if (user == me) {
                throw new ApiError(422, "You cannot follow yourself.");
            }
            toggle(me, "follows", user.get("id"), "1".equals(r.param("follow", "")));
            return data(userView(r, user));
        });
        route(api, "GET", "user/([^/]+)/followers", r -> {
            JsonObject user = userOr404(r, r.group(0));
            return page(r, r.store.usersWith("follows", user.get("id")), u -> userView(r, u));
        });
        route(api, "GET", "user/([^/]+)/following", r -> {
            JsonObject user = userOr404(r, r.group(0));
            return page(r, filter(r.store.users, u -> user.getAsJsonArray("follows").contains(u.get("id"))), u -> userView(r, u));
        });
        route(api, "GET", "user/slug/([^/]+)/pledges", r -> {
            JsonObject user = userBySlug(r);
            return page(r, filter(r.store.artists, a -> pledge(user, a) != null),
                    a -> obj("artist_info", artistView(r, a, false), "amount", pledge(user, a).get("amount")));
        });
        // the older generation: discovery, its playlists, the activity feed
        route(api, "GET", "discover", Endpoints::discoverSongs);
        route(api, "GET", "countries/top", r -> page(r, topCountries(r), c -> c));
        route(api, "GET", "me/genres", r -> data(obj("genres", str(r.requireUser(), "genres"))));
        route(api, "GET", "playlists/discover", r -> page(r, discoverPlaylists(r), p -> playlistView(r, p)));
        route(api, "GET", "playlist/([^/]+)", r -> data(playlistView(r, findOr404(r.store.playlists, r.group(0), "Playlist"))));
        route(api, "POST", "playlist/([^/]+)/(follow|unfollow)", r -> {
            JsonObject me = r.requireUser();
            JsonObject playlist = findOr404(r.store.playlists, r.group(0), "Playlist");
            toggle(me, "playlists", playlist.get("id"), r.group(1).equals("follow"));
            return data(playlistView(r, playlist));
        });
        route(api, "POST", "playlist/([^/]+)/update", r -> {
            JsonObject playlist = ownPlaylist(r);
            playlist.addProperty("name", required(r, "name").trim());
            return data(playlistView(r, playlist));
        });
        route(api, "POST", "playlist/([^/]+)/remove/song", r -> {
            JsonObject playlist = ownPlaylist(r);
            String song = required(r, "song_id");
            if (!song.matches("\\d+") || !toggle(playlist, "songs", new JsonPrimitive(Integer.parseInt(song)), false)) {
                throw new ApiError(404, "Song " + song + " is not in the playlist.");
            }
            return data(playlistView(r, playlist));
        });
        route(api, "POST", "playlist/([^/]+)/reorder", r -> {
            // the dragged song (songIdNew) takes the place of the one it was dropped on (songIdOld)
            JsonObject playlist = ownPlaylist(r);
            List<JsonElement> songs = new ArrayList<>();
            playlist.getAsJsonArray("songs").forEach(songs::add);
            List<String> ids = songs.stream().map(JsonElement::getAsString).collect(Collectors.toList());
            int from = ids.indexOf(required(r, "songIdNew")), to = ids.indexOf(required(r, "songIdOld"));
            if (from < 0 || to < 0) {
                throw new ApiError(404, "Songs " + r.param("songIdNew") + " and " + r.param("songIdOld") + " are not both in the playlist.");
            }
            songs.add(to, songs.remove(from));
            JsonArray order = new JsonArray();
            songs.forEach(order::add);
            playlist.add("songs", order);
            return data(playlistView(r, playlist));
        });
        route(api, "GET", "me/feed", Endpoints::activityFeed);
        route(api, "GET", "leaderboards/users", Endpoints::leaderboard);

        route(api, "GET", "user/([^/]+)/favourite/artists", r -> {
            JsonObject user = userOr404(r, r.group(0));
            return page(r, filter(r.store.artists, a -> user.getAsJsonArray("artists").contains(a.get("id"))), a -> artistView(r, a, false));
        });

        Shop.register(api);
    }

    /** A v1.2 route that needs credentials: a known access token, or a guest's public hash. */
    static void route(ApiStandIn api, String method, String regex, Handler handler) {
        api.route(method, "v1\\.2/" + regex, r -> {
            String token = r.param("access_token", "");
            if (!token.isEmpty() && !r.store.tokens.containsKey(token)) {
                throw new ApiError(401, "The access token is invalid.");
            }
            // the music service asks for a song's fresh media address (fields=html5url) with the
            // access token alone, which a guest has not got
            if (token.isEmpty() && r.param("public_hash", "").isEmpty() && !"html5url".equals(r.param("fields"))) {
                throw new ApiError(401, "An access_token or a public_hash is required.");
            }
            return handler.handle(r);
        });
    }

    // ---- open endpoints

    private static Object media(Request r) throws ApiError {
        String expires = r.param("Expires");
        if (expires != null && Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
            throw new ApiError(403, "Request has expired.");
        }
        String name = r.group(0);
        if (name.endsWith(".mp3")) {
            findOr404(r.store.songs, name.substring(0, name.length() - 4), "Song", "slug");
            return new Media("audio/mpeg", MP3);
        }
        for (JsonObject post : r.store.posts) {
            for (JsonElement attachment : post.has("attachments") ? post.getAsJsonArray("attachments") : new JsonArray()) {
                if (name.equals(str(attachment.getAsJsonObject(), "filename"))) {
                    return new Media("application/octet-stream", ("Attachment " + name + " of " + str(post, "title")).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        throw new ApiError(404, "File not found.");
    }

    private static Object accessToken(Request r) throws ApiError {
        String grant = r.param("grant_type", "");
        if (grant.equals("client_credentials")) {
            JsonObject client = find(r.store.clients, "id", r.param("client_id", ""));
            if (client == null || !str(client, "secret").equals(r.param("client_secret"))) {
                throw new ApiError(401, "Client authentication failed.");
            }
            return token(r.store.newToken(null), 3600);
        }
        if (grant.equals("password")) {
            JsonObject user = find(r.store.users, "email", r.param("username", ""));
            if (user == null || !str(user, "password").equals(r.param("password"))) {
                throw new ApiError(401, "The user credentials were incorrect.");
            }
            return token(r.store.newToken(str(user, "id")), 2592000);
        }
        throw new ApiError(400, "The authorization grant type is not supported.");
    }

    /**
     * The push service's installation save (its REST shape): the JSON body's fields are stored; a new
     * one (or one whose installationId is known) answers its objectId and createdAt, an update its updatedAt.
     */
    private static Object saveInstallation(Request r, String objectId) throws ApiError {
        JsonObject fields = new JsonParser().parse(r.body).getAsJsonObject();
        JsonObject stored = objectId != null ? r.store.installations.get(objectId) : null;
        for (JsonObject known : r.store.installations.values()) {
            if (objectId == null && fields.has("installationId") && fields.get("installationId").equals(known.get("installationId"))) {
                stored = known;
            }
        }
        if (objectId != null && stored == null) {
            throw new ApiError(404, "object not found for update");
        }
        String now = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date());
        if (stored == null) {
            stored = obj("objectId", "i" + r.store.newId(), "createdAt", now);
            r.store.installations.put(str(stored, "objectId"), stored);
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            stored.add(field.getKey(), field.getValue());
        }
        return objectId != null ? obj("updatedAt", now) : copy(stored, "objectId", "createdAt");
    }

    // ---- home, discover, search

    private static Object homeBlock(Request r) throws ApiError {
        JsonObject block = findOr404(r.store.blocks, r.group(0), "Block");
        String model = str(block, "model");
        List<JsonObject> items = model.equals("song") ? publicSongs(r) : model.equals("artist") ? r.store.artists : r.store.playlists;
        String genre = str(block, "genre");
        String country = block.has("country") ? str(block.getAsJsonObject("country"), "id") : null;
        items = filter(items, item -> {
            JsonObject artist = model.equals("artist") ? item : model.equals("song") ? artistOf(r, item) : null;
            return (genre == null || artist != null && genre.equals(str(artist, "genre")))
                    && (country == null || artist != null && country.equals(str(artist, "country")));
        });
        items = sorted(r.store, items, str(block, "sort"), model);
        return page(r, items, item -> model.equals("song") ? songView(r, item, false)
                : model.equals("artist") ? artistView(r, item, false) : playlistView(r, item));
    }

    private static Object filters(Request r) {
        JsonArray genres = new JsonArray();
        for (JsonObject genre : r.store.genres) {
            genres.add(genreView(r, str(genre, "id")));
        }
        JsonArray sorts = values("popular", "Most popular", "recent", "Most recent", "name", "A to Z");
        Set<String> cities = new TreeSet<>();
        for (JsonObject artist : r.store.artists) {
            cities.add(str(artist, "city"));
        }
        Set<String> tags = new TreeSet<>();
        for (JsonObject playlist : r.store.playlists) {
            tags.addAll(toList(playlist.getAsJsonArray("tags")).stream().map(JsonElement::getAsString).collect(Collectors.toList()));
        }
        return data(obj("songs", pageFilters(sorts, filter("Genres", "genre", true, genres), filter("City", "city", true, values(cities))),
                "artists", pageFilters(sorts, filter("Genres", "genre", true, genres), filter("City", "city", true, values(cities)),
                        filter("Circle", "circle", false, values("1", "With a circle"))),
                "playlists", pageFilters(sorts, filter("Genres", "genre", true, genres), filter("Mood", "tag", true, values(tags)))));
    }

    /** PageFilters: the sort choice and the filters, each a GeneralFilter whose search_key is the list endpoints' parameter. */
    private static JsonObject pageFilters(JsonArray sorts, JsonObject... filters) {
        return obj("sorts", filter("Sort by", "sort", false, sorts), "filters", Arrays.asList(filters));
    }

    private static JsonObject filter(String title, String key, boolean multiple, JsonArray values) {
        return obj("title", title, "multiple_select", multiple, "values", values, "search_key", key);
    }

    /** FilterObjects from id/title pairs. */
    private static JsonArray values(String... idsAndTitles) {
        JsonArray values = new JsonArray();
        for (int i = 0; i + 1 < idsAndTitles.length; i += 2) {
            values.add(obj("id", idsAndTitles[i], "title", idsAndTitles[i + 1]));
        }
        return values;
    }

    private static JsonArray values(Set<String> names) {
        List<String> pairs = new ArrayList<>();
        for (String name : names) {
            pairs.add(name);
            pairs.add(name);
        }
        return values(pairs.toArray(new String[0]));
    }

    /** The discover filters on an artist (the listed one, or a song's): genre, city, circle ("1": has one). */
    private static boolean chosen(Request r, JsonObject artist) {
        return matches(r, "genre", artist.get("genre")) && matches(r, "city", artist.get("city"))
                && matches(r, "circle", new JsonPrimitive(artist.has("circle") ? "1" : "0"));
    }

    /** True when the request does not filter on key, or lists the value among its comma-separated ids. */
    private static boolean matches(Request r, String key, JsonElement value) {
        return matchesAny(r, key, Collections.singletonList(value));
    }

    private static boolean matchesAny(Request r, String key, List<JsonElement> values) {
        Set<String> wanted = csv(r.param(key));
        if (wanted.isEmpty()) {
            return true;
        }
        for (JsonElement value : values) {
            if (value != null && wanted.contains(value.getAsString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Orders songs, artists or playlists by the request's sort: popular (default), recent or name. */
    private static List<JsonObject> sorted(Request r, List<JsonObject> items, String model) {
        return sorted(r.store, items, r.param("sort"), model);
    }

    private static List<JsonObject> sorted(Store store, List<JsonObject> items, String sort, String model) {
        List<JsonObject> out = new ArrayList<>(items);
        String name = model.equals("song") ? "title" : "name";
        if ("name".equals(sort)) {
            out.sort(Comparator.comparing(o -> str(o, name).toLowerCase()));
        } else if ("recent".equals(sort)) {
            String date = model.equals("song") ? "approved" : "created";
            out.sort(Comparator.comparing((JsonObject o) -> model.equals("playlist") ? String.format("%08d", num(o, "id")) : str(o, date)).reversed());
        } else {
            ToIntFunction<JsonObject> popularity = o -> model.equals("song") ? num(o, "plays") : followers(store, o, model);
            out.sort(Comparator.comparingInt(popularity).reversed());
        }
        return out;
    }

    private static List<JsonObject> search(Request r, List<JsonObject> items, Function<JsonObject, String> text) {
        String term = r.param("search", "").trim().toLowerCase();
        return term.isEmpty() ? new ArrayList<>() : filter(items, item -> text.apply(item).toLowerCase().contains(term));
    }

    // ---- account

    private static Object createUser(Request r) throws ApiError {
        String email = required(r, "email").trim();
        String password = required(r, "password");
        String name = required(r, "name").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "The email must be a valid email address.");
        }
        if (find(r.store.users, "email", email) != null) {
            throw new ApiError(422, "The email has already been taken.");
        }
        if (password.length() < 6) {
            throw new ApiError(422, "The password must be at least 6 characters.");
        }
        JsonObject user = new JsonObject();
        String id = r.store.newId();
        user.addProperty("id", id);
        user.addProperty("slug", slug(name, id));
        setName(user, name);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("genres", "");
        for (String list : new String[]{"follows", "artists", "playlists", "pledges"}) {
            user.add(list, new JsonArray());
        }
        r.store.users.add(user);
        r.store.syncGame(user);
        return token(r.store.newToken(id), 2592000);
    }

    /** POST v1.2/me: the profile fields the settings screens send; "image" is a Base64 PNG. */
    private static Object editMe(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        for (String key : new String[]{"first_name", "last_name", "biography"}) {
            if (r.param(key) != null) {
                me.addProperty(key, r.param(key).trim());
            }
        }
        if (r.param("location") != null) {
            me.addProperty("city", r.param("location").trim());
        }
        String image = r.param("image", null);
        if (image != null) {
            try {
                r.store.pictures.put(str(me, "id"), Base64.getMimeDecoder().decode(image));
            } catch (IllegalArgumentException e) {
                throw new ApiError(422, "The image must be a Base64 encoded picture.");
            }
        }
        return data(userView(r, me));
    }

    /** The notification settings groups with the user's values. */
    private static JsonArray notificationGroups(Request r, JsonObject user) {
        JsonArray groups = new JsonParser().parse(r.store.notificationGroups.toString()).getAsJsonArray();
        for (JsonElement group : groups) {
            for (JsonElement setting : group.getAsJsonObject().getAsJsonArray("settings")) {
                String key = str(setting.getAsJsonObject(), "key");
                if (user.has("settings") && user.getAsJsonObject("settings").has(key)) {
                    setting.getAsJsonObject().add("value", user.getAsJsonObject("settings").get(key));
                }
            }
        }
        return groups;
    }

    /** The posts of the artists the user follows, newest first; a guest follows nobody. */
    private static Object feed(Request r) {
        JsonObject me = r.user();
        List<JsonObject> posts = filter(r.store.posts, p -> me != null && !p.has("owner") && me.getAsJsonArray("artists").contains(p.get("artist")));
        posts.sort(Comparator.comparing((JsonObject p) -> str(p, "created")).reversed());
        return page(r, posts, p -> obj("activities", Collections.singletonList(obj("object_model", postView(r, p), "actor_model", ownerView(r, p).get("model"))),
                "object_type", "post"));
    }

    /** Marks the user's notification read in the realtime tree. */
    private static Object readNotification(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        JsonElement notifications = r.store.treeGet(md5(str(me, "id")) + "/notifications");
        if (notifications.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : notifications.getAsJsonObject().entrySet()) {
                JsonObject notification = entry.getValue().getAsJsonObject();
                if (r.param("notificationId", "").equals(str(notification, "id"))) {
                    notification.addProperty("unread", false);
                    return data(notification);
                }
            }
        }
        throw new ApiError(404, "Notification not found.");
    }

    // ---- songs and playlists

    private static Object playEvent(Request r) throws ApiError {
        JsonObject song = songOr404(r);
        String event = r.group(1);
        r.store.plays.add(new String[]{event, str(song, "id"), caller(r)});
        if (event.equals("shared") && r.user() != null) {
            r.store.addActivity(str(r.user(), "id"), "song_shared", song.get("id"));
        }
        String counter = event.equals("started") ? "plays" : event.equals("listened") ? "listeners" : event.equals("shared") ? "shares" : null;
        if (counter != null) {
            song.addProperty(counter, num(song, counter) + 1);
        }
        return data(songView(r, song, false));
    }

    /**
     * A song's top users, most first: its believers by the coins they invested in it, its listeners by
     * their listens (the seed's "listens" per user id and each "listened" play), its recommenders by
     * their shares of it (the activities).
     */
    private static Object topUsers(Request r) throws ApiError {
        JsonObject song = songOr404(r);
        String top = r.group(1);
        List<JsonObject> ranked = new ArrayList<>();
        Map<JsonObject, Integer> scores = new java.util.HashMap<>();
        for (JsonObject user : r.store.users) {
            String id = str(user, "id");
            int score = 0;
            if (top.equals("believers")) {
                score = Shop.investment(user, song) == null ? 0 : num(Shop.investment(user, song), "amount");
            } else if (top.equals("listeners")) {
                score = song.has("listens") ? num(song.getAsJsonObject("listens"), id) : 0;
                score += (int) r.store.plays.stream().filter(p -> p[0].equals("listened") && p[1].equals(str(song, "id")) && p[2].equals("user:" + id)).count();
            } else {
                score = (int) r.store.activities.stream().filter(a -> str(a, "verb").equals("song_shared") && str(a, "actor").equals(id)
                        && str(a, "object").equals(str(song, "id"))).count();
            }
            if (score > 0) {
                ranked.add(user);
                scores.put(user, score);
            }
        }
        ranked.sort(Comparator.comparingInt((JsonObject u) -> scores.get(u)).reversed());
        return page(r, ranked, u -> userView(r, u));
    }

    /** The songs after the one this caller last started or listened to (catalogue order), or the most played. */
    private static Object continuousPlay(Request r) {
        List<JsonObject> catalogue = publicSongs(r);
        int last = -1;
        for (String[] play : r.store.plays) {
            if (play[2].equals(caller(r)) && (play[0].equals("started") || play[0].equals("listened"))) {
                last = catalogue.indexOf(r.store.song(Integer.parseInt(play[1])));
            }
        }
        List<JsonObject> next = new ArrayList<>();
        if (last < 0) {
            next.addAll(sorted(r.store, catalogue, "popular", "song").subList(0, Math.min(5, catalogue.size())));
        } else {
            for (int i = 1; i <= 5 && i < catalogue.size(); i++) {
                next.add(catalogue.get((last + i) % catalogue.size()));
            }
        }
        return data(obj("songs", next.stream().map(s -> songView(r, s, false)).collect(Collectors.toList())));
    }

    private static Object createPlaylist(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        String name = required(r, "name").trim();
        String id = r.store.newId();
        JsonObject playlist = obj("id", id, "name", name, "slug", slug(name, id), "user", me.get("id"),
                "followers", 0, "tags", new JsonArray(), "songs", r.param("songs") == null ? new JsonArray() : songIds(r));
        r.store.playlists.add(playlist);
        r.store.addActivity(str(me, "id"), "create", playlist.get("id"));
        return data(playlistView(r, playlist));
    }

    /** The "songs" parameter: a JSON array of song ids, e.g. "[42]". */
    private static JsonArray songIds(Request r) throws ApiError {
        JsonArray ids = new JsonArray();
        try {
            for (JsonElement id : new JsonParser().parse(required(r, "songs")).getAsJsonArray()) {
                if (r.store.song(id.getAsInt()) == null) {
                    throw new ApiError(404, "Song " + id + " not found.");
                }
                ids.add(new JsonPrimitive(id.getAsInt()));
            }
        } catch (RuntimeException e) {
            throw new ApiError(422, "The songs field must be a JSON array of song ids.");
        }
        return ids;
    }

    /** The path's playlist, if the signed-in user made it. */
    private static JsonObject ownPlaylist(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        JsonObject playlist = findOr404(r.store.playlists, r.group(0), "Playlist");
        if (!str(playlist, "user").equals(str(me, "id"))) {
            throw new ApiError(403, "You can only change your own playlists.");
        }
        return playlist;
    }

    private static List<JsonObject> ownPlaylists(Request r, JsonObject user) {
        return filter(r.store.playlists, p -> str(p, "user").equals(str(user, "id")));
    }

    // ---- artists and circles

    private static Object artistPage(Request r) throws ApiError {
        JsonObject artist = artistOr404(r, r.group(0));
        return data(obj("artist", artistView(r, artist, true),
                "songs", page(r, filter(r.store.songsOf(artist), s -> !flag(s, "exclusive")), s -> songView(r, s, false))));
    }

    private static Object comment(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        JsonObject post = findOr404(r.store.posts, r.group(0), "Post");
        if (blocked(r, post)) {
            throw new ApiError(403, "Only circle members can comment on this post.");
        }
        JsonObject comment = obj("id", Integer.parseInt(r.store.newId()), "post", post.get("id"), "user", me.get("id"));
        if (!r.param("parent_id", "").isEmpty()) {
            JsonObject parent = findOr404(r.store.comments, r.param("parent_id"), "Comment");
            if (num(parent, "post") != num(post, "id")) {
                throw new ApiError(422, "The parent comment belongs to another post.");
            }
            comment.addProperty("parent", parent.has("parent") ? num(parent, "parent") : num(parent, "id"));
        }
        comment.addProperty("content", required(r, "content"));
        comment.addProperty("created", now());
        comment.add("likes", new JsonArray());
        r.store.comments.add(comment);
        return data(commentView(r, comment));
    }

    /** The comment of the path's post, if the signed-in user wrote it. */
    private static JsonObject ownComment(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        JsonObject comment = commentOr404(r);
        if (!str(comment, "user").equals(str(me, "id"))) {
            throw new ApiError(403, "You can only change your own comments.");
        }
        return comment;
    }

    /** Likes (like = 1) or unlikes (0) a post or comment. */
    private static Object like(Request r, JsonObject item) throws ApiError {
        JsonObject me = r.requireUser();
        JsonArray likes = item.getAsJsonArray("likes");
        toggle(item, "likes", me.get("id"), "1".equals(r.param("like")));
        return data(obj("likes", likes.size(), "have_i_liked", likes.contains(me.get("id"))));
    }

    // ---- the older generation

    /**
     * The older discovery's songs. The "genre" (ids, comma separated) and "country" ("all": any)
     * filters apply to the artists; sort "mostrecent" orders by release, any other by plays; type
     * "recommended" leaves out the artists the user already follows.
     */
    private static Object discoverSongs(Request r) {
        JsonObject me = r.user();
        boolean recommended = r.param("type", "").equals("recommended") && me != null;
        List<JsonObject> songs = filter(publicSongs(r), s -> matches(r, "genre", artistOf(r, s).get("genre"))
                && ("all".equalsIgnoreCase(r.param("country")) || matches(r, "country", artistOf(r, s).get("country")))
                && !(recommended && me.getAsJsonArray("artists").contains(artistOf(r, s).get("id"))));
        return page(r, sorted(r.store, songs, "mostrecent".equals(r.param("sort")) ? "recent" : "popular", "song"), s -> songView(r, s, false));
    }

    /** "all" (any country), then the countries of the artists (id, title), the one with most artists first. */
    private static List<JsonObject> topCountries(Request r) {
        ToIntFunction<JsonObject> artists = c -> filter(r.store.artists, a -> str(c, "id").equals(str(a, "country"))).size();
        List<JsonObject> countries = filter(r.store.countries, c -> artists.applyAsInt(c) > 0);
        countries.sort(Comparator.comparingInt(artists).reversed());
        countries.add(0, obj("id", "all", "title", "Worldwide"));
        return countries;
    }

    /** Playlists with songs; sort "popular_recommended": most followed first, otherwise ("popular_day") most played. */
    private static List<JsonObject> discoverPlaylists(Request r) {
        ToIntFunction<JsonObject> score = "popular_recommended".equals(r.param("sort")) ? p -> followers(r.store, p, "playlist")
                : p -> songsIn(r, p).stream().mapToInt(s -> num(s, "plays")).sum();
        List<JsonObject> playlists = filter(r.store.playlists, p -> p.getAsJsonArray("songs").size() > 0);
        playlists.sort(Comparator.comparingInt(score).reversed());
        return playlists;
    }

    /**
     * The activity feed: what the users the caller follows did, newest first, as Social entries; a
     * run of activities with the same verb is one entry. "offset" skips that many entries (the ones
     * the app already took as live updates) before the page.
     */
    private static Object activityFeed(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        List<JsonObject> done = filter(r.store.activities, a -> me.getAsJsonArray("follows").contains(a.get("actor")));
        done.sort(Comparator.comparing((JsonObject a) -> str(a, "time")).reversed());
        List<List<JsonObject>> runs = new ArrayList<>();
        for (JsonObject activity : done) {
            if (runs.isEmpty() || !str(runs.get(runs.size() - 1).get(0), "verb").equals(str(activity, "verb"))) {
                runs.add(new ArrayList<>());
            }
            runs.get(runs.size() - 1).add(activity);
        }
        List<JsonObject> entries = new ArrayList<>();
        for (List<JsonObject> run : runs) {
            List<JsonObject> activities = new ArrayList<>();
            for (JsonObject a : run) {
                activities.add(obj("actor_model", userView(r, r.store.user(str(a, "actor"))), "object_model", feedObject(r, a),
                        "value", num(a, "value"), "time", seconds(str(a, "time"))));
            }
            entries.add(obj("verb", str(run.get(0), "verb"), "activity_count", run.size(),
                    "actor_count", run.stream().map(a -> str(a, "actor")).distinct().count(), "activities", activities));
        }
        int offset = Math.max(0, Math.min(entries.size(), r.intParam("offset", 0)));
        return page(r, entries.subList(offset, entries.size()), e -> e);
    }

    /** What an activity's verb was done on, as the feed rows read it. */
    private static JsonElement feedObject(Request r, JsonObject activity) {
        JsonElement object = activity.get("object");
        switch (str(activity, "verb")) {
            case "song_shared":
            case "invest":
            case "sell":
                return songView(r, r.store.song(object.getAsInt()), false);
            case "follow":
            case "create":
                return playlistView(r, find(r.store.playlists, "id", object.getAsString()));
            case "artist_shared":
                return artistView(r, r.store.artist(object.getAsInt()), false);
            default:
                return object; // a badge or a blog post, whole
        }
    }

    /** A UTC "yyyy-MM-dd HH:mm:ss" as epoch seconds. */
    private static long seconds(String date) {
        try {
            return utc(API_DATE).parse(date).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- views: the objects as the app's models read them

    private static JsonObject songView(Request r, JsonObject song, boolean fresh) {
        JsonObject artist = artistOf(r, song);
        String url = null;
        if (!flag(song, "exclusive") || pledge(r.user(), artist) != null) {
            long expires = System.currentTimeMillis() / 1000 + (flag(song, "expired") && !fresh ? -3600 : 3600);
            url = r.store.base + "media/" + str(song, "slug") + ".mp3?Expires=" + expires;
        }
        List<JsonObject> ranked = sorted(r.store, r.store.songs, "popular", "song");
        int position = ranked.indexOf(song) + 1;
        int inGenre = filter(ranked, s -> str(artistOf(r, s), "genre").equals(str(artist, "genre"))).indexOf(song) + 1;
        JsonObject artistModel = artistView(r, artist, false);
        return put(copy(song, "id", "title", "slug"), "artist", artistModel, "images", image(r.store.base + "images/songs/" + str(song, "id") + ".png"),
                "html5url", url, "url", url, "genre", genreView(r, str(artist, "genre")),
                "stats", obj("plays", num(song, "plays"), "listeners", num(song, "listeners"), "shares", num(song, "shares"),
                        "playlists", filter(r.store.playlists, p -> p.getAsJsonArray("songs").contains(song.get("id"))).size(),
                        "supporters", artistModel.getAsJsonObject("circle").getAsJsonObject("stats").get("pledgers")),
                "market", obj("value", num(song, "plays") / 1000f, "progress", "0", "progress_value", 0),
                "rankings", obj("global", position, "genre", inGenre, "position", position),
                "approved_at", date(str(song, "approved")), "in_market", false, "is_invested", Shop.investment(r.user(), song) != null ? "1" : "0",
                "duration_seconds", song.get("secs"));
    }

    /** An artist; "full" adds the related artists (same genre). */
    private static JsonObject artistView(Request r, JsonObject artist, boolean full) {
        JsonObject viewer = r.user();
        JsonObject links = new JsonObject();
        for (String key : LINKS) {
            links.add(key, artist.has("links") && artist.getAsJsonObject("links").has(key) ? artist.getAsJsonObject("links").get(key) : new JsonArray());
        }
        JsonObject circle = circleView(r, artist);
        JsonObject stats = circle.getAsJsonObject("stats");
        List<JsonElement> related = new ArrayList<>();
        for (JsonObject other : r.store.artists) {
            if (full && other != artist && str(other, "genre").equals(str(artist, "genre"))) {
                related.add(artistView(r, other, false));
            }
        }
        return put(copy(artist, "id", "name", "slug", "biography"), "images", personImage(r, placeholder(r)),
                "genre", genreView(r, str(artist, "genre")), "location", obj("city", str(artist, "city")), "links", links,
                "followers", followers(r.store, artist, "artist"),
                "am_i_following", viewer != null && viewer.getAsJsonArray("artists").contains(artist.get("id")),
                "number_of_songs", filter(r.store.songsOf(artist), s -> !flag(s, "exclusive")).size(),
                "circle", circle,
                "circle_info", obj("has_circle", artist.has("circle"), "allowed_circle", artist.has("circle"), "pledgers", stats.get("pledgers"),
                        "amount", stats.get("amount"), "pledging_data", circle.get("pledging_data"), "currency", circle.get("currency")),
                "created_at", date(str(artist, "created")), "related", related);
    }

    /** The artist's circle; every artist has one (the app reads its stats), with a summary only where the seed sets one. */
    private static JsonObject circleView(Request r, JsonObject artist) {
        float amount = 0;
        int pledgers = 0;
        for (JsonObject user : r.store.users) {
            if (pledge(user, artist) != null) {
                pledgers++;
                amount += pledge(user, artist).get("amount").getAsFloat();
            }
        }
        JsonObject view = obj("id", artist.has("circle") ? num(artist, "id") : 0);
        if (artist.has("circle")) {
            for (java.util.Map.Entry<String, JsonElement> entry : artist.getAsJsonObject("circle").entrySet()) {
                view.add(entry.getKey(), entry.getValue());
            }
            view.addProperty("goal_accomplished", Math.min(100, Math.round(amount * 100 / artist.getAsJsonObject("circle").get("goal_amount").getAsFloat())));
        }
        JsonObject mine = pledge(r.user(), artist);
        return put(view, "stats", obj("pledgers", pledgers, "amount", amount),
                "pledging_data", obj("am_i_pledging", mine != null, "amount", mine == null ? 0f : mine.get("amount").getAsFloat(), "reward_id", null),
                "currency", obj("symbol", "€"));
    }

    private static JsonObject userView(Request r, JsonObject user) {
        JsonObject viewer = r.user();
        int followers = r.store.usersWith("follows", user.get("id")).size();
        int following = user.getAsJsonArray("follows").size();
        JsonObject status = put(gameStatus(user), "title", "Level " + (num(user, "points") / 1000 + 1));
        return put(copy(user, "id", "slug", "first_name", "last_name", "biography", "genres"),
                "images", userImages(r, user),
                "location", obj("city", str(user, "city")),
                "am_i_following", viewer != null && viewer.getAsJsonArray("follows").contains(user.get("id")),
                "followers", followers, "following", following,
                "user_stats", obj("followers", followers, "following", following, "playlists", ownPlaylists(r, user).size(),
                        "follow_artists", user.getAsJsonArray("artists").size(), "supported", user.getAsJsonArray("pledges").size()),
                "song_profit", 0, "game_status", status,
                "rankings", rankingView(r.store.ranking(user, false), user),
                "wallet", obj("available", num(user, "coins"), "invested", status.get("invested")), "slots", status.get("slots"));
    }

    /** A user's images: the uploaded profile picture, or a placeholder told apart by the user id. */
    private static JsonObject userImages(Request r, JsonObject user) {
        String id = str(user, "id");
        return personImage(r, r.store.pictures.containsKey(id) ? r.store.base + "images/users/" + id + ".png" : placeholder(r) + "?user=" + id);
    }

    /** A user's place in a ranking: position, its suffix ("1st", "22nd") and the score (points). */
    private static JsonObject rankingView(List<JsonObject> ranking, JsonObject user) {
        int position = ranking.indexOf(user) + 1;
        String suffix = position % 100 / 10 == 1 ? "th" : position % 10 == 1 ? "st" : position % 10 == 2 ? "nd" : position % 10 == 3 ? "rd" : "th";
        return obj("position", position, "suffix", suffix, "score", num(user, "points"));
    }

    /**
     * The leaderboard: everyone by points or, with followers=true, the caller and whom they follow;
     * with aroundMe=true only the caller's row and two on either side. Each row's "rankings" is its
     * place in that ranking.
     */
    private static Object leaderboard(Request r) throws ApiError {
        JsonObject me = r.requireUser();
        List<JsonObject> ranking = r.store.ranking(me, "true".equals(r.param("followers")));
        int at = ranking.indexOf(me);
        List<JsonObject> rows = !"true".equals(r.param("aroundMe")) ? ranking
                : at < 0 ? new ArrayList<>() : ranking.subList(Math.max(0, at - 2), Math.min(ranking.size(), at + 3));
        return page(r, rows, u -> put(userView(r, u), "rankings", rankingView(ranking, u)));
    }

    private static JsonObject playlistView(Request r, JsonObject playlist) {
        JsonObject viewer = r.user();
        JsonObject owner = r.store.user(str(playlist, "user"));
        List<JsonObject> songs = songsIn(r, playlist);
        int seconds = songs.stream().mapToInt(s -> num(s, "secs")).sum();
        boolean following = viewer != null && viewer.getAsJsonArray("playlists").contains(playlist.get("id"));
        return put(copy(playlist, "id", "name", "slug", "tags"), "user_id", Integer.parseInt(str(owner, "id")),
                "user_name", str(owner, "first_name") + " " + str(owner, "last_name"), "user_images", personImage(r, placeholder(r)),
                "number_of_songs", songs.size(),
                "images", Collections.nCopies(Math.min(4, songs.size()), image(placeholder(r))),
                "duration_seconds", seconds, "duration", String.format("%d:%02d", seconds / 60, seconds % 60),
                "am_i_following", following, "favourite", following, "followers", followers(r.store, playlist, "playlist"),
                "hit_play", songs.stream().mapToInt(s -> num(s, "plays")).sum(), "coins", 0,
                "songs", songs.stream().map(s -> songView(r, s, false)).collect(Collectors.toList()));
    }

    /** A circle post; a blocked one (see blocked) has no content. */
    private static JsonObject postView(Request r, JsonObject post) {
        JsonObject viewer = r.user();
        boolean blocked = blocked(r, post);
        return put(copy(post, "id", "slug", "title", "video_url"), "content", blocked ? "" : str(post, "content"),
                "video_image", post.has("video_url") ? placeholder(r) : null, "header_image", placeholder(r),
                "status", "published", "fans_only", flag(post, "fans_only"),
                "have_i_liked", viewer != null && post.getAsJsonArray("likes").contains(viewer.get("id")),
                "blocked_content", blocked,
                "stats", obj("likes", post.getAsJsonArray("likes").size(), "comments", filter(r.store.comments, c -> num(c, "post") == num(post, "id")).size()),
                "owner", ownerView(r, post), "created_at", date(str(post, "created")), "reward_value", 0,
                "attachments", blocked || !post.has("attachments") ? new JsonArray() : post.get("attachments"));
    }

    /** Whether the post is fans-only and the caller neither wrote it nor pledges to its artist. */
    private static boolean blocked(Request r, JsonObject post) {
        JsonObject viewer = r.user();
        boolean mine = viewer != null && str(viewer, "id").equals(str(post, "owner"));
        return flag(post, "fans_only") && pledge(viewer, r.store.artist(num(post, "artist"))) == null && !mine;
    }

    /** A comment with its replies (as subcomments; a reply has none). */
    private static JsonObject commentView(Request r, JsonObject comment) {
        JsonObject viewer = r.user();
        List<JsonObject> replies = filter(r.store.comments, c -> num(c, "parent") == num(comment, "id") && !comment.has("parent"));
        return put(copy(comment, "id", "content"), "owner", ownerView(r, comment),
                "stats", obj("likes", comment.getAsJsonArray("likes").size(), "comments", replies.size()),
                "created_at", date(str(comment, "created")),
                "have_i_liked", viewer != null && comment.getAsJsonArray("likes").contains(viewer.get("id")),
                "subcomments", obj("total", replies.size(), "comments", replies.stream().map(c -> commentView(r, c)).collect(Collectors.toList())));
    }

    /** The WrapperModel of a post (its "owner" user, or else its artist) or of a comment (its "user"). */
    private static JsonObject ownerView(Request r, JsonObject item) {
        String userId = item.has("owner") ? str(item, "owner") : str(item, "user");
        if (userId == null) {
            JsonObject artist = r.store.artist(num(item, "artist"));
            return obj("type", "artist", "model", put(copy(artist, "id", "name", "slug"), "images", personImage(r, placeholder(r))));
        }
        JsonObject user = r.store.user(userId);
        return obj("type", "user", "model", put(copy(user, "first_name", "last_name"), "id", Integer.parseInt(userId),
                "name", str(user, "first_name") + " " + str(user, "last_name"), "images", userImages(r, user)));
    }

    private static JsonObject genreView(Request r, String id) {
        JsonObject genre = id == null ? null : r.store.genre(id);
        return genre == null ? null : copy(genre, "id", "title");
    }

    static JsonObject image(String url) {
        return obj("ldpi", url, "mdpi", url, "hdpi", url, "xhdpi", url, "xxhdpi", url, "xxxhdpi", url);
    }

    private static JsonObject personImage(Request r, String profile) {
        return obj("cover_image", image(placeholder(r)), "profile_image", image(profile));
    }

    private static JsonObject date(String date) {
        return obj("date", date);
    }

    private static JsonObject token(String accessToken, long expiresIn) {
        return obj("access_token", accessToken, "token_type", "Bearer", "expires_in", expiresIn, "refresh_token", md5("refresh:" + accessToken));
    }

    // ---- helpers

    /** A JSON object of key/value pairs; values that are not JSON already go through Gson (null gives null). */
    static JsonObject obj(Object... pairs) {
        return put(new JsonObject(), pairs);
    }

    /** Adds key/value pairs to the object, as obj does, and returns it. */
    static JsonObject put(JsonObject object, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : ApiStandIn.GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject object = new JsonObject();
        for (String key : keys) {
            object.add(key, from.get(key));
        }
        return object;
    }

    static JsonObject data(Object value) {
        return obj("data", value);
    }

    /** One page (page from 1, per_page default 10) as {"data":[...]}. */
    private static JsonObject page(Request r, List<JsonObject> items, Function<JsonObject, JsonElement> view) {
        int perPage = Math.max(1, r.intParam("per_page", 10));
        int page = Math.max(1, r.intParam("page", 1));
        List<JsonElement> list = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            list.add(view.apply(items.get(i)));
        }
        return data(list);
    }

    private static List<JsonObject> filter(List<JsonObject> items, Predicate<JsonObject> keep) {
        return items.stream().filter(keep).collect(Collectors.toList());
    }

    private static List<JsonElement> toList(JsonArray array) {
        List<JsonElement> out = new ArrayList<>();
        array.forEach(out::add);
        return out;
    }

    private static List<JsonObject> publicSongs(Request r) {
        return filter(r.store.songs, s -> !flag(s, "exclusive"));
    }

    private static List<JsonObject> songsIn(Request r, JsonObject playlist) {
        List<JsonObject> songs = new ArrayList<>();
        for (JsonElement id : playlist.getAsJsonArray("songs")) {
            songs.add(r.store.song(id.getAsInt()));
        }
        return songs;
    }

    private static JsonObject artistOf(Request r, JsonObject song) {
        return r.store.artist(num(song, "artist"));
    }

    /** Followers of an artist or playlist: the seed's count of outside followers plus the seed users following. */
    private static int followers(Store store, JsonObject item, String model) {
        return num(item, "followers") + store.usersWith(model.equals("artist") ? "artists" : "playlists", item.get("id")).size();
    }

    static String placeholder(Request r) {
        return r.store.base + "images/placeholder.png";
    }

    private static String caller(Request r) {
        JsonObject user = r.user();
        return user != null ? "user:" + str(user, "id") : "guest:" + r.param("public_hash", r.param("access_token", ""));
    }

    /** A new user's or playlist's slug: the name in lower case, dashes for the rest, and the id. */
    private static String slug(String name, String id) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + id;
    }

    /** The user's invitation code. */
    private static String code(JsonObject user) {
        return md5("invite:" + str(user, "id")).substring(0, 8);
    }

    private static void setName(JsonObject user, String name) {
        int space = name.trim().indexOf(' ');
        user.addProperty("first_name", space < 0 ? name.trim() : name.trim().substring(0, space));
        user.addProperty("last_name", space < 0 ? "" : name.trim().substring(space + 1).trim());
    }

    /** The parameter's value; a missing or blank one is refused (422, "The {key} field is required."). */
    private static String required(Request r, String key) throws ApiError {
        String value = r.param(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(422, "The " + key + " field is required.");
        }
        return value;
    }

    private static JsonObject findOr404(List<JsonObject> items, String id, String what) throws ApiError {
        return findOr404(items, id, what, "id");
    }

    private static JsonObject findOr404(List<JsonObject> items, String value, String what, String key) throws ApiError {
        JsonObject item = find(items, key, value);
        if (item == null) {
            throw new ApiError(404, what + " not found.");
        }
        return item;
    }

    private static JsonObject artistOr404(Request r, String idOrSlug) throws ApiError {
        JsonObject artist = r.store.artist(idOrSlug);
        if (artist == null) {
            throw new ApiError(404, "Artist not found.");
        }
        return artist;
    }

    private static JsonObject songOr404(Request r) throws ApiError {
        return findOr404(r.store.songs, r.group(0), "Song");
    }

    private static JsonObject userOr404(Request r, String id) throws ApiError {
        return findOr404(r.store.users, id, "User");
    }

    private static JsonObject userBySlug(Request r) throws ApiError {
        return findOr404(r.store.users, r.group(0), "User", "slug");
    }

    /** The post of artist/slug/{artist}/post/{post}: by slug (or id), and of that artist. */
    private static JsonObject postOr404(Request r) throws ApiError {
        JsonObject artist = artistOr404(r, r.group(0));
        for (JsonObject post : r.store.posts) {
            if (num(post, "artist") == num(artist, "id") && (str(post, "slug").equals(r.group(1)) || str(post, "id").equals(r.group(1)))) {
                return post;
            }
        }
        throw new ApiError(404, "Post not found.");
    }

    /** The comment of user/post/{post}/comment/{comment}/..., which must belong to that post. */
    private static JsonObject commentOr404(Request r) throws ApiError {
        JsonObject comment = findOr404(r.store.comments, r.group(1), "Comment");
        if (!str(comment, "post").equals(r.group(0))) {
            throw new ApiError(404, "Comment not found.");
        }
        return comment;
    }

    /** A PNG of one colour, width x height, 8-bit RGB. */
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream pixels = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    pixels.write(0);
                    for (int x = 0; x < width; x++) {
                        pixels.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
