package net.cybelio.sdk.response;

import org.json.JSONException;

/**
 * Read by the screens through getRawData().
 */
public class CellphoneVerification extends BasicResponse {
	public CellphoneVerification(String response) throws JSONException {
		super(response);
	}
}
