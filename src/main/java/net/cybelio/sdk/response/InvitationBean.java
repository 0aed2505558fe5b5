package net.cybelio.sdk.response;

import org.json.JSONException;

/**
 * Read by the screens through getRawData().
 */
public class InvitationBean extends BasicResponse {
	public InvitationBean(String response) throws JSONException {
		super(response);
	}
}
