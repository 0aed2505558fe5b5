/*
 * Builds a category tree. Each Category reads its own fields and, through list, turns its
 * child_categories array into further Category objects, recursing as deep as the JSON nests.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * type is "category" or "folder"; a folder holds child_categories.
 */
public class Category {
	public String id;
	public String name;
	public String type;
	public ArrayList<Category> child_categories;

	public Category(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		name = json.optString("name", "");
		type = json.optString("type", "category");
		JSONArray children = json.optJSONArray("child_categories");
		// child_categories stays null for entries without the array; an empty array gives an empty
		// list.
		if (children != null) {
			child_categories = list(children);
		}
	}

	static ArrayList<Category> list(JSONArray array) throws JSONException {
		ArrayList<Category> list = new ArrayList<Category>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new Category(array.getJSONObject(i)));
		}
		return list;
	}
}
