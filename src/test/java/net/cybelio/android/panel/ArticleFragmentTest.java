/*
 * Drives the articles tab of MainPageActivity against a StandIn that is started and signed into
 * before each test and stopped after it. openTab builds the activity on the article page while
 * holding the StandIn's lock, so layout happens before the first page arrives, and then waits for
 * rows. menu opens a row's popup and picks an entry. shownIds and ids turn the adapter and the
 * StandIn's data into id lists that can be compared in order. The tests cover loading a second
 * page, deleting with a valid and an expired token, and opening the editor with "0" for a new
 * article or with a row's id.
 */
package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.cybelio.android.panel.edit.NewArticleActivity;
import net.cybelio.sdk.response.Article;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/**
 * Job 3: the articles tab against the stand-in: paging, delete, and the editor for a new or an
 * existing article.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    private StandIn standIn;
    private MainPageActivity main;
    private ArticleFragment tab;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
        signIn(standIn, context);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void listsTheStandInsArticlesPageByPage() throws Exception {
        JSONArray articles = standIn.data.getJSONArray("articles");
        // Tops the StandIn's articles up to 25 with generated ones; the loop only adds while fewer
        // than 25 exist, and the ids count down from 500.
        for (int i = 0; articles.length() < 25; i++) {
            articles.put(new JSONObject().put("id", String.valueOf(500 - i)).put("title", "舊文 " + i).put("status", "2")
                    .put("public_at", "1700000000").put("thumb", "").put("info", new JSONObject().put("hit", i)));
        }
        List<String> all = ids(articles);
        openTab();
        // The first page holds the first 20 articles, in the StandIn's order.
        assertEquals(all.subList(0, 20), shownIds());

        // Binding the second-to-last row asks for the next page.
        ListView list = tab.getListView();
        // Row 18 of 20 is the second-to-last; binding it requests the next page, which brings the
        // remaining 5 for 25 in all.
        tab.getListAdapter().getView(18, null, list);
        waitFor(() -> tab.getListAdapter().getCount() == 25);
        assertEquals(all, shownIds());
    }

    @Test
    public void deletingAnArticleRemovesItOnTheStandInAndFromTheList() throws Exception {
        openTab();
        String id = ((Article) tab.getListAdapter().getItem(1)).id;
        menu(1, 2);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the click is handled, the row is already gone from the list; the following wait
        // then checks that the StandIn's data lost it too and that both lists agree.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shownIds().contains(id));
        waitFor(() -> !ids(standIn.data.getJSONArray("articles")).contains(id));
        assertEquals(ids(standIn.data.getJSONArray("articles")), shownIds());
    }

    @Test
    public void deleteRetriedAfterAnExpiredTokenDeletesTheSameArticle() throws Exception {
        openTab();
        List<String> left = ids(standIn.data.getJSONArray("articles"));
        // left is the StandIn's id list as it should be after row 1's article, and only that one,
        // is deleted.
        left.remove(((Article) tab.getListAdapter().getItem(1)).id);
        // With the token expired, the delete first fails and must be retried after a refresh; the
        // test checks that the retry still targets row 1 even though row 0's menu is opened
        // meanwhile.
        standIn.expireAccessTokens();
        menu(1, 2);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The stand-in answers only once this lock is released: meanwhile the menu of another row
        // is opened.
        synchronized (standIn) {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            tab.getListAdapter().getView(0, null, tab.getListView()).findViewById(R.id.moreIcon).performClick();
        }
        waitFor(() -> ids(standIn.data.getJSONArray("articles")).size() == left.size());
        // Comparing the whole list shows that exactly one article was removed and that it was row
        // 1's.
        assertEquals(left, ids(standIn.data.getJSONArray("articles")));
    }

    @Test
    public void addAndEditOpenTheEditorWithTheArticleId() throws Exception {
        openTab();
        main.findViewById(R.id.add_article).performClick();
        // "0" is the article id the editor receives for a new article.
        assertEditor("0");

        String id = ((Article) tab.getListAdapter().getItem(0)).id;
        menu(0, 0);
        assertEditor(id);
    }

    private void assertEditor(String articleId) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewArticleActivity.class.getName(), next.getComponent().getClassName());
        // The editor's article id is read back through Helper from the context, not from the
        // intent.
        assertEquals(articleId, Helper.getArticleId(context));
    }

    /** Taps a row's "more" icon, then the entry of the popup at that position (0 edit, 1 view, 2 delete). */
    private void menu(int row, int entry) {
        tab.getListAdapter().getView(row, null, tab.getListView()).findViewById(R.id.moreIcon).performClick();
        assertTrue(tab.popupWindowMenu.isShowing());
        ListView menu = (ListView) tab.popupWindowMenu.getContentView();
        // The position and id passed to the click are both the entry's index.
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
    }

    private void openTab() throws Exception {
        // The "params page" extra selects which tab MainPageActivity shows first.
        Intent intent = new Intent(context, MainPageActivity.class).putExtra("params page", MainPageActivity.Menus.ARTICLE);
        // As on a phone, the tab is laid out (which builds its sliding menu) before the first page
        // arrives: the stand-in answers only once this lock is released.
        synchronized (standIn) {
            main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
            // The activity tags each tab fragment "tab" plus its menu's ordinal.
            tab = (ArticleFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + MainPageActivity.Menus.ARTICLE.ordinal());
            // 100 ms of looper time lets the layout and setup messages run while the StandIn is
            // still held back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The wait runs outside the lock, so the first page can now arrive and fill the adapter.
        waitFor(() -> tab.getListAdapter().getCount() > 0);
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            ids.add(((Article) tab.getListAdapter().getItem(i)).id);
        }
        return ids;
    }

    private static List<String> ids(JSONArray articles) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < articles.length(); i++) {
            ids.add(articles.getJSONObject(i).getString("id"));
        }
        return ids;
    }
}
