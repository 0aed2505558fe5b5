/*
 * Reads one blog comment, including the article it belongs to as an Article built from the nested
 * object.
 */
package net.cybelio.sdk.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * read_at 0 means unread; reply is the reply text, null when none was written.
 */
public class Comment {
	public String id;
	public Article article;
	public String author;
	public String link;
	public String avatar;
	public String body;
	public String reply;
	public boolean is_open;
	public boolean is_spam;
	public long read_at;
	public long created_at;

	public Comment(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		JSONObject a = json.optJSONObject("article");
		// article is null when the comment carries no "article" object.
		article = a == null ? null : new Article(a);
		author = json.optString("author", "");
		link = json.optString("link", "");
		avatar = json.optString("avatar", "");
		body = json.optString("body", "");
		// isNull is true both for a missing key and for JSON null, so either gives a null reply;
		// any other value is read with getString.
		reply = json.isNull("reply") ? null : json.getString("reply");
		is_open = json.optBoolean("is_open");
		is_spam = json.optBoolean("is_spam");
		read_at = json.optLong("read_at");
		created_at = json.optLong("created_at");
	}
}
