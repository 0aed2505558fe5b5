package net.cybelio.android.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.cybelio.android.panel.edit.EditMIBAccountActivity;
import net.cybelio.android.panel.edit.EditMIBIncomeAdActivity;
import net.cybelio.android.panel.edit.EditMIBIncomeMonthActivity;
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
 * Job 8: the ad-revenue tab against the stand-in, its enable action, and its month and position screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MIBFragmentTest {

    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
        String api = standIn.base + "/" + StandIn.API + "/oauth2/";
        JSONObject account = standIn.data.getJSONObject("account");
        String location = post(api + "authorize", "login=" + account.getString("login") + "&password=" + account.getString("password")
                + "&redirect_uri=cybelio://oauth2callback").getHeaderField("Location");
        HttpURLConnection c = post(api + "token", "grant_type=authorization_code&redirect_uri=cybelio://oauth2callback&code="
                + location.substring(location.indexOf("code=") + 5));
        JSONObject tokens = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        CYBELIO.setOauthAccessTokenAndSecret(RuntimeEnvironment.getApplication(), tokens.getString("access_token"), tokens.getString("refresh_token"));
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void tabShowsTheStandInsStateAndFigures() throws Exception {
        final MainPageActivity main = openTab();
        JSONObject mib = Mib.info(standIn.data, 10);

        assertEquals("已核可", text(main, R.id.mib_status));
        assertEquals("NT$" + Helper.floatFormat(mib.getJSONObject("blog").getJSONArray("revenue").getJSONObject(0).getString("amount")),
                text(main, R.id.this_month_amount));
        assertEquals("NT$" + Helper.floatFormat(named(mib, "側欄廣告").getString("revenue")), text(main, R.id.sidebar_revenue));
        assertEquals(named(mib, "影音廣告").getString("id"), Helper.getMibVideoId(main));
        assertEquals(View.GONE, main.findViewById(R.id.active_mib).getVisibility());

        main.findViewById(R.id.account_status).performClick();
        final EditMIBAccountActivity account = Robolectric.buildActivity(EditMIBAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(account, R.id.mib_status).isEmpty();
            }
        });
        assertEquals("已核可", text(account, R.id.mib_status));
        assertEquals("NT$" + Helper.floatFormat(mib.getString("estimated_revenue")), text(account, R.id.estimated_revenue_this_month));
    }

    @Test
    public void enablingAppliesOnTheStandIn() throws Exception {
        standIn.data.getJSONObject("mib").put("applied", 0);
        final MainPageActivity main = openTab();
        assertEquals("未申請", text(main, R.id.mib_status));

        main.findViewById(R.id.active_mib).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "待審核".equals(text(main, R.id.mib_status));
            }
        });
        assertEquals(1, standIn.data.getJSONObject("mib").getInt("applied"));
        assertTrue(Helper.getMibSubmmitedSuccess(main));
    }

    @Test
    public void monthScreenOpensFromItsRowOnThisMonth() throws Exception {
        MainPageActivity main = openTab();
        main.findViewById(R.id.this_month_status).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditMIBIncomeMonthActivity.class.getName(), intent.getComponent().getClassName());

        final EditMIBIncomeMonthActivity month = Robolectric.buildActivity(EditMIBIncomeMonthActivity.class, intent).setup().get();
        final Spinner spinner = (Spinner) month.findViewById(R.id.spinner1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getSelectedItem() != null && ((com.echo.holographlibrary.LineGraph) month.findViewById(R.id.line_chart)).getMaxY() > 0;
            }
        });
        assertEquals("本月", spinner.getSelectedItem());
        assertEquals("NT$" + Helper.floatFormat(named(Mib.info(standIn.data, 90), "側欄廣告").getString("revenue")), text(month, R.id.revenue));
    }

    @Test
    public void switchingAPositionOffChangesItOnTheStandIn() throws Exception {
        MainPageActivity main = openTab();
        main.findViewById(R.id.blog_video_status).performClick();
        EditMIBIncomeAdActivity ad = Robolectric.buildActivity(EditMIBIncomeAdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("影音", ad.getTitle());
        final Switch on = (Switch) ad.findViewById(R.id.video_status_switch);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return on.isEnabled() && on.isChecked();
            }
        });

        on.setChecked(false);
        final JSONObject position = standIn.data.getJSONObject("mib").getJSONArray("positions").getJSONObject(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !position.getBoolean("enabled");
            }
        });
        assertEquals("影音廣告", position.getString("name"));
        assertFalse(position.getBoolean("enabled"));
    }

    private MainPageActivity openTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)
                .putExtra("params page", MainPageActivity.Menus.MIB);
        final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View loading = main.findViewById(R.id.loading_progress);
                return loading != null && loading.getVisibility() == View.GONE && !text(main, R.id.mib_status).isEmpty();
            }
        });
        return main;
    }

    private static JSONObject named(JSONObject mib, String name) throws Exception {
        JSONArray blog = mib.getJSONObject("blog").getJSONObject("positions").getJSONArray("blog");
        for (int i = 0; i < blog.length(); i++) {
            if (blog.getJSONObject(i).getString("name").equals(name)) {
                return blog.getJSONObject(i);
            }
        }
        throw new AssertionError(name);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static HttpURLConnection post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return c;
    }
}
