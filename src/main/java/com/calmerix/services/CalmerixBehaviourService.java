/*
 * Sends the player's song events (started, partial play, skipped, listened, shared) to the
 * behaviour endpoints through AppWebServiceRequester, and only logs the outcome. The first four go
 * through a static Handler. Each public method packs the request id in arg1, the Context in obj
 * and the song id in arg2 (or, for listened, in a Bundle), and handleMessage builds the request
 * when the message is dispatched. Shared is sent at once, on the calling thread, with the token it
 * is given. No result reaches the caller.
 */
package com.calmerix.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.tools.GAHelper;
import com.calmerix.util.TLog;

public class CalmerixBehaviourService {

	/**
	 * Handler() with no Looper argument binds to the Looper of the thread that first initialises
	 * this class. That thread must have a Looper, and every queued report then runs on it, in send
	 * order.
	 */
	private static Handler	mHandler	= new Handler() {

											@Override
											public void handleMessage(final Message msg) {
												// arg1 selects the report. An id not listed here
												// goes straight to super.handleMessage and starts no
												// request.
												if (msg.arg1 == AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SKIPPED) {
													// The Context travels in msg.obj and the song id in
													// arg2. The token is read from CalmerixApplication
													// at dispatch time, not when the message was sent.
													AppWebServiceRequester.startRequest(
															(Context) msg.obj,
															AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SKIPPED,
															2,
															new AppWebServiceCallback() {

																@Override
																public <T> void onSucess(
																		final Object response,
																		final Object tag) {
																	// response is the Object[] built by
																	// parseRequestResponse, so objects[0] is the Boolean
																	// telling whether "data" held a song.
																	final Object[] objects = (Object[]) response;
																	Log.d("Calmerix", "CalmerixBehaviourService songSkipped: " + objects[0].toString());
																}

																@Override
																public void onFailure(
																		final int failCode,
																		final String messageError,
																		final Object tag) {
																	Log.e("Calmerix Error", "CalmerixBehaviourService songSkipped onFailure: " + failCode);
																}

																@Override
																public void onProgress(
																		final float progress,
																		final Object tag) {
																}
															},
															null,
															new Pair<String, String>(
																	"access_token",
																	CalmerixApplication.getAccessToken()),
															new Pair<String, String>(
																	"song",
																	String.valueOf(msg.arg2)));
												} else if (msg.arg1 == AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_PARTIALPLAY) {
													// Built like the skipped report above, with only the
													// request id changed.
													AppWebServiceRequester.startRequest(
															(Context) msg.obj,
															AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_PARTIALPLAY,
															2,
															new AppWebServiceCallback() {

																@Override
																public <T> void onSucess(
																		final Object response,
																		final Object tag) {
																	final Object[] objects = (Object[]) response;
																	Log.d("Calmerix", "CalmerixBehaviourService songPartialPlay: " + objects[0].toString());
																}

																@Override
																public void onFailure(
																		final int failCode,
																		final String messageError,
																		final Object tag) {
																	Log.e("Calmerix Error", "CalmerixBehaviourService songPartialPlay onFailure: " + failCode);
																}

																@Override
																public void onProgress(
																		final float progress,
																		final Object tag) {
																}
															},
															null,
															new Pair<String, String>(
																	"access_token",
																	CalmerixApplication.getAccessToken()),
															new Pair<String, String>(
																	"song",
																	String.valueOf(msg.arg2)));
												} else if (msg.arg1 == AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_STARTED) {
													// Without credentials the started report is dropped,
													// and this return also skips super.handleMessage.
													if (CalmerixApplication.getCalmerixCredentials() == null) {
														return;
													}
													AppWebServiceRequester.startRequest(
															(Context) msg.obj,
															AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_STARTED,
															2,
															new AppWebServiceCallback() {

																@Override
																public <T> void onSucess(
																		final Object response,
																		final Object tag) {
																	final Object[] objects = (Object[]) response;
																	Log.d("Calmerix", "CalmerixBehaviourService SongStarted: " + objects[0].toString());
																}

																@Override
																public void onFailure(
																		final int failCode,
																		final String messageError,
																		final Object tag) {
																	Log.e("Calmerix Error", "CalmerixBehaviourService SongStarted onFailure: " + failCode);
																}

																@Override
																public void onProgress(
																		final float progress,
																		final Object tag) {
																}
															},
															null,
															new Pair<String, String>(
																	"access_token",
																	CalmerixApplication.getAccessToken()),
															new Pair<String, String>(
																	"song",
																	String.valueOf(msg.arg2)));
												} else if (msg.arg1 == AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_LISTENED) {
													// The listened report needs a playlist id string as
													// well as the song id, so songListened packs both
													// into the message's Bundle instead of using arg2.
													final Bundle data = msg.getData();
													TLog.d(this, "Playlist_id>" + data.getString("playlist_id") + "<");
													try {
														// Analytics needs obj to be a CalmerixMusicService;
														// for any other Context the cast fails, the
														// exception is swallowed and only the tracking is
														// skipped, while the report is still sent.
														GAHelper.trackEvent(
																(CalmerixApplication) ((CalmerixMusicService) msg.obj).getApplication(),
																"Listen");
													} catch (final Exception e) {
													}
													// The token is read from CalmerixApplication when the
													// message is handled; the access_token argument of
													// songListened is never used. A null or empty
													// playlist_id is dropped by startRequest.
													AppWebServiceRequester.startRequest(
															(Context) msg.obj,
															AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_LISTENED,
															2,
															new AppWebServiceCallback() {

																@Override
																public <T> void onSucess(
																		final Object response,
																		final Object tag) {
																	final Object[] objects = (Object[]) response;
																	Log.d("Calmerix", "CalmerixBehaviourService songListened: " + objects[0].toString());
																}

																@Override
																public void onFailure(
																		final int failCode,
																		final String messageError,
																		final Object tag) {
																	Log.e("Calmerix Error", "CalmerixBehaviourService songListened onFailure: " + failCode);
																}

																@Override
																public void onProgress(
																		final float progress,
																		final Object tag) {
																}
															},
															null,
															new Pair<String, String>(
																	"access_token",
																	CalmerixApplication.getAccessToken()),
															new Pair<String, String>(
																	"playlist_id",
																	data.getString("playlist_id")),
															new Pair<String, String>(
																	"song",
																	String.valueOf(data.getInt("song_id"))));
												}
												super.handleMessage(msg);
											}
										};

