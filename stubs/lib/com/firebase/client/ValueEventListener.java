package com.firebase.client;

/**
 * Stand-in for the Firebase client's ValueEventListener: receives a location's value on the main thread.
 * Not the library's code.
 */
public interface ValueEventListener {
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(FirebaseError error);
}
