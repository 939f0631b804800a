package com.google.firebase.database;

/**
 * Stand-in for Firebase Database's ValueEventListener: receives a location's value on the main thread.
 * Not the library's code.
 */
public interface ValueEventListener {
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(DatabaseError error);
}
