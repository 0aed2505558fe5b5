/*
 * Parses one page of comments, each entry built as a Comment, with the total count and page
 * number; the helper also uses it for the answer to a reply.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends BasicResponse {
	public ArrayList<Comment> comments;
	public int total;
	public int page;

	public CommentList(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		// An absent "comments" array leaves an empty list.
		comments = new ArrayList<Comment>();
		JSONArray array = json.optJSONArray("comments");
		for (int i = 0; array != null && i < array.length(); i++) {
			comments.add(new Comment(array.getJSONObject(i)));
		}
		total = json.optInt("total");
		page = json.optInt("page");
	}
}
