package com.firebase.client;

/**
 * Stand-in for the Firebase client's FirebaseError: why a read failed. Not the library's code.
 */
public class FirebaseError {

	private final String message;

	public FirebaseError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
