// Stand-in for the Parse SDK: links users of the in-memory backend to Facebook ids.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;

public final class ParseFacebookUtils {

	static String facebookApplicationId;

	private ParseFacebookUtils() {
	}

	public static void initialize(String facebookApplicationId) {
		ParseFacebookUtils.facebookApplicationId = facebookApplicationId;
	}

	public static boolean isLinked(ParseUser user) {
		return user.getString("fbId") != null;
	}

	/** Finds the user with this Facebook id, or creates one, and makes it the current user. */
	public static void logIn(final String facebookId, final String accessToken, final Date expirationDate,
			final LogInCallback callback) {
		// Runs on a main-thread post against the in-memory users; the Parse SDK logs in through
		// its server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ParseUser user;
				try {
					List<ParseUser> found = ParseQuery.getUserQuery().whereEqualTo("fbId", facebookId).find();
					if (found.isEmpty()) {
						user = new ParseUser();
						user.isNew = true;
						user.put("fbId", facebookId);
						user.saveInBackground();
					} else {
						user = found.get(0);
						user.isNew = false;
					}
				} catch (ParseException e) {
					callback.done(null, e);
					return;
				}
				user.put("accessToken", accessToken);
				user.put("expirationDate", expirationDate);
				ParseUser.currentUser = user;
				callback.done(user, null);
			}
		});
	}
}
