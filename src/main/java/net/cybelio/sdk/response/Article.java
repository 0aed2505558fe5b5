/*
 * Holds one blog article, filled either from a whole getArticle answer or from one entry of a
 * list. parseJSON handles both by reading from "article" when that key exists and from the object
 * itself otherwise.
 */
package net.cybelio.sdk.response;

import org.json.JSONException;
import org.json.JSONObject;

public class Article extends BasicResponse {
	public static class Info {
		public int hit;
	}

	public String id;
	public String title;
	public String body;
	public String status;
	public String public_at;
	public String thumb;
	public String cover;
	public String link;
	public String category_id;
	public String site_category_id;
	public String sub_site_category_id;
	public String tags_string;
	public String comment_perm;
	public Info info;

	/** An answer of getArticle: the article sits under "article". */
	public Article(String response) throws JSONException {
		super(response);
	}

	/** One article of a list. */
	public Article(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		// For a list entry, super.parseJSON has read error, message and code from the entry
		// itself.
		JSONObject a = json.has("article") ? json.getJSONObject("article") : json;
		id = a.optString("id", null);
		title = a.optString("title", "");
		body = a.optString("body", "");
		status = a.optString("status", "");
		public_at = a.optString("public_at", "0");
		thumb = a.optString("thumb", "");
		cover = a.optString("cover", "");
		link = a.optString("link", "");
		// Missing ids default to the string "0" rather than null, and comment_perm defaults to
		// "1"; public_at likewise reads "0" when absent.
		category_id = a.optString("category_id", "0");
		site_category_id = a.optString("site_category_id", "0");
		sub_site_category_id = a.optString("sub_site_category_id", "0");
		tags_string = a.optString("tags_string", "");
		comment_perm = a.optString("comment_perm", "1");
		JSONObject i = a.optJSONObject("info");
		// info stays null when the article has no "info" object.
		if (i != null) {
			info = new Info();
			info.hit = i.optInt("hit");
		}
	}
}
