/*
 * Turns a numeric request id plus name/value pairs into a call through TPWebServiceRequester, then
 * turns the reply back into objects for an AppWebServiceCallback. startRequest picks the endpoint
 * path for the id, fills any id placeholder from the matching pair, and forwards every non-empty
 * pair as a parameter. On success, parseRequestResponse maps the body by the same id to an array:
 * a one-element wrapper, a model array or the split pieces of a string. A null from it is reported
 * as a parsing failure, so an id with no parse case always reaches the caller through onFailure.
 * Failure bodies that carry an "errors" JSON array are flattened into one message before the
 * caller sees them.
 */
package com.calmerix.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.CoinPackage;
import com.calmerix.database.Investment;
import com.calmerix.database.InvestmentLimit;
import com.calmerix.database.Playlist;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Social;
import com.calmerix.database.Song;
import com.calmerix.database.SongGenre;
import com.calmerix.database.StoreCategory;
import com.calmerix.database.StoreItem;
import com.calmerix.database.TopCountry;
import com.calmerix.database.User;
import com.calmerix.database.UserToken;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.fenvenor.web.TPWebServiceCallback;
import pt.fenvenor.web.TPWebServiceRequester;

/**
 * Each endpoint is built by formatting CALMERIX_API, whose trailing %s takes the path. A path that
 * itself holds %s is formatted a second time with an id: "v1.2/song/%s" with song 42 gives the
 * base followed by "v1.2/song/42".
 */
public class AppWebServiceRequester {

	/**
	 * The one API setting: the base URL comes from the system property "calmerix.api"; every
	 * API address in the app is built from it.
	 */
	public static final String CALMERIX_API = System.getProperty("calmerix.api", "https://api.music-service.example/") + "%s";

	/**
	 * Request ids are matched in both switches below and travel as Message.arg1 in
	 * CalmerixBehaviourService, so each value must stay distinct.
	 */
	public static final int		REQUEST_POST_LOGIN									= 1;
	public static final int		REQUEST_POST_CREATE_USER							= 2;
	public static final int		REQUEST_GET_ME										= 3;
	public static final int		REQUEST_GET_SONG									= 4;
	public static final int		REQUEST_GET_DISCOVER_SONGS							= 5;
	public static final int		REQUEST_GET_GENRES									= 31;
	public static final int		REQUEST_GET_TOP_COUNTRIES							= 32;
	public static final int		REQUEST_GET_FEED									= 39;
	public static final int		REQUEST_GET_ME_GENRES								= 46;
	public static final int		REQUEST_GET_PLAYLIST								= 72;
	// The playlist screen's changes (ShowPlaylistFragment, PlaylistPopupClickListener)
	public static final int		REQUEST_POST_PLAYLIST_REMOVE_SONG					= 74;
	public static final int		REQUEST_POST_FOLLOW_PLAYLIST						= 77;
	public static final int		REQUEST_POST_UNFOLLOW_PLAYLIST						= 78;
	public static final int		REQUEST_POST_RENAME_PLAYLIST						= 79;
	public static final int		REQUEST_POST_REORDER_PLAYLIST						= 80;
	public static final int		REQUEST_GET_DISCOVER_PLAYLISTS						= 83;
	/**
	 * The switches match on values only, so listing these lower ids after the higher ones has no
	 * effect.
	 */
	public static final int		REQUEST_POST_EDIT_ME								= 7;
	public static final int		REQUEST_POST_FORGOT_PASSWORD						= 8;
	public static final int		REQUEST_POST_FOLLOW_USER							= 15;
	public static final int		REQUEST_POST_ME_SET_GENRES							= 47;
	public static final int		REQUEST_POST_BEHAVIOUR_SONG_STARTED					= 57;
	public static final int		REQUEST_POST_BEHAVIOUR_SONG_PARTIALPLAY				= 58;
	public static final int		REQUEST_POST_BEHAVIOUR_SONG_SKIPPED					= 59;
	public static final int		REQUEST_POST_BEHAVIOUR_SONG_LISTENED				= 60;
	public static final int		REQUEST_POST_BEHAVIOUR_SONG_SHARED					= 61;
	// The store, the game bar's items and investing (the older screens call them by number)
	public static final int		REQUEST_GET_INVEST_LIMIT							= 33;
	public static final int		REQUEST_POST_INVEST									= 34;
	public static final int		REQUEST_GET_ME_ITEMS								= 45;
	public static final int		REQUEST_GET_STORE_CATEGORIES						= 51;
	public static final int		REQUEST_GET_STORE_ITEMS								= 52;
	public static final int		REQUEST_GET_STORE_HIGHLIGHTS						= 53;
	public static final int		REQUEST_POST_STORE_BUY_ITEM							= 55;
	public static final int		REQUEST_POST_ME_USE_ITEM							= 56;
	public static final int		REQUEST_GET_STORE_COIN_PACKAGES						= 64;
	public static final int		REQUEST_POST_STORE_BUY_COINS						= 65;
	// The older player: a song's top believers, listeners and recommenders, a song by its slugs
	public static final int		REQUEST_GET_SONG_TOP_BELIEVERS						= 25;
	public static final int		REQUEST_GET_SONG_TOP_LISTENERS						= 26;
	public static final int		REQUEST_GET_SONG_TOP_RECOMMENDERS					= 27;
	public static final int		REQUEST_GET_ARTIST_SONG								= 67;
	// The leaderboards' ranking (the path its endless adapter pages on)
	public static final int		REQUEST_GET_LEADERBOARD_USERS						= 84;

