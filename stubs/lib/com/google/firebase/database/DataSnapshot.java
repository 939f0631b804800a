package com.google.firebase.database;

import com.calmerix.stubs.RealtimeTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Database's DataSnapshot: the value read at one location, as maps, lists, Long,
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

	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<DataSnapshot>();
		for (Object child : RealtimeTree.children(value)) {
			children.add(new DataSnapshot(child));
		}
		return children;
	}
}
