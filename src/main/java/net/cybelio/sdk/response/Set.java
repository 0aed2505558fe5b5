/*
 * Holds one album set read from a list entry; a missing id leaves it null.
 */
package net.cybelio.sdk.response;

import org.json.JSONObject;

/**
 * An album set.
 */
public class Set {
	public String id;
	public String title;
	public String thumb;

	public Set(JSONObject json) {
		id = json.optString("id", null);
		title = json.optString("title", "");
		thumb = json.optString("thumb", "");
	}
}
