package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play services' app indexing Action: what the user is doing with a piece of content.
 * Not the library's code.
 */
public final class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	private Action() {
	}

	public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
		return new Action();
	}
}
