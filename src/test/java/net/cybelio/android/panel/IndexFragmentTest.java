/*
 * Tests the first tab of MainPageActivity, tagged "tab0", with Robolectric against a StandIn that
 * is started and signed into before each test and stopped after it. Each test builds the activity
 * and uses TestSupport.waitFor until the tab's loads have landed in its views. It then compares
 * those views with figures it recomputes from standIn.data. The cases are the hit and revenue
 * figures, the hot-article rows and the clicks on each area, the latest invitation and its
 * full-screen WebView, the reload after a failed account request, and the page staying open after
 * an early destroy or a removed tab.
 */
package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelio.sdk.CYBELIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Mib;
import standin.StandIn;

/**
 * Job 2: the dashboard tab against the stand-in: figures, today's hot articles, the latest store
 * invitation and its message center, the reload after a failed account request.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /**
     * A new StandIn is made for each test, so changes one test makes to its data do not reach the
     * next.
     */
    private StandIn standIn;
    /**
     * Set by openTab or by a test that builds the activity itself; the first test reads it for the
     * started intent and the selected action bar tab.
     */
    private MainPageActivity main;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
        // Runs after StandIn.start because signIn is handed the running StandIn.
        signIn(standIn, context);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void tabShowsHitsRevenueAndTodaysHotArticles_aRowOpensItsPost_areasSelectTheirTabs() throws Exception {
        View tab = openTab();
        // Entry 0 of daily_hits is the day shown as daily, and the first 30 entries summed give
        // monthly. For example, [120, 80, 0, …] shows fortmatNumber(120) as daily. getInt throws
        // if the seed holds fewer than 30 entries.
        JSONArray hits = standIn.data.getJSONObject("analytics").getJSONArray("daily_hits");
        int monthly = 0;
        for (int i = 0; i < 30; i++) {
            monthly += hits.getInt(i);
        }
        assertEquals(Helper.fortmatNumber(hits.getInt(0)), text(tab, R.id.daily));
        assertEquals(Helper.fortmatNumber(monthly), text(tab, R.id.monthly));
        // On this tab the first revenue amount is compared as the raw string after "NT$", without
        // Helper.floatFormat.
        assertEquals("NT$" + Mib.info(standIn.data, 0).getJSONObject("blog").getJSONArray("revenue").getJSONObject(0).getString("amount"),
                text(tab, R.id.mibValue));

        // Today's hits of the seed's articles, most first, at most five, as "title hits".
        JSONObject articleHits = standIn.data.getJSONObject("analytics").getJSONObject("article_hits");
        JSONArray articles = standIn.data.getJSONArray("articles");
        List<JSONObject> hot = new ArrayList<JSONObject>();
        for (int i = 0; i < articles.length(); i++) {
            // optJSONArray gives null for an article with no entry in article_hits; such articles,
            // and those with 0 hits today, are left out of the expected rows.
            JSONArray daily = articleHits.optJSONArray(articles.getJSONObject(i).getString("id"));
            if (daily != null && daily.optInt(0) > 0) {
                hot.add(new JSONObject().put("id", articles.getJSONObject(i).getString("id"))
                        .put("title", articles.getJSONObject(i).getString("title")).put("hits", daily.getInt(0)));
            }
        }
        // Sorts by hits, highest first. List.sort is stable, so articles with equal hits keep
        // their seed order.
        hot.sort((a, b) -> b.optInt("hits") - a.optInt("hits"));
        List<String> expected = new ArrayList<String>(), shown = new ArrayList<String>();
        // Caps the expected rows at five; with seven hot articles, only the first five after
        // sorting are expected.
        for (JSONObject a : hot.subList(0, Math.min(5, hot.size()))) {
            expected.add(a.getString("title") + " " + a.getInt("hits"));
        }
        LinearLayout page = tab.findViewById(R.id.indexPage);
        SubTextMoudle first = null;
        // Only SubTextMoudle children of indexPage count as rows, in layout order. first keeps the
        // earliest one, which should be the most-hit article.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof SubTextMoudle) {
                first = first == null ? (SubTextMoudle) page.getChildAt(i) : first;
                shown.add(text(page.getChildAt(i), android.R.id.title) + " " + text(page.getChildAt(i), android.R.id.text1));
            }
        }
        assertEquals(expected, shown);

        first.performClick();
        assertEquals("https://" + Helper.getUserId(context) + ".cybelio.net/blog/post/" + hot.get(0).getString("id"),
                shadowOf(main).getNextStartedActivity().getDataString());

        // Tapping the analytics area should select action bar tab 1, and tapping the mib area
        // should select tab 3.
        tab.findViewById(R.id.analytic_sub).performClick();
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
        tab.findViewById(R.id.mib).performClick();
        assertEquals(3, main.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void latestInvitationOpensTheMessageCenter_backClosesIt() throws Exception {
        View tab = openTab();
        JSONObject latest = standIn.data.getJSONArray("invitations").getJSONObject(0);
        // The store name arrives after the tab opens, so the test waits for it before checking the
        // invitation id and purpose text.
        waitFor(() -> text(tab, R.id.tv_bloger).equals(latest.getJSONObject("store_info").getString("name")));
        assertEquals(latest.getString("invitation"), text(tab, R.id.tv_invitation_id));
        assertEquals(context.getString(R.string.purpose_promote_text), text(tab, R.id.tv_purpose));

        tab.findViewById(R.id.cl_store_invite).performClick();
        // Runs the work the click posted to the main looper, so the container's visibility is read
        // after it has changed.
        shadowOf(Looper.getMainLooper()).idle();
        View center = main.findViewById(R.id.webview_container);
        assertEquals(View.VISIBLE, center.getVisibility());
        WebView web = center.findViewById(R.id.full_screen_webview);
        // The message center URL carries the current access token and the account's member_uniqid
        // as query parameters.
        assertEquals("https://iosapps.events.cybelio.net/coco/?access_token=" + CYBELIO.getOauthAccessToken(context)
                + "&member_uniqid=" + standIn.data.getJSONObject("account").getString("member_uniqid"),
                shadowOf(web).getLastLoadedUrl());

        // Back goes through the OnBackPressedDispatcher; idling the looper again lets the
        // container be hidden before the check.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, center.getVisibility());
    }

    @Test
    public void failedAccountRequestShowsTheReloadText_aTapRetries() throws Exception {
        // Saves the working tokens so they can be restored for the retry.
        String access = CYBELIO.getOauthAccessToken(context), refresh = CYBELIO.getOauthRefreshToken(context);
        // Replaces both tokens with "unknown", so the account request made when the tab opens
        // fails.
        CYBELIO.setOauthAccessTokenAndSecret(context, "unknown", "unknown");
        main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        waitFor(() -> tab.findViewById(R.id.textReload).getVisibility() == View.VISIBLE);
        assertEquals("資料載入失敗！", text(tab, R.id.login_status_message));

        // Tokens are restored before the tap, so the retry that loading_progress starts can
        // succeed. The test then waits for the progress view to go.
        CYBELIO.setOauthAccessTokenAndSecret(context, access, refresh);
        tab.findViewById(R.id.loading_progress).performClick();
        waitFor(() -> tab.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        assertEquals(Helper.fortmatNumber(standIn.data.getJSONObject("analytics").getJSONArray("daily_hits").getInt(0)),
                text(tab, R.id.daily));
    }

    @Test
    public void mainPageClosedBeforeItsTabShows_tabRemovedLeavesThePageOpen() throws Exception {
        // Created and destroyed without ever starting; the test only needs this, and anything it
        // leaves pending, to pass without an exception.
        Robolectric.buildActivity(MainPageActivity.class).create().destroy();

        main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // commitNow removes the tab fragment at once, and the page must not finish because of it.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentByTag("tab0")).commitNow();
        assertFalse(main.isFinishing());
    }

    /** The main page on its first tab, once the account info and the hot articles have arrived. */
    private View openTab() throws Exception {
        main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        // Ready means no_data is not visible and the last child of indexPage is a SubTextMoudle,
        // that is, the hot-article rows have been appended.
        waitFor(() -> tab.findViewById(R.id.no_data).getVisibility() != View.VISIBLE
                && ((LinearLayout) tab.findViewById(R.id.indexPage)).getChildAt(((LinearLayout) tab.findViewById(R.id.indexPage)).getChildCount() - 1) instanceof SubTextMoudle);
        return tab;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
