// Stand-in for the Facebook SDK: a user of the in-memory graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return (String) getProperty("id");
	}

	public String getName() {
		return (String) getProperty("name");
	}

	public String getBirthday() {
		return (String) getProperty("birthday");
	}
}
