/*
 * Stand-in for the platform's ad-revenue (MIB) calls (getMIBInfo, enableMIBAccount, getMIBPostionInfo,
 * updateMIBPositionInfo), for tests and the start harness. The data file's "mib" keeps the application state and the
 * ad positions, each with its on/off, its setting and its daily figures (newest first, [revenue, impressions, clicks],
 * or null for a day without figures, which the histories leave out); every total, change, estimate and history is
 * summed from those days, dated back from today.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class Mib implements StandIn.Area {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/mib", c -> {
			if (c.user() != null)
				c.json(new JSONObject().put("mib", info(s.data, Integer.parseInt(c.p("days", "30")))));
		});
		s.on("POST", StandIn.API, "/mib", c -> {
			if (c.user() == null)
				return;
			JSONObject mib = s.data.getJSONObject("mib");
			if (mib.getInt("applied") == 0)
				mib.put("applied", 1).put("status", 0);
			c.json(new JSONObject().put("message", "申請已送出"));
		});
		s.on("GET", StandIn.API, "/mib/positions/{id}", c -> {
			if (c.user() == null)
				return;
			JSONObject p = position(s.data, c.var("id"));
			if (p == null) {
				c.error(200, "Position not found", "404");
				return;
			}
			c.json(new JSONObject().put("position", new JSONObject().put("id", p.getString("id")).put("enabled", p.getBoolean("enabled"))
					.put("fixed_ad_box", p.getInt("setting") == 1 || p.getInt("setting") == 6)));
		});
		s.on("POST", StandIn.API, "/mib/positions/{id}", c -> {
			if (c.user() == null)
				return;
			JSONObject p = position(s.data, c.var("id"));
			if (p == null) {
				c.error(200, "Position not found", "404");
				return;
			}
			if (c.p("enabled") != null)
				p.put("enabled", c.p("enabled").equals("1"));
			if (c.p("setting") != null)
				p.put("setting", Integer.parseInt(c.p("setting")));
			c.json(new JSONObject().put("mib", info(s.data, 90)));
		});
	}

	private static JSONObject position(JSONObject data, String id) throws JSONException {
		JSONArray all = data.getJSONObject("mib").getJSONArray("positions");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("id").equals(id))
				return all.getJSONObject(i);
		return null;
	}

	/** Sum of one figure (0 revenue, 1 impressions, 2 clicks) over the days ago from..to-1 (today is 0). */
	private static double sum(JSONArray daily, int figure, int from, int to) throws JSONException {
		double sum = 0;
		for (int i = Math.max(0, from); i < Math.min(to, daily.length()); i++)
			if (!daily.isNull(i))
				sum += daily.getJSONArray(i).getDouble(figure);
		return sum;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** The "mib" object as the API shows it, with `days` days of history. */
	public static JSONObject info(JSONObject data, int days) throws JSONException {
		JSONObject state = data.getJSONObject("mib");
		LocalDate today = LocalDate.now();
		int intoMonth = today.getDayOfMonth();
		int lastMonthDays = today.minusMonths(1).lengthOfMonth();
		int beforeDays = today.minusMonths(2).lengthOfMonth();
		JSONObject groups = new JSONObject().put("blog", new JSONArray()).put("article", new JSONArray()).put("other", new JSONArray());
		double[] total = new double[days];
		int[] blank = new int[days];
		double thisMonth = 0, samePeriodLast = 0, lastMonth = 0, monthBefore = 0;
		JSONArray positions = state.getJSONArray("positions");
		for (int i = 0; i < positions.length(); i++) {
			JSONObject p = positions.getJSONObject(i);
			JSONArray daily = p.getJSONArray("daily");
			double revenue = sum(daily, 0, 0, intoMonth), imp = sum(daily, 1, 0, intoMonth), click = sum(daily, 2, 0, intoMonth);
			double before = sum(daily, 0, lastMonthDays, lastMonthDays + intoMonth);
			thisMonth += revenue;
			samePeriodLast += before;
			lastMonth += sum(daily, 0, intoMonth, intoMonth + lastMonthDays);
			monthBefore += sum(daily, 0, intoMonth + lastMonthDays, intoMonth + lastMonthDays + beforeDays);
			JSONArray history = new JSONArray();
			for (int d = Math.min(days, daily.length()) - 1; d >= 0; d--) {
				if (daily.isNull(d)) {
					blank[d]++;
					continue;
				}
				history.put(new JSONObject().put("date", today.minusDays(d).format(DAY)).put("value", money(daily.getJSONArray(d).getDouble(0))));
				total[d] += daily.getJSONArray(d).getDouble(0);
			}
			groups.getJSONArray(p.getString("group")).put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
					.put("modifable", p.getString("modifable")).put("revenue", money(revenue))
					.put("difference_percentage", StandIn.percent(revenue, before))
					.put("imp", String.valueOf((long) imp)).put("click", String.valueOf((long) click))
					.put("ctr", imp == 0 ? "0" : String.format(Locale.ROOT, "%.4f", click / imp))
					.put("history", new JSONObject().put("data", history)));
		}
		JSONArray history = new JSONArray();
		for (int d = days - 1; d >= 0; d--)
			if (blank[d] < positions.length())
				history.put(new JSONObject().put("date", today.minusDays(d).format(DAY)).put("value", money(total[d])));
		JSONArray revenue = new JSONArray()
				.put(new JSONObject().put("amount", money(thisMonth)).put("difference_percentage", StandIn.percent(thisMonth, samePeriodLast)))
				.put(new JSONObject().put("amount", money(lastMonth)).put("difference_percentage", StandIn.percent(lastMonth, monthBefore)));
		return new JSONObject().put("applied", state.getInt("applied")).put("status", state.getInt("status"))
				.put("payable", state.getInt("payable"))
				.put("estimated_revenue", money(thisMonth / intoMonth * today.lengthOfMonth()))
				.put("estimated_revenue_last", money(lastMonth))
				.put("blog", new JSONObject().put("revenue", revenue).put("positions", groups))
				.put("history", new JSONObject().put("data", history));
	}
}
