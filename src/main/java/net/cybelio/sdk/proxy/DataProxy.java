package net.cybelio.sdk.proxy;

import net.cybelio.sdk.response.BasicResponse;

public class DataProxy {
	/**
	 * Gets the answer of a request: a successful answer in onDataResponse, a failed one in
	 * onError (code null when the connection itself failed).
	 */
	public interface DataProxyListener {
		void onError(String message, String code);

		boolean onDataResponse(BasicResponse response);
	}
}
