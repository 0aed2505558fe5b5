package net.cybelio.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * OAuth2 sign-in and sign-out in a WebView. The WebView gets a WebViewClient that catches the
 * redirect to REDIRECT_URI: on sign-in the code in it is traded for tokens at /oauth2/token, which
 * are stored through CYBELIO before onAccessTokenGot; on sign-out it ends the logout.
 */
public class OAuthLoginHelper {
	private static final String REDIRECT_URI = "cybelio://oauth2callback";

	public interface OAuth2LoginListener {
		/** expiredAt is the Unix time (seconds) at which the access token runs out. */
		void onAccessTokenGot(String accessToken, String refreshToken, long expiredAt);

		void onError(String error);
	}

	private final Context context;
	private final OAuth2LoginListener listener;

	private OAuthLoginHelper(Context context, OAuth2LoginListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static OAuthLoginHelper newAuth2LoginHelper(Context context, OAuth2LoginListener listener) {
		return new OAuthLoginHelper(context, listener);
	}

	public static OAuthLoginHelper newAuth2LogoutHelper(OAuth2LoginListener listener) {
		return new OAuthLoginHelper(null, listener);
	}

	/** Shows the platform's sign-in page in the WebView. */
	public void loginByOauth2(WebView webView) {
		webView.setWebViewClient(new RedirectCatcher());
		webView.loadUrl(HttpConnectionTool.redirect(CYBELIO.API_HOST + "/oauth2/authorize?client_id="
				+ Uri.encode(context.getString(R.string.consumer_key)) + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
				+ "&response_type=code"));
	}

	/**
	 * Ends the platform session of the WebView; the redirect back calls onAccessTokenGot with no
	 * tokens.
	 */
	public void logoutByOauth2(WebView webView) {
		webView.setWebViewClient(new RedirectCatcher());
		webView.loadUrl(HttpConnectionTool.redirect(CYBELIO.API_HOST + "/oauth2/logout?redirect_uri="
				+ Uri.encode(REDIRECT_URI)));
	}

	private class RedirectCatcher extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(REDIRECT_URI)) {
				return false;
			}
			onRedirect(Uri.parse(url));
			return true;
		}
	}

	private void onRedirect(Uri uri) {
		String error = uri.getQueryParameter("error");
		String code = uri.getQueryParameter("code");
		if (error != null) {
			String description = uri.getQueryParameter("error_description");
			listener.onError(description != null ? description : error);
		} else if (context == null) {
			listener.onAccessTokenGot(null, null, 0);
		} else if (code == null) {
			listener.onError("no authorization code");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("grant_type", "authorization_code"));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
			CYBELIO.requestToken(context, params, new CYBELIO.TokenCallback() {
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
	}
}