	/**
	 * Builds the endpoint URL for the request id, substituting path ids taken
	 * from the params, and sends all non-empty params with the request.
	 */
	public static void startRequest(final Context context,
			final int requestId, final int resquestType,
			final AppWebServiceCallback callback, final Object tag,
			final Pair<String, String>... params) {
		// An id with no case below leaves this empty, and the empty URL is still handed to
		// TPWebServiceRequester.
		String url_api = "";
		switch (requestId) {
			case AppWebServiceRequester.REQUEST_POST_LOGIN:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"oauth/access_token");
				break;
			case AppWebServiceRequester.REQUEST_POST_CREATE_USER:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/user");
				break;
			case AppWebServiceRequester.REQUEST_POST_FORGOT_PASSWORD:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/forgot/password");
				break;
			case AppWebServiceRequester.REQUEST_POST_FOLLOW_USER:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/user/%s/follow");
				// Only the first pair named "user" fills the id. With no such pair, the URL keeps
				// its literal %s.
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("user")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			// Setting and reading the genres share one path, so only resquestType and the
			// parameters tell the two requests apart.
			case AppWebServiceRequester.REQUEST_POST_ME_SET_GENRES:
			case AppWebServiceRequester.REQUEST_GET_ME_GENRES:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/me/genres");
				break;
			case AppWebServiceRequester.REQUEST_GET_ME:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/me");
				break;
			// The older screens' listings: the paths their endless adapters page on (discover,
			// playlists/discover, me/feed), the genres and the ones the models name.
			case AppWebServiceRequester.REQUEST_GET_DISCOVER_SONGS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/discover");
				break;
			case AppWebServiceRequester.REQUEST_GET_DISCOVER_PLAYLISTS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/playlists/discover");
				break;
			case AppWebServiceRequester.REQUEST_GET_FEED:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/me/feed");
				break;
			case AppWebServiceRequester.REQUEST_GET_GENRES:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/genres");
				break;
			case AppWebServiceRequester.REQUEST_GET_TOP_COUNTRIES:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/countries/top");
				break;
			case AppWebServiceRequester.REQUEST_GET_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_PLAYLIST_REMOVE_SONG:
			case AppWebServiceRequester.REQUEST_POST_FOLLOW_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_UNFOLLOW_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_RENAME_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_REORDER_PLAYLIST:
				// The path id comes from the "playlist_id" param, as the song id does below; a
				// change is an action under the playlist's path (e.g. v1.2/playlist/6/follow).
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/playlist/%s" + playlistAction(requestId));
				// Only the first "playlist_id" pair is used. GET_PLAYLIST gets no suffix from
				// playlistAction, so playlist 6 gives v1.2/playlist/6.
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("playlist_id")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			// EDIT_ME uses the same v1.2/me path as GET_ME; the two differ only in resquestType
			// and the parameters.
			case AppWebServiceRequester.REQUEST_POST_EDIT_ME:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/me");
				break;
			case AppWebServiceRequester.REQUEST_GET_SONG:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/song/%s");
				// The first "song" pair fills the id. That pair is also sent as a parameter by the
				// loop further down, since that loop keeps every non-empty pair.
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			// The five behaviour reports differ only in their last path segment. Each one takes
			// its id from the first "song" pair, the same way GET_SONG does.
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_STARTED:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/song/%s/started");
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_PARTIALPLAY:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/song/%s/partialplay");
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SKIPPED:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/song/%s/skipped");
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_LISTENED:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/song/%s/listened");
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SHARED:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API,
						"v1.2/song/%s/shared");
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			case AppWebServiceRequester.REQUEST_GET_INVEST_LIMIT:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/invest/limit");
				break;
			case AppWebServiceRequester.REQUEST_POST_INVEST:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/invest");
				break;
			case AppWebServiceRequester.REQUEST_GET_ME_ITEMS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/me/items");
				break;
			case AppWebServiceRequester.REQUEST_GET_STORE_CATEGORIES:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/store/categories");
				break;
			case AppWebServiceRequester.REQUEST_GET_STORE_ITEMS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/store/items");
				break;
			case AppWebServiceRequester.REQUEST_GET_STORE_HIGHLIGHTS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/store/highlights");
				break;
			case AppWebServiceRequester.REQUEST_POST_STORE_BUY_ITEM:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/store/buy");
				break;
			case AppWebServiceRequester.REQUEST_POST_ME_USE_ITEM:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/me/items/use");
				break;
			case AppWebServiceRequester.REQUEST_GET_STORE_COIN_PACKAGES:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/store/coins");
				break;
			case AppWebServiceRequester.REQUEST_POST_STORE_BUY_COINS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/store/coins/buy");
				break;
			// In the nested choice, any id that is neither believers nor listeners becomes
			// "recommenders". The song id comes from the first "song" pair.
			case AppWebServiceRequester.REQUEST_GET_SONG_TOP_BELIEVERS:
			case AppWebServiceRequester.REQUEST_GET_SONG_TOP_LISTENERS:
			case AppWebServiceRequester.REQUEST_GET_SONG_TOP_RECOMMENDERS:
				// As the artist's top lists (v1.2/artist/{id}/top/believers): song 42 gives v1.2/song/42/top/listeners.
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/song/%s/top/"
						+ (requestId == REQUEST_GET_SONG_TOP_BELIEVERS ? "believers" : requestId == REQUEST_GET_SONG_TOP_LISTENERS ? "listeners" : "recommenders"));
				for (int i = 0; i < params.length; i++) {
					if (params[i].first.equals("song")) {
						url_api = String.format(url_api, params[i].second);
						break;
					}
				}
				break;
			case AppWebServiceRequester.REQUEST_GET_ARTIST_SONG:
				// The artist's and the song's slugs: v1.2/artist/{artist}/song/{song}.
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/artist/%s/song/%s");
				String artist = "", song = "";
				// This loop has no break, so the last pair with each name wins. A missing name
				// leaves "", which gives an empty path segment: artist "x" alone gives
				// v1.2/artist/x/song/.
				for (int i = 0; i < params.length; i++) {
					artist = params[i].first.equals("artist") ? params[i].second : artist;
					song = params[i].first.equals("song") ? params[i].second : song;
				}
				url_api = String.format(url_api, artist, song);
				break;
			case AppWebServiceRequester.REQUEST_GET_LEADERBOARD_USERS:
				url_api = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/leaderboards/users");
				break;

			default:
				break;
		}
		// Every pair whose value is neither null nor "" is sent, including pairs already used in
		// the path. Pairs with empty values are left out silently, not sent as blank parameters.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				if (!TextUtils.isEmpty(params[i].second)) {
					nameValuePairs.add(new BasicNameValuePair(params[i].first,
							params[i].second));
				}
			}
		}

		// resquestType is passed through as given. The anonymous callback adapts
		// TPWebServiceCallback's string results to AppWebServiceCallback and adds the caller's
		// tag.
		TPWebServiceRequester.startRequest(context, url_api, "",
				resquestType, nameValuePairs, new TPWebServiceCallback() {

					@Override
					public void onSucess(final String response) {
						// A null here means parseRequestResponse had no case for the id or its
						// parsing threw. This path calls the callback without a null check, so
						// callers must pass one.
						final Object responseObject = AppWebServiceRequester.parseRequestResponse(
								requestId, response);
						if (responseObject != null) {
							callback.onSucess(responseObject, tag);
						} else {
							String messageError = "";
							// Only the first entry of an "errors" array is reported:
							// {"errors":["Bad token","x"]} gives "Bad token". A body without that
							// array leaves the message empty, and the exception is ignored.
							try {
								final JSONObject object = new JSONObject(response);
								final JSONArray errors = object.getJSONArray("errors");
								messageError = errors.getString(0);
							} catch (final JSONException e) {
							}
							callback.onFailure(
									TPWebServiceRequester.CONNECTION_ERROR_PARSING,
									messageError, tag);
						}
					}

					@Override
					public void onFailure(final int failCode,
							String messageError) {
						
						// The failure message is read as a JSON body. If it is not one, or it has
						// no "errors" array, the JSONException leaves messageError as it was
						// received.
						try {
							TLog.d(this, "Falhou isto: " + messageError);
							final Gson gson = new Gson();
							final JSONObject object = new JSONObject(messageError);
							final JSONArray errors = object.getJSONArray("errors");
							// toString gives the array's JSON text, for example ["a","b"], which
							// Gson then reads as a String[].
							messageError = errors.toString();
							final String[] error = gson.fromJson(messageError, String[].class);
							// join the error messages, one per line
							messageError = "";
							for (final String item : error) {
								messageError += item + "\n";
							}
							// This drops the trailing newline, so ["a","b"] becomes "a\nb".
							// Math.max keeps the substring end from going negative when an empty
							// array leaves "".
							messageError = messageError.substring(0, Math.max(0, messageError.length() - 1));
						} catch (final JSONException e) {
							e.printStackTrace();
						}
						// Unlike the success path, a null callback is tolerated here and in
						// onProgress.
						if (callback != null) {
							callback.onFailure(failCode, messageError, tag);
						}
					}

					@Override
					public void onProgress(final float progress) {
						if (callback != null) {
							callback.onProgress(progress, tag);
						}
					}
				});

	}

	/**
	 * Parses the response body for the given request id; returns null if it
	 * could not be parsed.
	 */
	private static Object parseRequestResponse(final int requestId,
			final String response) {
		// Declared as Object[] so each case can return through one variable, whether it builds a
		// one-element wrapper or a Gson model array such as User[]. Arrays of reference types are
		// assignable to Object[].
		Object[] responseObject = null;
		final Gson gson = new Gson();
		switch (requestId) {
			// LOGIN and CREATE_USER read the whole body as a UserToken, not a "data" member.
			case AppWebServiceRequester.REQUEST_POST_LOGIN:
				try {
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(response,
							UserToken.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_CREATE_USER:
				try {
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(response,
							UserToken.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			// GET_ME, EDIT_ME and FOLLOW_USER unwrap the "data" object into a User. A body without
			// "data" throws, and the result becomes null.
			case AppWebServiceRequester.REQUEST_GET_ME:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(dataObject, User.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_EDIT_ME:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(dataObject, User.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_ME_SET_GENRES:
			case AppWebServiceRequester.REQUEST_GET_ME_GENRES:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					final JSONObject genresObject = new JSONObject(dataObject);
					// The genres arrive as one comma-separated string, so the result is a
					// String[]. "rock,jazz" gives {"rock", "jazz"}, and an empty string gives a
					// single empty entry rather than null.
					final String genres = genresObject.getString("genres");
					responseObject = genres.split(",");
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_GET_DISCOVER_SONGS:
			case AppWebServiceRequester.REQUEST_GET_DISCOVER_PLAYLISTS:
			case AppWebServiceRequester.REQUEST_GET_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_PLAYLIST_REMOVE_SONG:
			case AppWebServiceRequester.REQUEST_POST_FOLLOW_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_UNFOLLOW_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_RENAME_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_REORDER_PLAYLIST:
			case AppWebServiceRequester.REQUEST_GET_GENRES:
			case AppWebServiceRequester.REQUEST_GET_TOP_COUNTRIES:
			case AppWebServiceRequester.REQUEST_GET_FEED:
				// parseListing handles these ids. Any exception it throws, including one for a
				// feed entry without "activities", gives null.
				try {
					responseObject = parseListing(requestId, new JSONObject(response), gson);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_FORGOT_PASSWORD:
				try {
					// The body itself is the answer: the wrapper holds true only for an empty
					// body. Any other reply still reaches onSucess, with false.
					responseObject = new Object[1];
					responseObject[0] = response.equals("");
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_FOLLOW_USER:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(dataObject, User.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			// Both song lookups unwrap "data" into SongData, so callers get the same type whether
			// they looked up by id or by slugs.
			case AppWebServiceRequester.REQUEST_GET_SONG:
			case AppWebServiceRequester.REQUEST_GET_ARTIST_SONG:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(dataObject, SongData.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			// The five behaviour reports only say whether "data" held a song, and the wrapper
			// holds that Boolean. A body with no "data" object throws, so the caller gets a
			// parsing failure rather than false.
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_STARTED:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					TLog.d(AppWebServiceRequester.class, jsonObject.toString());
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					final SongData song = gson.fromJson(dataObject, SongData.class);
					if (song != null) {
						responseObject[0] = true;
					} else {
						responseObject[0] = false;
					}
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_PARTIALPLAY:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					final SongData song = gson.fromJson(dataObject, SongData.class);
					if (song != null) {
						responseObject[0] = true;
					} else {
						responseObject[0] = false;
					}
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SKIPPED:
				try {
					TLog.d(AppWebServiceRequester.class, "Respota de Song skipped: " + response.toString());
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					final SongData song = gson.fromJson(dataObject, SongData.class);
					if (song != null) {
						responseObject[0] = true;
					} else {
						responseObject[0] = false;
					}
				} catch (final Exception e) {
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_LISTENED:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					final SongData song = gson.fromJson(dataObject, SongData.class);
					if (song != null) {
						responseObject[0] = true;
					} else {
						responseObject[0] = false;
					}
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SHARED:
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final String dataObject = jsonObject.getJSONObject("data").toString();
					responseObject = new Object[1];
					final SongData song = gson.fromJson(dataObject, SongData.class);
					if (song != null) {
						responseObject[0] = true;
					} else {
						responseObject[0] = false;
					}
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_GET_INVEST_LIMIT:
			case AppWebServiceRequester.REQUEST_POST_INVEST:
				// Both invest ids unwrap "data": POST_INVEST yields an Investment and
				// GET_INVEST_LIMIT yields an InvestmentLimit.
				try {
					final String dataObject = new JSONObject(response).getJSONObject("data").toString();
					responseObject = new Object[1];
					responseObject[0] = gson.fromJson(dataObject, requestId == AppWebServiceRequester.REQUEST_POST_INVEST ? Investment.class : InvestmentLimit.class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_GET_ME_ITEMS:
			case AppWebServiceRequester.REQUEST_GET_STORE_ITEMS:
			case AppWebServiceRequester.REQUEST_GET_STORE_HIGHLIGHTS:
			case AppWebServiceRequester.REQUEST_GET_STORE_CATEGORIES:
			case AppWebServiceRequester.REQUEST_GET_STORE_COIN_PACKAGES:
				// The "data" list as an array of its model, which the callers cast to (StoreItem[], ...).
				try {
					final String dataArray = new JSONObject(response).getJSONArray("data").toString();
					// ME_ITEMS, STORE_ITEMS and STORE_HIGHLIGHTS all fall to StoreItem[]. The
					// array itself is the result, so an empty "data" list gives an empty array and
					// still counts as success.
					responseObject = gson.fromJson(dataArray, requestId == AppWebServiceRequester.REQUEST_GET_STORE_CATEGORIES ? StoreCategory[].class
							: requestId == AppWebServiceRequester.REQUEST_GET_STORE_COIN_PACKAGES ? CoinPackage[].class : StoreItem[].class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_GET_SONG_TOP_BELIEVERS:
			case AppWebServiceRequester.REQUEST_GET_SONG_TOP_LISTENERS:
			case AppWebServiceRequester.REQUEST_GET_SONG_TOP_RECOMMENDERS:
			case AppWebServiceRequester.REQUEST_GET_LEADERBOARD_USERS:
				// The "data" list as User[], which the leaderboards and the older player cast to.
				try {
					// An empty "data" list gives an empty User[], which is not null and so reaches
					// onSucess.
					responseObject = gson.fromJson(new JSONObject(response).getJSONArray("data").toString(), User[].class);
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;
			case AppWebServiceRequester.REQUEST_POST_STORE_BUY_ITEM:
			case AppWebServiceRequester.REQUEST_POST_ME_USE_ITEM:
			case AppWebServiceRequester.REQUEST_POST_STORE_BUY_COINS:
				// A Boolean[] (the item bought or used, the coin pack credited), which the callers read as their first element.
				try {
					// getBoolean throws if "data" or its "done" member is missing. That gives
					// null, and the caller gets a parsing failure.
					responseObject = new Boolean[] { new JSONObject(response).getJSONObject("data").getBoolean("done") };
				} catch (final Exception e) {
					e.printStackTrace();
					responseObject = null;
				}
				break;

			default:
				break;
		}
		// Stays null for any id with no case here, and startRequest reports that as
		// CONNECTION_ERROR_PARSING.
		return responseObject;
	}

	/** The path after v1.2/playlist/{id} of a playlist request. */
	private static String playlistAction(final int requestId) {
		// The suffix is joined to the format string before formatting, so RENAME on playlist 6
		// gives v1.2/playlist/6/update. GET_PLAYLIST and any other id get "", which leaves the
		// bare playlist path.
		switch (requestId) {
			case AppWebServiceRequester.REQUEST_POST_PLAYLIST_REMOVE_SONG:
				return "/remove/song";
			case AppWebServiceRequester.REQUEST_POST_FOLLOW_PLAYLIST:
				return "/follow";
			case AppWebServiceRequester.REQUEST_POST_UNFOLLOW_PLAYLIST:
				return "/unfollow";
			case AppWebServiceRequester.REQUEST_POST_RENAME_PLAYLIST:
				return "/update";
			case AppWebServiceRequester.REQUEST_POST_REORDER_PLAYLIST:
				return "/reorder";
			default:
				return "";
		}
	}

	/**
	 * The older screens' listings, as their callers cast them: a page whole (Song, PlaylistData),
	 * a playlist from "data", the "data" array as SongGenre[], TopCountry[] or Social[] (each with
	 * its raw "activities", which the feed rows parse).
	 */
	private static Object[] parseListing(final int requestId, final JSONObject json, final Gson gson) throws JSONException {
		// The two discover listings map the whole body rather than its "data" member. Each result
		// is wrapped in a one-element array.
		switch (requestId) {
			case AppWebServiceRequester.REQUEST_GET_DISCOVER_SONGS:
				return new Object[] { gson.fromJson(json.toString(), Song.class) };
			case AppWebServiceRequester.REQUEST_GET_DISCOVER_PLAYLISTS:
				return new Object[] { gson.fromJson(json.toString(), PlaylistData.class) };
			case AppWebServiceRequester.REQUEST_GET_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_PLAYLIST_REMOVE_SONG:
			case AppWebServiceRequester.REQUEST_POST_FOLLOW_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_UNFOLLOW_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_RENAME_PLAYLIST:
			case AppWebServiceRequester.REQUEST_POST_REORDER_PLAYLIST:
				return new Object[] { gson.fromJson(json.getJSONObject("data").toString(), Playlist.class) };
			case AppWebServiceRequester.REQUEST_GET_GENRES:
				// Genres and countries return the Gson array directly as the Object[], with no
				// wrapper.
				return gson.fromJson(json.getJSONArray("data").toString(), SongGenre[].class);
			case AppWebServiceRequester.REQUEST_GET_TOP_COUNTRIES:
				return gson.fromJson(json.getJSONArray("data").toString(), TopCountry[].class);
			default:
				// Only REQUEST_GET_FEED reaches this branch, since it is the one remaining id that
				// parseRequestResponse sends here.
				final JSONArray data = json.getJSONArray("data");
				final Social[] socials = gson.fromJson(data.toString(), Social[].class);
				// Gson keeps the JSON order, so socials[i] pairs with data entry i. An entry
				// lacking "activities" throws a JSONException, which the caller turns into null.
				for (int i = 0; i < socials.length; i++) {
					socials[i].setActivities(data.getJSONObject(i).getJSONArray("activities"));
				}
				return socials;
		}
	}
}