	/**
	 * song must be non-null, because its id is read here on the caller's thread; the request
	 * itself waits for the Handler.
	 */
	public static void songStarted(final Context context, final String access_token, final SongData song) {
		final Message message = new Message();
		message.arg1 = AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_STARTED;
		message.arg2 = song.getId();
		message.obj = context;
		// sendMessage only queues the report. The request starts when the Handler's thread reaches
		// the message.
		CalmerixBehaviourService.mHandler.sendMessage(message);
	}

	/**
	 * Unlike the other queued reports, both ids go into a Bundle. A null playlist id is stored as
	 * null and later left out of the request.
	 */
	public static void songListened(final Context context, final String access_token, final SongData song) {
		final Bundle b = new Bundle();
		b.putInt("song_id", song.getId());
		b.putString("playlist_id", song.getPlaylistId());
		final Message message = new Message();
		message.arg1 = AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_LISTENED;
		message.obj = context;
		message.setData(b);
		CalmerixBehaviourService.mHandler.sendMessage(message);
	}

	/**
	 * Same layout as songStarted; only arg1 differs, and no credentials check applies at dispatch.
	 */
	public static void songSkipped(final Context context, final String access_token, final SongData song) {
		final Message message = new Message();
		message.arg1 = AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SKIPPED;
		message.arg2 = song.getId();
		message.obj = context;
		CalmerixBehaviourService.mHandler.sendMessage(message);
	}

	/**
	 * Same message layout as songSkipped, with a log of the song id first.
	 */
	public static void songPartialPlay(final Context context, final String access_token, final SongData song) {
		Log.d("Calmerix", "CalmerixBehaviourService songPartialPlay song: " + String.valueOf(song.getId()));
		final Message message = new Message();
		message.arg1 = AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_PARTIALPLAY;
		message.arg2 = song.getId();
		message.obj = context;
		CalmerixBehaviourService.mHandler.sendMessage(message);
	}

	/**
	 * Bypasses the Handler, so the request starts immediately on the calling thread. It sends the
	 * access_token passed in, which is left out of the parameters if it is null or empty.
	 */
	public static void songShared(final Context context, final String access_token, final SongData song) {
		AppWebServiceRequester.startRequest(
				context,
				AppWebServiceRequester.REQUEST_POST_BEHAVIOUR_SONG_SHARED,
				2,
				new AppWebServiceCallback() {

					@Override
					public <T> void onSucess(
							final Object response,
							final Object tag) {
						// objects[0] is the Boolean from parseRequestResponse's behaviour case.
						final Object[] objects = (Object[]) response;
						Log.d("Calmerix", "CalmerixBehaviourService songShared: " + objects[0].toString());
					}

					@Override
					public void onFailure(
							final int failCode,
							final String messageError,
							final Object tag) {
						Log.e("Calmerix Error", "CalmerixBehaviourService songShared onFailure: " + failCode);
					}

					@Override
					public void onProgress(
							final float progress,
							final Object tag) {
					}
				},
				null,
				new Pair<String, String>(
						"access_token",
						access_token),
				new Pair<String, String>(
						"song",
						String.valueOf(song.getId())));

	}
}
