/*
 * Reads whether an ad position is enabled and whether its ad box is fixed, from the "position"
 * object.
 */
package net.cybelio.sdk.response;

import org.json.JSONException;
import org.json.JSONObject;

public class Position extends BasicResponse {
	public boolean enabled;
	public boolean fixed_ad_box;

	public Position(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		JSONObject position = json.optJSONObject("position");
		// Both flags stay false when "position" is missing.
		if (position != null) {
			enabled = position.optBoolean("enabled");
			fixed_ad_box = position.optBoolean("fixed_ad_box");
		}
	}
}
