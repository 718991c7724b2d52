// Stand-in for the Parse SDK: the answer of ParseFacebookUtils.logIn.
package com.parse;

public interface LogInCallback {
	void done(ParseUser user, ParseException e);
}
