// Stand-in for the Parse SDK: a user of the in-memory backend, found by its Facebook id.
package com.parse;

public class ParseUser extends ParseObject {

	static final String CLASS_NAME = "_User";
	static ParseUser currentUser;

	boolean isNew;

	ParseUser() {
		super(CLASS_NAME);
	}

	/**
	 * Unlike Parse, never reloads a saved user.
	 */
	public static ParseUser getCurrentUser() {
		return currentUser;
	}

	public boolean isNew() {
		return isNew;
	}
}
