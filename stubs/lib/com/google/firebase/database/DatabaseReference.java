package com.google.firebase.database;

import com.calmerix.stubs.RealtimeTree;

/**
 * Stand-in for Firebase Database's DatabaseReference: a location of the API stand-in's realtime tree, read
 * and written through RealtimeTree. Not the library's code.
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

	public DatabaseReference child(String pathString) {
		return new DatabaseReference(database, RealtimeTree.child(path, pathString));
	}

	public String getKey() {
		return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	public void setValue(Object value) {
		RealtimeTree.write(path, value);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		RealtimeTree.listen(path, listener, sink(listener));
		return listener;
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		RealtimeTree.readOnce(path, sink(listener));
	}

	public void removeEventListener(ValueEventListener listener) {
		RealtimeTree.remove(listener);
	}

	private RealtimeTree.Sink sink(final ValueEventListener listener) {
		return new RealtimeTree.Sink() {
			@Override
			public void onValue(Object value) {
				listener.onDataChange(new DataSnapshot(getKey(), value));
			}

			@Override
			public void onError(String message) {
				listener.onCancelled(new DatabaseError(message));
			}
		};
	}

	@Override
	public String toString() {
		return RealtimeTree.urlOf(path);
	}
}
