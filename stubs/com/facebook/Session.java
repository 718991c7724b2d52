// Stand-in for the Facebook SDK: the login of this device's user (FacebookGraph) in this process.
// No Facebook server is reached.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;
	static Session activeSession;

	private SessionState state = SessionState.CLOSED;
	private List<String> permissions = new ArrayList<String>();
	private String accessToken;
	private Date expirationDate;
	String userId;

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Opens a new active session for the device's user; without one, it ends closed. */
	public static void openActiveSession(List<String> readPermissions) {
		// Opens at once with a random token and no login screen, unlike the Facebook SDK, which
		// authorizes the user with Facebook.
		Session session = new Session();
		activeSession = session;
		String deviceUserId = FacebookGraph.deviceUserId;
		if (deviceUserId == null) {
			session.setState(SessionState.CLOSED, new FacebookException("Nessun utente Facebook su questo dispositivo"));
			return;
		}
		session.userId = deviceUserId;
		session.permissions = new ArrayList<String>(readPermissions);
		session.accessToken = UUID.randomUUID().toString();
		session.expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFE);
		session.setState(SessionState.OPENED, null);
	}

	public void close() {
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		UiLifecycleHelper.tell(this, newState, exception);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	@Override
	public String toString() {
		return "Session{state:" + state + ", user:" + userId + ", permissions:" + permissions + "}";
	}
}
