package com.firebase.client;

/**
 * Stand-in for the Firebase client's DataSnapshot: the value read at one location, as maps, lists, Long,
 * Double, Boolean and String. Not the library's code.
 */
public class DataSnapshot {

	private final Object value;

	public DataSnapshot(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
