package com.firebase.client;

import com.calmerix.stubs.RealtimeTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase client's DataSnapshot: the value read at one location, as maps, lists, Long,
 * Double, Boolean and String. Not the library's code.
 */
public class DataSnapshot {

	private final String key;
	private final Object value;

	public DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public <T> T getValue(Class<T> type) {
		return RealtimeTree.convert(value, type);
	}

	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<DataSnapshot>();
		for (Map.Entry<String, Object> child : RealtimeTree.children(value)) {
			children.add(new DataSnapshot(child.getKey(), child.getValue()));
		}
		return children;
	}
}
