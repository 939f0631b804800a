package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google Play services' AppInviteInvitation: the invite is an ordinary send intent carrying
 * the message and the deep link; the ids of the invitations sent come back in the result intent. Not the
 * library's code.
 */
public final class AppInviteInvitation {

	/** Extra of the result intent: the ids of the invitations sent (String[]). */
	public static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

	private AppInviteInvitation() {
	}

	public static String[] getInvitationIds(int resultCode, Intent result) {
		String[] ids = resultCode == Activity.RESULT_OK && result != null ? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
		return ids != null ? ids : new String[0];
	}

	public static final class IntentBuilder {
		private final String title;
		private String message;
		private Uri deepLink;

		public IntentBuilder(CharSequence title) {
			this.title = String.valueOf(title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			this.message = message == null ? null : message.toString();
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			this.deepLink = deepLink;
			return this;
		}

		public Intent build() {
			String text = message == null ? "" : message;
			if (deepLink != null) {
				text = text.isEmpty() ? deepLink.toString() : text + " " + deepLink;
			}
			return new Intent(Intent.ACTION_SEND)
					.setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, title)
					.putExtra(Intent.EXTRA_TEXT, text);
		}
	}
}
