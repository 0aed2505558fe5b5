package net.cybelio.android.panel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.cybelio.sdk.CYBELIO;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** What the Robolectric tests share: signing in on the stand-in, posting a form, waiting for async work. */
public class TestSupport {

    /** Signs the account in on the stand-in, as the sign-in screen would, and stores what it keeps. */
    public static void signIn(StandIn standIn, Context context) throws Exception {
        String api = standIn.base + "/" + StandIn.API + "/oauth2/", redirect = "&redirect_uri=cybelio://oauth2callback";
        JSONObject account = standIn.data.getJSONObject("account");
        String location = post(api + "authorize", "login=" + account.getString("login") + "&password=" + account.getString("password")
                + redirect).getHeaderField("Location");
        HttpURLConnection c = post(api + "token", "grant_type=authorization_code&code=" + location.split("code=")[1] + redirect);
        JSONObject token = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        CYBELIO.setOauthAccessTokenAndSecret(context, token.getString("access_token"), token.getString("refresh_token"));
        Helper.setUserId(context, token.getString("user_id"));
    }

    /** Posts a form and leaves a redirect unfollowed. */
    public static HttpURLConnection post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return c;
    }

    /** Runs the main looper, letting a few ms pass each round, until done; fails after 2000 rounds (over 20 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i == 2000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Pulls a list down as a finger would: the spinner shows and the screen's listener is told. */
    public static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }
}
