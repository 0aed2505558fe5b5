/*
 * Parses the blog's own categories and folders from "categories" through Category.list, which
 * gives an empty list when the array is missing.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList extends BasicResponse {
	public ArrayList<Category> categories;

	public CategoryList(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		categories = Category.list(json.optJSONArray("categories"));
	}
}
