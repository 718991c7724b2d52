// Stand-in for the Facebook SDK: a session is open or closed.
package com.facebook;

public enum SessionState {
	/**
	 * Only two states here; the Facebook SDK's enum has more, such as OPENING.
	 */
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
