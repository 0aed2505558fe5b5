/*
 * Checks the analytics tab of MainPageActivity against a StandIn that is signed into before each
 * test. seed is the StandIn's analytics object, and each test recomputes its expected values from
 * it. openTab opens the tab and waits for the hot-article rows. The tests cover the day and total
 * hit counts and their change, the order and grouping of pie slices, a tap on a last-week point
 * that toasts its date and count and reloads that day's hot articles, and a tap on the total tab
 * before the first answer.
 */
package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.PieGraph;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Job 6: the analytics tab against the stand-in: hits and change, the sources pie, and the hot
 * articles of a tapped day.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private StandIn standIn;
    private JSONObject seed;

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
        seed = standIn.data.getJSONObject("analytics");
        signIn(standIn, RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void tabShowsDailyAndTotalHitsAndChange_pieHasKnownSourcesThenOthers() throws Exception {
        View tab = openTab();
        JSONArray hits = seed.getJSONArray("daily_hits");
        // The total is hits_before plus every daily count; for example, 100 with daily counts 5
        // and 3 gives 108.
        int total = seed.getInt("hits_before");
        for (int i = 0; i < hits.length(); i++) {
            total += hits.getInt(i);
        }
        TextView number = tab.findViewById(R.id.daily_view);
        TextView change = tab.findViewById(R.id.hit_difference_view);
        assertEquals(Helper.fortmatNumber(hits.getInt(0)), number.getText().toString());
        // Index 0 of daily_hits is today and index 1 the day before, so the change shown is
        // today's hits minus yesterday's.
        assertEquals(Helper.formatDifferenceHistory(hits.getInt(0) - hits.getInt(1), new TextView(tab.getContext())), change.getText().toString());
        // v2 switches to the total view, where the number becomes the total and the change line is
        // hidden.
        tab.findViewById(R.id.v2).performClick();
        assertEquals(Helper.fortmatNumber(total), number.getText().toString());
        assertEquals(View.GONE, change.getVisibility());

        // Referer counts summed by source, most first; sources without a pie colour become one "其他".
        Map<String, Integer> sources = new LinkedHashMap<String, Integer>();
        JSONArray referers = seed.getJSONArray("referers");
        for (int i = 0; i < referers.length(); i++) {
            int sum = 0;
            // Only the first 30 days count; optInt gives 0 past the end, so a shorter array just
            // adds nothing.
            for (int d = 0; d < 30; d++) {
                sum += referers.getJSONObject(i).getJSONArray("daily_hits").optInt(d);
            }
            // Referers that share a source are added into one count.
            sources.merge(referers.getJSONObject(i).getString("source"), sum, Integer::sum);
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(sources.entrySet());
        // Most hits first; List.sort is stable, so sources with equal counts keep their first-seen
        // order.
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<String> expected = new ArrayList<String>();
        int others = 0;
        for (Map.Entry<String, Integer> e : sorted) {
            // Only these five sources keep a slice of their own; every other count goes into the
            // single "其他" slice added last, however large it is.
            if (Arrays.asList("yahoo", "google", "bing", "facebook", "cybelio").contains(e.getKey())) {
                expected.add(e.getKey() + "=" + e.getValue());
            } else {
                others += e.getValue();
            }
        }
        expected.add("其他=" + others);

        // A tap in the middle of each slice's arc toasts its title and count.
        PieGraph pie = tab.findViewById(R.id.pie_chart);
        // The outer radius is half the shorter side minus 4 dp; taps at 0.8 of it land inside the
        // slices.
        float outer = Math.min(pie.getWidth(), pie.getHeight()) / 2f - 4 * pie.getResources().getDisplayMetrics().density;
        float all = total(sorted), before = 0;
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < expected.size(); i++) {
            // Strips everything up to the last "=", leaving the count.
            float value = Integer.parseInt(expected.get(i).replaceAll(".*=", ""));
            // The angle of a slice's middle, clockwise from 12 o'clock: with 100 in all, 20 before
            // and a slice of 10, (20 + 5) / 100 * 360 = 90 degrees, a point straight right of the
            // centre.
            double angle = Math.toRadians((before + value / 2) / all * 360);
            before += value;
            tap(pie, pie.getWidth() / 2f + (float) Math.sin(angle) * outer * 0.8f, pie.getHeight() / 2f - (float) Math.cos(angle) * outer * 0.8f);
            // Each tap toasts the slice's title and count, in the same name=count form as
            // expected.
            shown.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void tappingALastWeekPointShowsItsValueAndLoadsThatDaysHotArticles() throws Exception {
        View tab = openTab();
        LinearLayout rows = tab.findViewById(R.id.hot_article);
        // Before any tap, the hot list shows today's articles, day 0.
        assertEquals(hotTitles(0), shownTitles(rows));

        // Last week's points run from 13 days ago (index 0) to 7 days ago (index 6).
        Field listener = LineGraph.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((LineGraph.OnPointClickedListener) listener.get(tab.findViewById(R.id.line_chart))).onClick(0, 2);
        Calendar day = Calendar.getInstance();
        // Eleven days back, matching point 2, so the toast carries that date and daily_hits[11]
        // after the "上週" prefix.
        day.add(Calendar.DAY_OF_MONTH, -11);
        assertEquals("上週" + new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime()) + "="
                + seed.getJSONArray("daily_hits").getInt(11), ShadowToast.getTextOfLatestToast());
        // The tap also requests that day's hot articles, so the rows change to day 11's list.
        waitFor(() -> hotTitles(11).equals(shownTitles(rows)));
    }

    @Test
    public void tappingTheTotalTabBeforeTheFirstAnswerWaitsForIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)
                .putExtra("params page", MainPageActivity.Menus.HISTORY);
        MainPageActivity main;
        // The stand-in answers only once this lock is released.
        synchronized (standIn) {
            main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
            // The total tab is tapped before any answer arrives; the number must still end up as
            // today's count once the answer comes.
            main.findViewById(R.id.v2).performClick();
        }
        TextView number = main.findViewById(R.id.daily_view);
        waitFor(() -> number.getText().toString().equals(Helper.fortmatNumber(seed.getJSONArray("daily_hits").getInt(0))));
    }

    private View openTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)
                .putExtra("params page", MainPageActivity.Menus.HISTORY);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        HistoryFragment tab = (HistoryFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tab" + MainPageActivity.Menus.HISTORY.ordinal());
        // shownTitles only counts SubTextMoudle children, and the tab counts as loaded once the
        // rows view holds more than one child.
        waitFor(() -> ((LinearLayout) tab.getView().findViewById(R.id.hot_article)).getChildCount() > 1);
        return tab.getView();
    }

    /** The blog's articles with hits that day, most first, at most five, as "title count". */
    private List<String> hotTitles(int daysAgo) throws Exception {
        JSONArray articles = standIn.data.getJSONArray("articles");
        List<String> hot = new ArrayList<String>();
        for (int i = 0; i < articles.length(); i++) {
            // article_hits is keyed by article id; articles with no entry or no hits that day are
            // left out.
            JSONArray hits = seed.getJSONObject("article_hits").optJSONArray(articles.getJSONObject(i).getString("id"));
            if (hits != null && hits.optInt(daysAgo) > 0) {
                hot.add(articles.getJSONObject(i).getString("title") + " " + hits.optInt(daysAgo));
            }
        }
        // Sorted by the trailing count, highest first; only the text after the last space is
        // parsed, so titles may contain spaces.
        hot.sort((a, b) -> Integer.parseInt(b.replaceAll(".* ", "")) - Integer.parseInt(a.replaceAll(".* ", "")));
        return hot.subList(0, Math.min(5, hot.size()));
    }

    private static List<String> shownTitles(LinearLayout rows) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only SubTextMoudle children are article rows; their title and count are joined with
            // a space to match hotTitles.
            if (rows.getChildAt(i) instanceof SubTextMoudle) {
                View row = rows.getChildAt(i);
                titles.add(((TextView) row.findViewById(android.R.id.title)).getText() + " "
                        + ((TextView) row.findViewById(android.R.id.text1)).getText());
            }
        }
        return titles;
    }

    private static float total(List<Map.Entry<String, Integer>> counts) {
        float total = 0;
        for (Map.Entry<String, Integer> e : counts) {
            total += e.getValue();
        }
        return total;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
