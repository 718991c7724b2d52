// Stand-in for the Parse SDK: this device's installation, stored in the in-memory backend.
package com.parse;

public class ParseInstallation extends ParseObject {

	private static ParseInstallation current;

	private ParseInstallation() {
		super("_Installation");
	}

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation();
		}
		return current;
	}
}
