// Stand-in for the Parse SDK: no Parse server can be had here, so objects are stored in memory, by
// class name, for the life of this process.
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseObject {

	static final Map<String, List<ParseObject>> STORE = new HashMap<String, List<ParseObject>>();

	final String className;
	final Map<String, Object> values = new HashMap<String, Object>();

	public ParseObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		synchronized (STORE) {
			values.put(key, value);
		}
	}

	Object get(String key) {
		synchronized (STORE) {
			return values.get(key);
		}
	}

	public int getInt(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public long getLong(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public String getString(String key) {
		Object value = get(key);
		return value instanceof String ? (String) value : null;
	}

	/** Stores the object in its class, once: a stored object is updated in place by put. */
	public void saveInBackground() {
		// Adds to the in-memory store at once, unlike the Parse SDK, which saves to its server in
		// the background.
		synchronized (STORE) {
			List<ParseObject> stored = STORE.get(className);
			if (stored == null) {
				stored = new ArrayList<ParseObject>();
				STORE.put(className, stored);
			}
			if (!stored.contains(this)) {
				stored.add(this);
			}
		}
	}
}
