// Stand-in for the Parse SDK: the error a query or login of the in-memory backend reports.
package com.parse;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes no error code, unlike the Parse SDK's constructor.
	 */
	public ParseException(String message) {
		super(message);
	}
}
