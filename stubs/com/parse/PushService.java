// Stand-in for the Parse SDK: keeps the activity that a push would open; no push reaches this host.
package com.parse;

import android.app.Activity;
import android.content.Context;

public final class PushService {

	static Class<? extends Activity> defaultPushCallback;

	private PushService() {
	}

	/**
	 * Ignores context, unlike Parse, which uses it.
	 */
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
