package net.cybelio.sdk.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform answer: "error" is 0 on success; on failure "message" and "code" tell why. Subclasses
 * read their fields in parseJSON, which runs inside this constructor, so their fields carry no
 * initializers (those would run afterwards and wipe the parsed values).
 */
public class BasicResponse {
	public int error;
	public String message;
	public String code;

	private String rawData;

	public String getRawData() {
		return rawData;
	}

	public BasicResponse(String response) throws JSONException {
		// An empty answer leaves rawData null and error 0.
		if (TextUtils.isEmpty(response)) {
			return;
		}
		this.rawData = response;
		parseJSON(new JSONObject(response));
	}

	public BasicResponse(JSONObject json) throws JSONException {
		parseJSON(json);
	}

	protected void parseJSON(JSONObject json) throws JSONException {
		if (json.has("message")) {
			message = json.getString("message");
		}
		if (json.has("code")) {
			code = json.getString("code");
		}
		if (json.has("error")) {
			// OAuth answers carry a word here ("invalid_grant"); that counts as error -1.
			try {
				error = Integer.parseInt(json.getString("error"));
			} catch (NumberFormatException e) {
				error = -1;
			}
		}
	}
}
