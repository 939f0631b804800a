package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' CustomEvent: a named analytics event. Not the library's code.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

	public CustomEvent(String name) {
	}
}
