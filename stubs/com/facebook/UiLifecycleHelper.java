// Stand-in for the Facebook SDK: passes every change of the session to the callbacks of the live
// helpers.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper {

	static final List<UiLifecycleHelper> LIVE = new ArrayList<UiLifecycleHelper>();

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	static void tell(Session session, SessionState state, Exception exception) {
		for (UiLifecycleHelper helper : new ArrayList<UiLifecycleHelper>(LIVE)) {
			if (helper.callback != null) {
				helper.callback.call(session, state, exception);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		LIVE.add(this);
	}

	/** A session that is already open, as on a cold start with a saved login, is told as opened. */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened() && callback != null) {
			callback.call(session, session.getState(), null);
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
		LIVE.remove(this);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Empty here; in the Facebook SDK it passes the login result to the active session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
