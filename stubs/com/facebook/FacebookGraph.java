// Stand-in for Facebook's servers: an in-memory graph of users, friendships and app requests for
// this process. Only a test or the README's start example fills it, through setUp.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookGraph {

	private static final Map<String, JSONObject> USERS = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, Set<String>> FRIENDS = new LinkedHashMap<String, Set<String>>();
	private static final List<JSONObject> REQUESTS = new ArrayList<JSONObject>();
	private static int lastId;
	static String deviceUserId;

	private FacebookGraph() {
	}

	/** Starts from an empty graph, with no session and no live helper: ids count from 1 again. */
	public static FacebookGraph setUp() {
		USERS.clear();
		FRIENDS.clear();
		REQUESTS.clear();
		lastId = 0;
		deviceUserId = null;
		Session.activeSession = null;
		UiLifecycleHelper.LIVE.clear();
		return new FacebookGraph();
	}

	public FacebookGraph user(String id, String name, boolean installed) {
		try {
			USERS.put(id, new JSONObject().put("id", id).put("name", name).put("installed", installed));
			FRIENDS.put(id, new HashSet<String>());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public FacebookGraph friends(String id, String otherId) {
		FRIENDS.get(id).add(otherId);
		FRIENDS.get(otherId).add(id);
		return this;
	}

	/** The person using this device; a later call is the same app on another person's device. */
	public FacebookGraph deviceUser(String id) {
		deviceUserId = id;
		return this;
	}

	/** The user's id and name, with the installed field only when asked for. */
	static JSONObject describe(String id, boolean withInstalled) {
		JSONObject user = new JSONObject();
		try {
			user.put("id", id);
			JSONObject stored = USERS.get(id);
			if (stored != null) {
				user.put("name", stored.getString("name"));
				if (withInstalled) {
					user.put("installed", stored.getBoolean("installed"));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return user;
	}

	/** The friends of the session's user, for the friend picker. */
	public static List<JSONObject> friendsOf(Session session, boolean withInstalled) {
		return friendsOf(session.userId, withInstalled);
	}

	static List<JSONObject> friendsOf(String id, boolean withInstalled) {
		List<JSONObject> friends = new ArrayList<JSONObject>();
		Set<String> ids = FRIENDS.get(id);
		if (ids != null) {
			for (String userId : USERS.keySet()) {
				if (ids.contains(userId)) {
					friends.add(describe(userId, withInstalled));
				}
			}
		}
		return friends;
	}

	/** What the graph answers to a request of this user, or null for a path it doesn't know. */
	static synchronized JSONObject answer(String userId, String path, HttpMethod method) throws JSONException {
		String node = path.startsWith("/") ? path.substring(1) : path;
		if (node.equals("me")) {
			return describe(userId, false);
		}
		JSONArray data = new JSONArray();
		if (node.equals("me/friends") || node.equals("me/invitable_friends")) {
			for (JSONObject friend : friendsOf(userId, true)) {
				boolean installed = (Boolean) friend.remove("installed");
				if (node.equals("me/friends") || !installed) {
					data.put(friend);
				}
			}
		} else if (node.equals("me/apprequests")) {
			for (JSONObject request : REQUESTS) {
				if (request.getJSONObject("to").getString("id").equals(userId)) {
					data.put(request);
				}
			}
		} else {
			for (Iterator<JSONObject> it = REQUESTS.iterator(); it.hasNext();) {
				JSONObject request = it.next();
				if (request.getString("id").equals(node)) {
					if (method == HttpMethod.DELETE) {
						it.remove();
						return new JSONObject().put("success", true);
					}
					return request;
				}
			}
			return null;
		}
		return new JSONObject().put("data", data);
	}

	/**
	 * Stores one app request per recipient: the "to" ids when given, else the friends that
	 * "filters" keeps, at most "maxRecipients". Gives the dialog's values.
	 */
	public static synchronized Bundle sendRequests(Session session, Bundle params) throws JSONException {
		String fromId = session.userId;
		List<String> recipients = new ArrayList<String>();
		String to = params.getString("to");
		if (to != null) {
			for (String id : to.split(",")) {
				recipients.add(id.trim());
			}
		} else {
			String filters = params.getString("filters");
			String max = params.getString("maxRecipients");
			int maxRecipients = max == null ? Integer.MAX_VALUE : Integer.parseInt(max);
			for (JSONObject friend : friendsOf(fromId, true)) {
				boolean installed = friend.getBoolean("installed");
				if (recipients.size() < maxRecipients && ("app_users".equals(filters) ? installed
						: !"app_non_users".equals(filters) || !installed)) {
					recipients.add(friend.getString("id"));
				}
			}
		}
		Bundle values = new Bundle();
		for (int i = 0; i < recipients.size(); i++) {
			String id = String.valueOf(++lastId);
			REQUESTS.add(new JSONObject().put("id", id).put("from", describe(fromId, false))
					.put("to", describe(recipients.get(i), false)).put("message", params.getString("message"))
					.put("data", params.getString("data")));
			if (i == 0) {
				values.putString("request", id);
			}
			values.putString("to[" + i + "]", recipients.get(i));
		}
		return values;
	}

	public static synchronized String newPostId(Session session) {
		return session.userId + "_" + (++lastId);
	}
}
