package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Crashlytics Answers' AnswersEvent: an analytics event with custom attributes. Not the
 * library's code.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

	final Map<String, Object> attributes = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public T putCustomAttribute(String key, String value) {
		attributes.put(key, value);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T putCustomAttribute(String key, Number value) {
		attributes.put(key, value);
		return (T) this;
	}
}
