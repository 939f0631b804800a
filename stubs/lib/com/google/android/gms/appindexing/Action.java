package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play services' app indexing Action: what the user is doing with a piece of content.
 * Not the library's code.
 */
public final class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	final String type;
	final String name;
	final Uri webUrl;
	final Uri appUri;

	private Action(String type, String name, Uri webUrl, Uri appUri) {
		this.type = type;
		this.name = name;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
		return new Action(type, name, webUrl, appUri);
	}
}
