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

	public void setValue(Object value) {
		RealtimeTree.write(path, value);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		RealtimeTree.listen(path, listener, sink(listener));
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		RealtimeTree.remove(listener);
	}

	private RealtimeTree.Sink sink(final ValueEventListener listener) {
		return new RealtimeTree.Sink() {
			@Override
			public void onValue(Object value) {
				listener.onDataChange(new DataSnapshot(value));
			}

			@Override
			public void onError(String message) {
				listener.onCancelled(new FirebaseError(message));
			}
		};
	}
}
