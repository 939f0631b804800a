package com.google.firebase.database;

/**
 * Stand-in for Firebase Database's DatabaseError: why a read failed. Not the library's code.
 */
public class DatabaseError {

	private final String message;

	public DatabaseError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "DatabaseError: " + message;
	}
}
