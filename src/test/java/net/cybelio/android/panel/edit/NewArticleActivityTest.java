package net.cybelio.android.panel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NewArticleActivityTest {
	private StandIn s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = StandIn.start();
		ctx = RuntimeEnvironment.getApplication();
		signIn(s, ctx);
		Helper.setUserId(ctx, "emma");
		// A device tells a spinner's listener of setSelection at the next layout, not at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		s.stop();
	}

	@Test
	public void newArticleIsAddedWithItsTitleBodyTagsAndSettings() throws Exception {
		Helper.setArticleId(ctx, "0");
		NewArticleActivity editor = Robolectric.buildActivity(NewArticleActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.title)).setText("奈良的鹿");
		for (String tag : new String[]{"奈良", "小 鹿"}) {
			((EditText) editor.findViewById(R.id.ed_tags)).setText(tag);
			editor.findViewById(R.id.btn_add_tags).performClick();
		}

		SettingArticleActivity setting = Robolectric.buildActivity(SettingArticleActivity.class).setup().get();
		SettingArticleActivity.PlaceholderFragment settings = fragment(setting);
		waitFor(() -> settings.spinnerCategory != null && settings.spinnerCategorySite != null);
		settings.spinnerCategory.setSelection(2); // 台灣, inside the folder 旅遊
		((Spinner) setting.findViewById(R.id.article_type)).setSelection(0); // 草稿
		((Spinner) setting.findViewById(R.id.comment_perm)).setSelection(3);
		shadowOf(setting).clickMenuItem(R.id.action_save);
		assertTrue(setting.isFinishing());

		save(editor, "<p>牠們會鞠躬。</p>");
		waitFor(editor::isFinishing);

		JSONObject a = s.data.getJSONArray("articles").getJSONObject(0);
		assertEquals("奈良的鹿", a.getString("title"));
		assertEquals("<p>牠們會鞠躬。</p>", a.getString("body"));
		assertEquals("奈良,小鹿", a.getString("tags_string"));
		assertEquals("4", a.getString("category_id"));
		assertEquals("1", a.getString("status"));
		assertEquals("3", a.getString("comment_perm"));
		assertEquals(a.getString("id"), Helper.getArticleId(ctx));
		assertEquals(PublishArticleActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void existingArticleLoadsAndIsUpdated() throws Exception {
		Helper.setArticleId(ctx, "2");
		NewArticleActivity editor = Robolectric.buildActivity(NewArticleActivity.class).setup().get();
		TextView title = editor.findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("大阪燒的做法", title.getText().toString());

		title.setText("廣島燒的做法");
		save(editor, "<p>多加一層麵。</p>");
		waitFor(editor::isFinishing);

		assertEquals(3, s.data.getJSONArray("articles").length());
		JSONObject a = s.data.getJSONArray("articles").getJSONObject(1);
		assertEquals("廣島燒的做法", a.getString("title"));
		assertEquals("<p>多加一層麵。</p>", a.getString("body"));
		assertEquals("美食", a.getString("tags_string"));
		assertEquals("3", a.getString("category_id"));
		assertEquals("2", a.getString("comment_perm"));
	}

	@Test
	public void publishingSendsTheShareFlagsOfLinkedAccounts() throws Exception {
		s.data.getJSONObject("account").getJSONObject("association").put("twitter", "true");
		Helper.setArticleId(ctx, "2");
		PublishArticleActivity publish = Robolectric.buildActivity(PublishArticleActivity.class).setup().get();
		TextView plurk = publish.findViewById(R.id.plurk_status);
		waitFor(() -> plurk.getText().toString().equals("未連結"));
		CheckBox twitter = publish.findViewById(R.id.twitter_checkbox);
		assertTrue(twitter.isEnabled());
		twitter.performClick();

		shadowOf(publish).clickMenuItem(R.id.action_save);
		waitFor(publish::isFinishing);

		JSONObject a = s.data.getJSONArray("articles").getJSONObject(1);
		assertEquals("[\"twitter\"]", a.getJSONArray("shared_to").toString());
		assertEquals("大阪燒的做法", a.getString("title"));
	}

	/** The save button, then what editor.html answers to zss_editor.getHTML() (a Robolectric WebView runs no script). */
	static void save(NewArticleActivity editor, String body) throws Exception {
		shadowOf(editor).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(shadowOf((android.webkit.WebView) ((android.view.ViewGroup) editor.findViewById(R.id.webView_richText)).getChildAt(0))
				.getLastLoadedUrl().equals("javascript:zss_editor.getHTML();"));
		((NewArticleActivity.PlaceholderFragment) fragment(editor)).getZssHtml(body);
	}

	@SuppressWarnings("unchecked")
	static <T> T fragment(androidx.fragment.app.FragmentActivity a) {
		return (T) a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long until = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs in on the stand-in the way the sign-in page does, and keeps the tokens as the app does. */
	static void signIn(StandIn s, Context ctx) throws Exception {
		String api = s.base + "/" + StandIn.API + "/oauth2/";
		String code = post(api + "authorize", "login=emma&password=cybelio-demo&client_id=x&redirect_uri=cybelio://oauth2callback")
				.getHeaderField("Location").replaceAll(".*code=", "");
		HttpURLConnection c = post(api + "token", "grant_type=authorization_code&client_id=x&client_secret=y&redirect_uri=cybelio://oauth2callback&code=" + code);
		try (InputStream in = c.getInputStream()) {
			JSONObject t = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			CYBELIO.setOauthAccessTokenAndSecret(ctx, t.getString("access_token"), t.getString("refresh_token"));
		}
	}

	private static HttpURLConnection post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getResponseCode();
		return c;
	}
}
