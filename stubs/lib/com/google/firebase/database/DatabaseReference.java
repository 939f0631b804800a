package com.google.firebase.database;

import com.calmerix.stubs.RealtimeTree;

/**
 * Stand-in for Firebase Database's DatabaseReference: a location of the API stand-in's realtime tree, read
 * through RealtimeTree. Not the library's code.
 */
public class DatabaseReference {

	private final FirebaseDatabase database;
	private final String path;

	DatabaseReference(FirebaseDatabase database, String path) {
		this.database = database;
		this.path = RealtimeTree.pathOf(path);
	}

	public FirebaseDatabase getDatabase() {
		return database;
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		RealtimeTree.listen(path, listener, sink(listener));
		return listener;
	}

	private RealtimeTree.Sink sink(final ValueEventListener listener) {
		return new RealtimeTree.Sink() {
			@Override
			public void onValue(Object value) {
				listener.onDataChange(new DataSnapshot(value));
			}

			@Override
			public void onError(String message) {
				// The failure message is dropped here, unlike the library's DatabaseError, which
				// carries its message and code.
				listener.onCancelled(new DatabaseError());
			}
		};
	}

	@Override
	public String toString() {
		return RealtimeTree.urlOf(path);
	}
}
