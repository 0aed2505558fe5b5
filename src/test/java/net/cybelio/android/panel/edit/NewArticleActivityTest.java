/*
 * Covers the article editor, its settings screen and the publish screen against a signed-in
 * StandIn, reading the outcome from StandIn's "articles" array. Helper.setArticleId chooses the
 * article before a screen is built: "0" for a new one, or "2" for a stored one that the tests find
 * at index 1 of three. A Robolectric WebView runs no script, so save presses the save item, checks
 * that the editor asked for zss_editor.getHTML(), and hands the body straight to the fragment's
 * getZssHtml. CameraArticleActivityTest reuses save and fragment. Some tests expire the access
 * tokens first, to check that saving and publishing carry on after a refresh.
 */
package net.cybelio.android.panel.edit;

import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
		// A device tells a spinner's listener of setSelection at the next layout, not at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Cleared so that later test classes in the same JVM keep Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		s.stop();
	}

	@Test
	public void newArticleIsAddedWithItsTitleBodyTagsAndSettings() throws Exception {
		Helper.setArticleId(ctx, "0");
		NewArticleActivity editor = Robolectric.buildActivity(NewArticleActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.title)).setText("奈良的鹿");
		// Each tag is typed and added with its button in turn; the saved tags_string is expected
		// to drop the space inside "小 鹿".
		for (String tag : new String[]{"奈良", "小 鹿"}) {
			((EditText) editor.findViewById(R.id.ed_tags)).setText(tag);
			editor.findViewById(R.id.btn_add_tags).performClick();
		}

		// The settings screen is built on its own, and its choices are expected in the article the
		// editor saves; its fragment's spinners appear only after the categories load.
		SettingArticleActivity setting = Robolectric.buildActivity(SettingArticleActivity.class).setup().get();
		SettingArticleActivity.PlaceholderFragment settings = fragment(setting);
		waitFor(() -> settings.spinnerCategory != null && settings.spinnerCategorySite != null);
		// Index 2 is expected to save as category_id "4", and the next two selections as status
		// "1" and comment_perm "3".
		settings.spinnerCategory.setSelection(2); // 台灣, inside the folder 旅遊
		((Spinner) setting.findViewById(R.id.article_type)).setSelection(0); // 草稿
		((Spinner) setting.findViewById(R.id.comment_perm)).setSelection(3);
		shadowOf(setting).clickMenuItem(R.id.action_save);
		// The screen finishes within the click itself, so no waiting is needed.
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
		// The new article's id from StandIn is stored back, and the editor moves on to the publish
		// screen.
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

		// There are still three articles: the stored one is updated in place, and the fields not
		// edited keep their values.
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
		// The plurk status turning "未連結" shows that the linked-account data has arrived; twitter,
		// marked linked above, must then be enabled.
		waitFor(() -> plurk.getText().toString().equals("未連結"));
		CheckBox twitter = publish.findViewById(R.id.twitter_checkbox);
		assertTrue(twitter.isEnabled());
		twitter.performClick();

		shadowOf(publish).clickMenuItem(R.id.action_save);
		waitFor(publish::isFinishing);

		JSONObject a = s.data.getJSONArray("articles").getJSONObject(1);
		assertEquals("[\"twitter\"]", a.getJSONArray("shared_to").toString());
		// Publishing keeps the article's title.
		assertEquals("大阪燒的做法", a.getString("title"));
	}

	@Test
	public void savingGoesOnOnceTheTokenIsRefreshed() throws Exception {
		Helper.setArticleId(ctx, "2");
		NewArticleActivity editor = Robolectric.buildActivity(NewArticleActivity.class).setup().get();
		TextView title = editor.findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);

		// The tokens are expired only after loading, so the save is the request that meets the
		// expired token.
		s.expireAccessTokens();
		save(editor, "<p>換了新的醬汁。</p>");
		waitFor(editor::isFinishing);
		assertEquals("<p>換了新的醬汁。</p>", s.data.getJSONArray("articles").getJSONObject(1).getString("body"));
	}

	@Test
	public void publishingGoesOnWithItsShareFlagsOnceTheTokenIsRefreshed() throws Exception {
		s.data.getJSONObject("account").getJSONObject("association").put("twitter", "true");
		Helper.setArticleId(ctx, "2");
		PublishArticleActivity publish = Robolectric.buildActivity(PublishArticleActivity.class).setup().get();
		TextView plurk = publish.findViewById(R.id.plurk_status);
		waitFor(() -> plurk.getText().toString().equals("未連結"));
		((CheckBox) publish.findViewById(R.id.twitter_checkbox)).performClick();

		s.expireAccessTokens();
		shadowOf(publish).clickMenuItem(R.id.action_save);
		waitFor(publish::isFinishing);
		assertEquals("[\"twitter\"]", s.data.getJSONArray("articles").getJSONObject(1).getJSONArray("shared_to").toString());
	}

	@Test
	public void savingSettingsBeforeTheSiteCategoriesArriveClosesTheScreen() throws Exception {
		Helper.setArticleId(ctx, "0");
		Robolectric.buildActivity(NewArticleActivity.class).setup();
		// Removed after the editor is set up and before the settings screen asks for site
		// categories.
		s.data.remove("site_categories"); // the stand-in fails that call, so the site list never arrives
		SettingArticleActivity setting = Robolectric.buildActivity(SettingArticleActivity.class).setup().get();
		SettingArticleActivity.PlaceholderFragment settings = fragment(setting);
		waitFor(() -> settings.spinnerCategory != null);
		settings.spinnerCategory.setSelection(2);

		shadowOf(setting).clickMenuItem(R.id.action_save);
		assertTrue(setting.isFinishing());
		// The test expects the stored category to stay "0" while the site list is missing.
		assertEquals("0", Helper.getArticleCategory(ctx));
	}

	/** The save button, then what editor.html answers to zss_editor.getHTML() (a Robolectric WebView runs no script). */
	static void save(NewArticleActivity editor, String body) throws Exception {
		shadowOf(editor).clickMenuItem(R.id.action_save);
		// 600 ms of simulated time lets the editor's delayed getHTML request reach the WebView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(shadowOf((android.webkit.WebView) ((android.view.ViewGroup) editor.findViewById(R.id.webView_richText)).getChildAt(0))
				.getLastLoadedUrl().equals("javascript:zss_editor.getHTML();"));
		((NewArticleActivity.PlaceholderFragment) fragment(editor)).getZssHtml(body);
	}

	@SuppressWarnings("unchecked")
	static <T> T fragment(androidx.fragment.app.FragmentActivity a) {
		return (T) a.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
