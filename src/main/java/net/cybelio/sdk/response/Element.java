package net.cybelio.sdk.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album photo. original is the full-size image.
 */
public class Element extends BasicResponse {
	public String id;
	public String title;
	public String thumb;
	public String original;

	/** An answer of getElement or uploadElement: the photo sits under "element". */
	public Element(String response) throws JSONException {
		super(response);
	}

	public Element(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		JSONObject e = json.has("element") ? json.getJSONObject("element") : json;
		id = e.optString("id", null);
		title = e.optString("title", "");
		thumb = e.optString("thumb", "");
		original = e.optString("original", "");
	}
}
