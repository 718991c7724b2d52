// Stand-in for the Parse SDK: no Parse server can be had here, so the backend is kept in memory
// for this process (see ParseObject); initialize keeps the keys it is given.
package com.parse;

import android.content.Context;

public final class Parse {

	static Context context;
	static String applicationId;
	static String clientKey;

	private Parse() {
	}

	/**
	 * Keeps the keys only; the Parse SDK connects to its server.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.context = context.getApplicationContext();
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
	}
}
