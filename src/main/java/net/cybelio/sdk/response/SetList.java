/*
 * Parses one page of album sets, each entry a Set, with total and per_page.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetList extends BasicResponse {
	public ArrayList<Set> sets;
	public int total;
	public int per_page;

	public SetList(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		// sets is an empty list when the "sets" array is absent; optInt reads a missing total or
		// per_page as 0.
		sets = new ArrayList<Set>();
		JSONArray array = json.optJSONArray("sets");
		for (int i = 0; array != null && i < array.length(); i++) {
			sets.add(new Set(array.getJSONObject(i)));
		}
		total = json.optInt("total");
		per_page = json.optInt("per_page");
	}
}
