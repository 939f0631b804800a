package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' InviteEvent: an analytics event for sent invites. Not the library's
 * code.
 */
public class InviteEvent extends AnswersEvent<InviteEvent> {

	public InviteEvent putMethod(String method) {
		return this;
	}
}
