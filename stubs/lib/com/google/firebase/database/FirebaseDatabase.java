package com.google.firebase.database;

/**
 * Stand-in for Firebase Database's FirebaseDatabase: the API stand-in's realtime tree. Not the library's
 * code.
 */
public class FirebaseDatabase {

	private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

	public static FirebaseDatabase getInstance() {
		return INSTANCE;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, "");
	}

	public DatabaseReference getReference(String path) {
		return new DatabaseReference(this, path);
	}
}
