package com.google.android.gms.appinvite;

import android.content.Intent;

/**
 * Stand-in for Google Play services' AppInviteReferral: copies an install referrer broadcast's data and
 * extras (the Play Store's "referrer") onto the app's own intent. Not the library's code.
 */
public final class AppInviteReferral {

	private AppInviteReferral() {
	}

	public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent appIntent) {
		if (referrerIntent.getData() != null && appIntent.getData() == null) {
			appIntent.setData(referrerIntent.getData());
		}
		if (referrerIntent.getExtras() != null) {
			appIntent.putExtras(referrerIntent.getExtras());
		}
		return appIntent;
	}
}
