package net.cybelio.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelio.sdk.proxy.DataProxy;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;
import net.cybelio.sdk.utils.HttpConnectionTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the platform SDK. The OAuth2 tokens live in the default SharedPreferences as
 * "accessToken" and "refreshToken" (the app reads "accessToken" by that name).
 */
public class CYBELIO {
	public static final String API_HOST = "https://emma.cybelio.cc";
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	private static final String PREF_REFRESH_TOKEN = "refreshToken";

	public interface OnAccessTokenGotListener {
		/** The older form; refreshToken answers through the three-argument one. */
		void onAccessTokenGot(String accessToken, String refreshToken);

		/** expiredAt is the Unix time (seconds) at which the access token runs out. */
		void onAccessTokenGot(String accessToken, String refreshToken, long expiredAt);

		void onError(String errorMessage);
	}

	public static CybelioApiHelper getApiHelper(Context context, CybelioApiResponseListener listener) {
		return new CybelioApiHelper(context, listener);
	}

	public static CybelioApiHelper getApiHelper(Context context, DataProxy.DataProxyListener listener) {
		return new CybelioApiHelper(context, listener);
	}

	/** Null for both clears the stored tokens. */
	public static void setOauthAccessTokenAndSecret(Context context, String accessToken, String refreshToken) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_ACCESS_TOKEN, accessToken)
				.putString(PREF_REFRESH_TOKEN, refreshToken)
				.commit();
	}

	public static String getOauthAccessToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ACCESS_TOKEN, null);
	}

	public static String getOauthRefreshToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_REFRESH_TOKEN, null);
	}

	/**
	 * Trades the refresh token for new tokens at /oauth2/token, stores them and reports them
	 * through the three-argument onAccessTokenGot; a refused refresh or a failed connection goes
	 * to onError.
	 */
	public static void refreshToken(String refreshToken, final Context context, final OnAccessTokenGotListener listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("grant_type", "refresh_token"));
		params.add(new BasicNameValuePair("refresh_token", refreshToken));
		requestToken(context, params, new TokenCallback() {
			@Override
			public void onToken(String accessToken, String refreshToken, long expiredAt) {
				listener.onAccessTokenGot(accessToken, refreshToken, expiredAt);
			}

			@Override
			public void onError(String message) {
				listener.onError(message);
			}
		});
	}

	/** Outcome of a POST to /oauth2/token. */
	public interface TokenCallback {
		void onToken(String accessToken, String refreshToken, long expiredAt);

		void onError(String message);
	}

	/**
	 * Posts the grant, with the app's client id and secret, to /oauth2/token; an answer with an
	 * access_token is stored before the callback hears of it.
	 */
	public static void requestToken(final Context context, List<NameValuePair> params, final TokenCallback callback) {
		params.add(new BasicNameValuePair("client_id", context.getString(R.string.consumer_key)));
		params.add(new BasicNameValuePair("client_secret", context.getString(R.string.consumer_secret)));
		HttpConnectionTool.performRequestAsync("POST", API_HOST + "/oauth2/token", params, null,
				new HttpConnectionTool.Callback() {
					@Override
					public void onResult(String body, IOException error) {
						if (error != null) {
							callback.onError("網路連線失敗");
							return;
						}
						try {
							JSONObject json = new JSONObject(body);
							if (!json.has("access_token")) {
								callback.onError(json.optString("error_description", json.optString("error", body)));
								return;
							}
							String access = json.getString("access_token");
							String refresh = json.optString("refresh_token", null);
							setOauthAccessTokenAndSecret(context, access, refresh);
							callback.onToken(access, refresh, System.currentTimeMillis() / 1000 + json.optLong("expires_in"));
						} catch (JSONException e) {
							callback.onError(body);
						}
					}
				});
	}
}
