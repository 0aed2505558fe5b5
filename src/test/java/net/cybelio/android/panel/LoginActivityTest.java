package net.cybelio.android.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.AccountInfo;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Job 1: sign-in through the WebView against the stand-in, the start with stored tokens, and the
 * refresh of an expired access token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void signingInStoresTokensAndOpensMainPage_nextStartGoesStraightThere() throws Exception {
        LoginActivity login = signIn();

        assertEquals(MainPageActivity.class.getName(), startedFrom(login).getComponent().getClassName());
        assertNotNull(Helper.getPrefString(login, "accessToken", null));
        assertNotNull(CYBELIO.getOauthRefreshToken(login));
        assertEquals(standIn.data.getJSONObject("account").getString("name"), Helper.getUserId(login));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainPageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusedSignInStaysOnSignInScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.login_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cybelio://oauth2callback?code=refused");

        View error = login.findViewById(R.id.login_error);
        for (int i = 0; i < 500 && error.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(CYBELIO.getOauthRefreshToken(login));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestSucceeds() throws Exception {
        final Activity context = signIn();
        startedFrom(context);
        String expired = CYBELIO.getOauthAccessToken(context);
        standIn.expireAccessTokens();

        final List<String> seen = new ArrayList<String>();
        final CybelioApiHelper[] api = new CybelioApiHelper[1];
        api[0] = CYBELIO.getApiHelper(context, new CybelioApiResponseListener() {
            @Override
            public void onError(String message, String code) {
                seen.add(message);
                Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(context), context, new Helper.RefreshCallback() {
                    @Override
                    public void onRefreshCallBack() {
                        api[0].getAccountInfo(false, null, false, false, false);
                    }
                });
            }

            @Override
            public void onGetAccountInfo(AccountInfo accountInfo) {
                seen.add("account");
            }
        });
        api[0].getAccountInfo(false, null, false, false, false);
        for (int i = 0; i < 500 && !seen.contains("account"); i++) {
            idle();
        }

        assertEquals(StandIn.INVALID_TOKEN, seen.get(0));
        assertEquals("account", seen.get(seen.size() - 1));
        assertNotEquals(expired, CYBELIO.getOauthAccessToken(context));
    }

    /**
     * Opens the sign-in screen and does the user's part in the browser: posts the account's login
     * to the form the WebView was sent to and hands the redirect with the code to the WebView.
     */
    private LoginActivity signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.login_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        JSONObject account = standIn.data.getJSONObject("account");

        HttpURLConnection c = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("login=" + account.getString("login") + "&password=" + account.getString("password")
                    + "&client_id=" + login.getString(R.string.consumer_key)
                    + "&redirect_uri=" + URLEncoder.encode("cybelio://oauth2callback", "UTF-8")).getBytes("UTF-8"));
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
        return login;
    }

    private static Intent startedFrom(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle();
        }
        throw new AssertionError("no activity started");
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
