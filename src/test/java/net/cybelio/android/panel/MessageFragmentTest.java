/*
 * Tests the comments tab (MessageFragment) of MainPageActivity, together with the detail and reply
 * screens, against a StandIn signed into before each test. Helpers read the comment ids shown in
 * the tab's adapter and rebuild the expected order from standIn.data, sorted newest first. Tests
 * change the seed, the tokens or the server state and then wait for the list to catch up.
 * ShadowUpActivity keeps the intent the reply screen passes to navigateUpTo, so the test can check
 * where the reply leads back.
 */
package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.pull;
import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cybelio.sdk.response.Comment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Job 7: the comments tab against the stand-in, the detail that marks read, and the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
        signIn(standIn, RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void tabListsUnrepliedComments_switchedAllOfThem() throws Exception {
        MainPageActivity main = openCommentsTab();
        MessageFragment tab = commentsTab(main);
        // By default the tab lists only comments whose reply is null.
        List<String> unreplied = shownIds(tab);
        assertEquals(seedIds(true), unreplied);

        // This menu item switches the tab to all comments. The test waits for the list to change
        // before comparing, since the reload is asynchronous.
        shadowOf(main).clickMenuItem(R.id.action_message_all);
        waitFor(() -> !shownIds(tab).equals(unreplied));
        assertEquals(seedIds(false), shownIds(tab));
    }

    @Test
    @Config(shadows = ShadowUpActivity.class)
    public void openingACommentMarksItRead_replyIsStoredAndLeadsBackToCommentsTab() throws Exception {
        MainPageActivity main = openCommentsTab();
        ListView list = commentsTab(main).getListView();
        // The first row's comment is read before the click, so its id can be followed through the
        // detail and reply screens.
        Comment first = (Comment) list.getAdapter().getItem(0);
        // A click at position 0 with no view and id 0 is enough to fire the list's item listener.
        list.performItemClick(null, 0, 0);
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, started(main)).setup().get();
        // Opening the detail marks the comment read on StandIn, which shows as a nonzero read_at
        // in its data.
        waitFor(() -> comment(first.id).getLong("read_at") != 0);

        // button1 opens the reply screen, and the first entry of its PARAMS_IDS extra must be this
        // comment's id.
        detail.findViewById(android.R.id.button1).performClick();
        Intent toReply = started(detail);
        assertEquals(first.id, toReply.getStringArrayExtra(ReplyActivity.PARAMS_IDS)[0]);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, toReply).setup().get();
        ((EditText) reply.findViewById(R.id.input)).setText("謝謝留言");
        shadowOf(reply).clickMenuItem(R.id.action_send);
        // The send is asynchronous; it ends when the reply screen navigates up, which the shadow
        // records.
        waitFor(() -> ShadowUpActivity.up != null);
        assertEquals("謝謝留言", comment(first.id).getString("reply"));
        Intent back = ShadowUpActivity.up;
        assertEquals(MainPageActivity.class.getName(), back.getComponent().getClassName());
        // Going up must lead to MainPageActivity on the MESSAGE tab.
        assertEquals(MainPageActivity.Menus.MESSAGE, back.getSerializableExtra("params page"));
    }

    @Test
    public void nextPageAfterAnExpiredTokenIsTheNextPage() throws Exception {
        JSONArray all = standIn.data.getJSONArray("comments");
        // Pads the seed to 20 comments with open, non-spam, unreplied ones, each one second older
        // than the one before. i only numbers their ids, and no comment is added if the seed
        // already has 20 or more.
        for (int i = 0; all.length() < 20; i++) {
            all.put(new JSONObject().put("id", "old" + i).put("author", "讀者").put("body", "舊留言 " + i)
                    .put("is_open", true).put("is_spam", false).put("created_at", 1700000000 - i));
        }
        MessageFragment tab = commentsTab(openCommentsTab());
        // The first page shows 16 comments.
        assertEquals(16, shownIds(tab).size());

        // Binding the second-to-last row asks for the next page, here on an expired token.
        standIn.expireAccessTokens();
        // Index 14 is the second-to-last of the 16 rows, and binding it starts the next page load
        // on the expired token. After the refresh, the full list must equal the seed's unreplied
        // order, with no comment missing or repeated.
        tab.getListAdapter().getView(14, null, tab.getListView());
        waitFor(() -> shownIds(tab).size() > 16);
        assertEquals(seedIds(true), shownIds(tab));
    }

    @Test
    public void failedLoadStopsTheLoadingViewAndThePull() throws Exception {
        // With StandIn stopped, the tab's load is expected to end with the network-failure toast.
        standIn.stop();
        System.setProperty("cybelio.redirect", standIn.base);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)
                .putExtra("params page", MainPageActivity.Menus.MESSAGE);
        MessageFragment tab = commentsTab(Robolectric.buildActivity(MainPageActivity.class, intent).setup().get());
        waitFor(() -> "網路連線失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loading).getVisibility());

        // A pull starts a second load, which must fail with a second toast and leave the refresh
        // indicator off.
        pull(tab.getSwipeRefreshLayout());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(tab.isRefreshing());
    }

    @Test
    public void replyWithoutIdsWarnsAndCloses() {
        // Opened with no ids, the reply screen must toast the warning and finish; destroy runs the
        // rest of the lifecycle first.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().destroy().get();
        assertEquals(reply.getString(R.string.warning_no_ids), ShadowToast.getTextOfLatestToast());
        assertTrue(reply.isFinishing());
    }

    private MainPageActivity openCommentsTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)
                .putExtra("params page", MainPageActivity.Menus.MESSAGE);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        // Waits until the fragment exists and has its adapter, since the first page is loaded
        // asynchronously.
        waitFor(() -> commentsTab(main) != null && commentsTab(main).getListAdapter() != null);
        return main;
    }

    private static MessageFragment commentsTab(MainPageActivity main) {
        // Tabs are tagged "tab" followed by the menu's ordinal, so MESSAGE with ordinal 2 would be
        // "tab2".
        return (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + MainPageActivity.Menus.MESSAGE.ordinal());
    }

    private static List<String> shownIds(MessageFragment tab) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            ids.add(((Comment) tab.getListAdapter().getItem(i)).id);
        }
        return ids;
    }

    /** The seed's comments, newest first, only the unreplied ones if asked. */
    private List<String> seedIds(boolean unrepliedOnly) throws Exception {
        JSONArray all = standIn.data.getJSONArray("comments");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            // isNull is true both for a missing reply and for a JSON null one.
            if (!unrepliedOnly || all.getJSONObject(i).isNull("reply")) {
                list.add(all.getJSONObject(i));
            }
        }
        // Long.compare sorts newest first without the overflow a subtraction could cause; a
        // missing created_at counts as 0 and sorts last.
        list.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
        List<String> ids = new ArrayList<String>();
        for (JSONObject c : list) {
            ids.add(c.getString("id"));
        }
        return ids;
    }

    private JSONObject comment(String id) throws Exception {
        // Reads standIn.data on each call, so it sees what StandIn has changed after the app's
        // requests.
        JSONArray all = standIn.data.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no comment " + id);
    }

    private static Intent started(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Keeps the intent of the app's navigateUpTo, which the test's system would drop. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        /**
         * Static, so the intent outlives the shadow instance and the test can read it; it stays
         * null until navigateUpTo runs.
         */
        static Intent up;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            up = intent;
            // Returning true reports that navigation was handled.
            return true;
        }
    }
}
