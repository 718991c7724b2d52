// Stand-in for the Facebook SDK: what the in-memory graph (FacebookGraph) answered to a request.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final JSONObject json;
	private final FacebookRequestError error;

	Response(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	JSONObject getJson() {
		return json;
	}

	public GraphObject getGraphObject() {
		return json == null ? null : new GraphObject(json);
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "Response{" + (error != null ? error : json) + "}";
	}
}
