// Stand-in for the Parse SDK: queries over the in-memory backend of ParseObject.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {

	private final String className;
	private final Map<String, Object> equal = new HashMap<String, Object>();
	private final Map<String, Collection<?>> containedIn = new HashMap<String, Collection<?>>();

	private ParseQuery(String className) {
		this.className = className;
	}

	public static ParseQuery<ParseObject> getQuery(String className) {
		return new ParseQuery<ParseObject>(className);
	}

	public static ParseQuery<ParseUser> getUserQuery() {
		return new ParseQuery<ParseUser>(ParseUser.CLASS_NAME);
	}

	public ParseQuery<T> whereEqualTo(String key, Object value) {
		equal.put(key, value);
		return this;
	}

	public ParseQuery<T> whereContainedIn(String key, Collection<?> values) {
		containedIn.put(key, values);
		return this;
	}

	@SuppressWarnings("unchecked")
	public List<T> find() throws ParseException {
		List<T> found = new ArrayList<T>();
		synchronized (ParseObject.STORE) {
			List<ParseObject> stored = ParseObject.STORE.get(className);
			if (stored == null) {
				return found;
			}
			for (ParseObject object : stored) {
				if (matches(object)) {
					found.add((T) object);
				}
			}
		}
		return found;
	}

	private boolean matches(ParseObject object) {
		for (Map.Entry<String, Object> condition : equal.entrySet()) {
			Object value = object.values.get(condition.getKey());
			if (value == null || !value.equals(condition.getValue())) {
				return false;
			}
		}
		for (Map.Entry<String, Collection<?>> condition : containedIn.entrySet()) {
			if (!condition.getValue().contains(object.values.get(condition.getKey()))) {
				return false;
			}
		}
		return true;
	}

	public void findInBackground(final FindCallback<T> callback) {
		// Searches the in-memory store on a main-thread post, unlike the Parse SDK, which queries
		// its server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					callback.done(find(), null);
				} catch (ParseException e) {
					callback.done(null, e);
				}
			}
		});
	}
}
