package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers: analytics that record nothing. Not the library's code.
 */
public class Answers {

	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logCustom(CustomEvent event) {
		// No analytics are sent.
	}

	public void logInvite(InviteEvent event) {
		// No analytics are sent.
	}
}
