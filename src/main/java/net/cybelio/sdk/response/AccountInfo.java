/*
 * Reads the account's avatar and member_uniqid out of an "account" object, on top of the error
 * fields that BasicResponse reads.
 */
package net.cybelio.sdk.response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo extends BasicResponse {
	public enum Gender {
		M, F
	}

	public String avatar;
	public String memberUniqid;

	public AccountInfo(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		JSONObject account = json.optJSONObject("account");
		// Without an "account" object, both fields stay null.
		if (account != null) {
			avatar = account.optString("avatar", null);
			memberUniqid = account.optString("member_uniqid", null);
		}
	}
}
