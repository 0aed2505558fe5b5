/*
 * Parses one page of album photos, each entry an Element read from the object itself, plus total
 * and per_page for paging.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementList extends BasicResponse {
	public ArrayList<Element> elements;
	public int total;
	public int per_page;

	public ElementList(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		// elements is empty rather than null when the answer lacks an "elements" array.
		elements = new ArrayList<Element>();
		JSONArray array = json.optJSONArray("elements");
		for (int i = 0; array != null && i < array.length(); i++) {
			elements.add(new Element(array.getJSONObject(i)));
		}
		total = json.optInt("total");
		per_page = json.optInt("per_page");
	}
}
