package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' AnswersEvent: an analytics event with custom attributes, which are not
 * kept. Not the library's code.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

	@SuppressWarnings("unchecked")
	public T putCustomAttribute(String key, String value) {
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T putCustomAttribute(String key, Number value) {
		return (T) this;
	}
}
