package net.cybelio.sdk.response;

import org.json.JSONException;

/**
 * Read by the screens through getRawData().
 */
public class MIB extends BasicResponse {
	public MIB(String response) throws JSONException {
		super(response);
	}
}
