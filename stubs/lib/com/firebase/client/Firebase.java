package com.firebase.client;

import com.calmerix.stubs.RealtimeTree;

/**
 * Stand-in for the Firebase client's Firebase reference: a location of the API stand-in's realtime tree
 * (the URL's path; its host is not used), read and written through RealtimeTree. Not the library's code.
 */
public class Firebase {

	private final String path;

	public Firebase(String url) {
		this.path = RealtimeTree.pathOf(url);
	}

	public Firebase child(String pathString) {
		return new Firebase(RealtimeTree.child(path, pathString));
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
				listener.onCancelled(new FirebaseError(message));
			}
		};
	}

	@Override
	public String toString() {
		return RealtimeTree.urlOf(path);
	}
}
