/*
 * Start harness (stand-in for the phone and its user): starts the stand-in server, runs the launcher activity under
 * Robolectric, signs in on the WebView's form the way a user and a real WebView would, opens the page that follows
 * and prints what each screen shows. Run by the README command (-Dtest=StartHarness); not part of the test run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StartHarness {
	static final String LAUNCHER = "net.cybelio.android.panel.LoginActivity";

	@Test
	public void start() throws Exception {
		StandIn s = StandIn.start();
		try {
			Activity login = Robolectric.buildActivity(Class.forName(LAUNCHER).asSubclass(Activity.class)).setup().get();
			Intent next = waitForStart(login, 2000);
			if (next == null) {
				print(login);
				WebView web = find(login.getWindow().getDecorView());
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (web == null && dialog != null)
					web = find(dialog.getWindow().getDecorView());
				if (web == null)
					throw new AssertionError("The sign-in page shows no WebView");
				signIn(s, web);
				next = waitForStart(login, 20000);
				if (next == null) {
					print(login);
					throw new AssertionError("Signing in opened no other page");
				}
			}
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			waitForStart(main, 3000);
			print(main);
		} finally {
			s.stop();
		}
	}

	/** Acts as the user and the WebView: fetches the form, posts the account's login, hands the code redirect to the WebViewClient. */
	private static void signIn(StandIn s, WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		if (url == null)
			throw new AssertionError("The sign-in WebView loaded no page");
		if (!url.startsWith(s.base))
			url = s.base + "/" + url.replaceFirst("^\\w+://([^/:]+)(:\\d+)?", "$1");
		String form = new String(fetch(url, null).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject account = s.data.getJSONObject("account");
		StringBuilder post = new StringBuilder("login=" + enc(account.getString("login")) + "&password=" + enc(account.getString("password")));
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(form);
		// Only &quot;, &lt; and &amp; are decoded in hidden field values, whereas a browser
		// decodes every HTML entity before it posts a form.
		while (hidden.find())
			post.append('&').append(hidden.group(1)).append('=').append(enc(hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&")));
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
		action.find();
		System.out.println("-- signing in as " + account.getString("login") + " on " + url);
		HttpURLConnection answer = fetch(new URL(new URL(url), action.group(1)).toString(), post.toString());
		String location = answer.getHeaderField("Location");
		if (location == null)
			throw new AssertionError("Sign-in refused: " + new String(answer.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		Uri uri = Uri.parse(location);
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() { return uri; }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return true; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
		// When the client does not override the redirect, only onPageStarted is called and nothing
		// is fetched, whereas a real WebView would go on to load the URL and later call
		// onPageFinished.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request))
			shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
	}

	private static HttpURLConnection fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// HttpURLConnection follows redirects by default. Turning that off here keeps the sign-in
		// answer's Location header readable in signIn instead of having its target fetched.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		c.getResponseCode();
		return c;
	}

	private static String enc(String v) throws Exception {
		return URLEncoder.encode(v, "UTF-8");
	}

	/** Idles the main looper (background work runs on real threads) until the activity starts another or time is up. */
	private static Intent waitForStart(Activity a, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				return next;
		}
		return null;
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		ActionBar bar = a.getActionBar();
		if (bar != null && bar.isShowing()) {
			System.out.println("title: " + bar.getTitle());
			for (int i = 0; i < bar.getTabCount(); i++)
				System.out.println("tab: " + bar.getTabAt(i).getText() + (bar.getSelectedNavigationIndex() == i ? "  (selected)" : ""));
		}
		walk(a.findViewById(android.R.id.content));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog:");
			walk(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void walk(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			System.out.println("<input " + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + ">");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText());
		else if (v instanceof WebView)
			System.out.println("<web page " + shadowOf((WebView) v).getLastLoadedUrl() + ">");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i));
	}

	private static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}
}
