/*
 * Parses one page of articles, each entry built as an Article from its JSON object, plus the total
 * count and the page number.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleList extends BasicResponse {
	public ArrayList<Article> articles;
	public int total;
	public int page;

	public ArticleList(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		// articles is an empty list rather than null when the answer has no "articles" array.
		articles = new ArrayList<Article>();
		JSONArray array = json.optJSONArray("articles");
		for (int i = 0; array != null && i < array.length(); i++) {
			articles.add(new Article(array.getJSONObject(i)));
		}
		total = json.optInt("total");
		page = json.optInt("page");
	}
}
