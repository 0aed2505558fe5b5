/*
 * Tests the month and position screens reached from the ad-revenue tab of MainPageActivity, with
 * StandIn's "mib" data edited in place before each screen loads. Each position holds a "daily"
 * array indexed by days ago, with today as 0. Its entries are arrays with the revenue first, or
 * null for a day without figures. blank writes those nulls, and lastMonth sums the remaining
 * values the way the screen does. open waits for the tab to finish loading, taps a row and builds
 * the started screen from its intent.
 */
package net.cybelio.android.panel.edit;

import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.LineGraph;

import java.time.LocalDate;
import java.util.Locale;

import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.MainPageActivity;
import net.cybelio.android.panel.R;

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

/** Job 8's drill-downs: the month screen and the position screen, opened from the ad-revenue tab. */
@RunWith(RobolectricTestRunner.class)
public class EditMIBIncomeActivityTest {
	private StandIn s;
	private JSONArray positions;
	/** Days ago (today is 0) where this month ends and last month ends, as the stand-in counts them. */
	private final int intoMonth = LocalDate.now().getDayOfMonth(), lastMonthEnd = intoMonth + LocalDate.now().minusMonths(1).lengthOfMonth();

	@Before
	public void setUp() throws Exception {
		s = StandIn.start();
		signIn(s, RuntimeEnvironment.getApplication());
		// This is the live array in StandIn's data, so edits here change what the screens receive;
		// indexes 0..3 follow the order named.
		positions = s.data.getJSONObject("mib").getJSONArray("positions"); // 影音, 側欄, 展開, 其他
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void lastMonthBarsCountEachPositionsOwnLastMonth() throws Exception {
		blank(positions.getJSONObject(1), intoMonth, lastMonthEnd); // 側欄 has no figures last month
		blank(positions.getJSONObject(2), 0, intoMonth); // 展開 has figures only last month
		blank(positions.getJSONObject(2), lastMonthEnd, 93);
		EditMIBIncomeAdActivity ad = open(R.id.blog_video_status, EditMIBIncomeAdActivity.class);
		BarGraph bars = ad.findViewById(R.id.bar_chart);
		waitFor(() -> bars.getBars().size() == 3);

		((Spinner) ad.findViewById(R.id.spinner1)).setSelection(1); // 上月
		shadowOf(Looper.getMainLooper()).idle();
		// The first bar is expected to be 0, matching the position blanked for last month. The
		// next two are position 0's and position 2's own last-month sums. The 0.01 tolerance
		// covers float sums of rounded values.
		assertEquals(0, bars.getBars().get(0).getGoalValue(), 0.001);
		assertEquals(lastMonth(positions.getJSONObject(0)), bars.getBars().get(1).getGoalValue(), 0.01);
		assertEquals(lastMonth(positions.getJSONObject(2)), bars.getBars().get(2).getGoalValue(), 0.01);
	}

	@Test
	public void monthScreenShowsAHistoryWithoutLastMonth() throws Exception {
		for (int i = 0; i < positions.length(); i++)
			blank(positions.getJSONObject(i), intoMonth, lastMonthEnd);
		EditMIBIncomeMonthActivity month = open(R.id.this_month_status, EditMIBIncomeMonthActivity.class);
		Spinner spinner = month.findViewById(R.id.spinner1);
		// A positive chart maximum shows that this month's history was plotted even though last
		// month is empty for every position.
		waitFor(() -> spinner.getSelectedItem() != null && ((LineGraph) month.findViewById(R.id.line_chart)).getMaxY() > 0);
		assertEquals("本月", spinner.getSelectedItem());
	}

	@Test
	public void screensOfABlogWithTheVideoPositionAlone() throws Exception {
		// Index 2 goes first, because removing index 1 first would shift 展開 to index 1.
		positions.remove(2); // 展開
		positions.remove(1); // 側欄
		// The expected video figure comes from Mib.info over the same edited data, so it follows
		// these removals.
		String video = Mib.info(s.data, 90).getJSONObject("blog").getJSONObject("positions").getJSONArray("blog")
				.getJSONObject(0).getString("revenue");

		EditMIBIncomeAdActivity ad = open(R.id.blog_video_status, EditMIBIncomeAdActivity.class);
		waitFor(() -> !text(ad, R.id.revenue).isEmpty());
		assertEquals("NT$" + Helper.floatFormat(video), text(ad, R.id.revenue));

		EditMIBIncomeAdActivity sidebar = open(R.id.blog_sidebar, EditMIBIncomeAdActivity.class);
		waitFor(() -> !text(sidebar, R.id.revenue).isEmpty());
		// The sidebar screen has no position data left and must show zero, formatted the same way.
		assertEquals("NT$" + Helper.floatFormat(0.0), text(sidebar, R.id.revenue));

		EditMIBIncomeMonthActivity month = open(R.id.this_month_status, EditMIBIncomeMonthActivity.class);
		waitFor(() -> !text(month, R.id.revenue).isEmpty()); // 側欄 first
		assertEquals("NT$" + Helper.floatFormat(0.0), text(month, R.id.revenue));
		((Spinner) month.findViewById(R.id.spinner2)).setSelection(1); // 影音
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NT$" + Helper.floatFormat(video), text(month, R.id.revenue));
	}

	@Test
	public void aSwitchOfTheUnfoldPositionAppliesToItAfterTheTokenIsRefreshed() throws Exception {
		EditMIBIncomeAdActivity ad = open(R.id.blog_unfold, EditMIBIncomeAdActivity.class);
		Switch on = ad.findViewById(R.id.unfold_status_switch);
		waitFor(() -> on.isEnabled() && on.isChecked());

		// Expiring the tokens here means the switch's request needs a token refresh before it can
		// apply.
		s.expireAccessTokens();
		on.setChecked(false);
		waitFor(() -> !positions.getJSONObject(2).getBoolean("enabled"));
		// The video position must keep its own enabled state and setting.
		assertTrue(positions.getJSONObject(0).getBoolean("enabled"));
		assertEquals(1, positions.getJSONObject(0).getInt("setting"));
	}

	/** Opens the ad-revenue tab, taps a row and starts the screen that it asks for. */
	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)
				.putExtra("params page", MainPageActivity.Menus.MIB);
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
		// The loading view may not exist yet, so null is treated as still loading.
		waitFor(() -> {
			View loading = main.findViewById(R.id.loading_progress);
			return loading != null && loading.getVisibility() == View.GONE && !text(main, R.id.mib_status).isEmpty();
		});
		main.findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Leaves a position without figures on the days ago from..to-1. */
	private static void blank(JSONObject position, int from, int to) throws Exception {
		// from is included and to is not: blank(p, 0, 10) clears today and the nine days before.
		for (int d = from; d < to; d++)
			position.getJSONArray("daily").put(d, JSONObject.NULL);
	}

	/** Last month's revenue of a position, summed as the screen sums the history's values. */
	private float lastMonth(JSONObject position) throws Exception {
		float sum = 0;
		JSONArray daily = position.getJSONArray("daily");
		// Each day is rounded to two decimals through String.format and parsed back before
		// summing, e.g. 1.234 becomes 1.23. Locale.ROOT keeps a dot as the decimal mark so that
		// parseFloat can read it.
		for (int d = intoMonth; d < lastMonthEnd; d++)
			if (!daily.isNull(d))
				sum += Float.parseFloat(String.format(Locale.ROOT, "%.2f", daily.getJSONArray(d).getDouble(0)));
		return sum;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
