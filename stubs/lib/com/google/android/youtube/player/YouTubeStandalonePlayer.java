package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: an intent that views the video on
 * youtube.com, starting at the given time. Not the library's code.
 */
public final class YouTubeStandalonePlayer {

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
			boolean autoplay, boolean lightboxMode) {
		Uri.Builder uri = Uri.parse("https://www.youtube.com/watch").buildUpon().appendQueryParameter("v", videoId);
		if (timeMillis > 0) {
			uri.appendQueryParameter("t", (timeMillis / 1000) + "s");
		}
		return new Intent(Intent.ACTION_VIEW, uri.build());
	}
}
