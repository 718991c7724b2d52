// Stand-in for the Facebook SDK: an error of a login, a dialog or the friend picker.
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
