package net.cybelio.android.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.AccountInfo;
import net.cybelio.sdk.utils.CybelioApiResponseListener;
import net.cybelio.sdk.utils.OAuthLoginHelper;

/**
 * The launcher. With tokens kept from an earlier sign-in it opens the main page at once;
 * otherwise the platform's OAuth2 sign-in runs in a WebView, and once the tokens are got the
 * account's user id is stored and the main page opens.
 */
public class LoginActivity extends Activity {

    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CYBELIO.getOauthRefreshToken(this) != null) {
            openMainPage();
            return;
        }
        setContentView(R.layout.activity_login);
        errorView = (TextView) findViewById(R.id.login_error);
        OAuthLoginHelper.newAuth2LoginHelper(this, new OAuthLoginHelper.OAuth2LoginListener() {
            @Override
            public void onAccessTokenGot(String accessToken, String refreshToken, long expiredAt) {
                storeUserId();
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        }).loginByOauth2((WebView) findViewById(R.id.login_webview));
    }

    /**
     * The user id is the account's name, which the app uses as blogger name.
     */
    private void storeUserId() {
        CYBELIO.getApiHelper(this, new CybelioApiResponseListener() {
            @Override
            public void onGetAccountInfo(AccountInfo accountInfo) {
                try {
                    Helper.setUserId(LoginActivity.this,
                            new JSONObject(accountInfo.getRawData()).getJSONObject("account").getString("name"));
                    openMainPage();
                } catch (JSONException e) {
                    showError(e.getMessage());
                }
            }

            @Override
            public void onError(String message, String code) {
                Helper.log("error:" + message + "code :" + code);
                showError(message);
            }
        }).getAccountInfo(false, null, false, false, false);
    }

    private void showError(String message) {
        errorView.setText(getString(R.string.login_failed, message));
        errorView.setVisibility(View.VISIBLE);
    }

    private void openMainPage() {
        startActivity(new Intent(this, MainPageActivity.class));
        finish();
    }
}
