/*
 * Parses one page of the album's top level, each entry an AlbumContainer that tells a folder from
 * a set, plus total and per_page.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetAndFolderList extends BasicResponse {
	public ArrayList<AlbumContainer> setfolders;
	public int total;
	public int per_page;

	public SetAndFolderList(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		// setfolders is empty rather than null when no "setfolders" array comes back.
		setfolders = new ArrayList<AlbumContainer>();
		JSONArray array = json.optJSONArray("setfolders");
		for (int i = 0; array != null && i < array.length(); i++) {
			setfolders.add(new AlbumContainer(array.getJSONObject(i)));
		}
		total = json.optInt("total");
		per_page = json.optInt("per_page");
	}
}
