/*
 * Stand-in for the platform's blog analytics (getAnalyticData) and per-day hot articles (getArticleListByHotWithin),
 * for tests and the start harness. The data file's "analytics" keeps daily counts, newest (today) first: the blog's
 * daily_hits, each referer's, and in article_hits those of the blog's articles by id; answers sum them over the days asked.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Analytics implements StandIn.Area {
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/analytics", c -> {
			if (c.user() == null)
				return;
			JSONObject a = s.data.getJSONObject("analytics");
			int days = Integer.parseInt(c.p("days", "30"));
			JSONArray hits = a.getJSONArray("daily_hits");
			int total = a.getInt("hits_before");
			for (int i = 0; i < hits.length(); i++)
				total += hits.getInt(i);
			JSONArray data = new JSONArray();
			for (int i = days - 1; i >= 0; i--)
				data.put(new JSONObject().put("date", day(i)).put("value", hits.optInt(i)));

			JSONArray hot = new JSONArray();
			for (JSONObject article : ranked(articles(s.data), 0, Integer.parseInt(c.p("hot_days", "7"))))
				hot.put(new JSONObject().put("id", article.getString("id")).put("title", article.getString("title"))
						.put("hit", article.getInt("count")));

			List<JSONObject> referers = ranked(a.getJSONArray("referers"), 0, days);
			JSONArray referer = new JSONArray();
			Map<String, Integer> keywords = new LinkedHashMap<>(), sources = new LinkedHashMap<>();
			for (JSONObject r : referers) {
				referer.put(new JSONObject().put("url", r.getString("url")).put("keyword", r.getString("keyword"))
						.put("count", r.getInt("count")));
				if (!r.getString("keyword").isEmpty())
					keywords.merge(r.getString("keyword"), r.getInt("count"), Integer::sum);
				sources.merge(r.getString("source"), r.getInt("count"), Integer::sum);
			}
			JSONObject blog = new JSONObject()
					.put("hits", new JSONObject().put("daily", hits.optInt(0)).put("total", total))
					.put("statistics", new JSONObject().put("is_addon_service", a.getBoolean("is_addon_service")).put("data", data))
					.put("hot_articles", hot)
					.put("referer", referer)
					.put("keywords", counts(keywords, "keyword"))
					.put("source_type", counts(sources, "source"));
			c.json(new JSONObject().put("analytics", new JSONObject().put("blog", blog)));
		});
		s.on("GET", StandIn.API, "/blog/hot_articles", c -> {
			if (c.user() == null)
				return;
			String date = c.p("date", day(0));
			int ago = (int) ChronoUnit.DAYS.between(LocalDate.parse(date, DAY), LocalDate.now());
			List<JSONObject> ranked = ranked(articles(s.data), ago, 1);
			JSONArray articles = new JSONArray();
			for (JSONObject article : ranked.subList(0, Math.min(ranked.size(), Integer.parseInt(c.p("limit", "5"))))) {
				JSONArray history = new JSONArray().put(new JSONObject().put("date", date).put("value", article.getInt("count")));
				articles.put(new JSONObject().put("id", article.getString("id")).put("title", article.getString("title"))
						.put("public_at", article.getString("public_at"))
						.put("hits", new JSONObject().put("history", new JSONObject().put("data", history))));
			}
			c.json(new JSONObject().put("hot_articles", new JSONArray().put(new JSONObject().put("date", date).put("articles", articles))));
		});
	}

	/** The blog's articles that have hits kept, each with its daily_hits. */
	private static JSONArray articles(JSONObject data) throws JSONException {
		JSONObject hits = data.getJSONObject("analytics").getJSONObject("article_hits");
		JSONArray all = data.optJSONArray("articles"), out = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject article = all.getJSONObject(i);
			if (hits.has(article.getString("id")))
				out.put(new JSONObject().put("id", article.getString("id")).put("title", article.getString("title"))
						.put("public_at", article.getString("public_at")).put("daily_hits", hits.getJSONArray(article.getString("id"))));
		}
		return out;
	}

	/** The yyyyMMdd date of ago days before today. */
	static String day(int ago) {
		return LocalDate.now().minusDays(ago).format(DAY);
	}

	/**
	 * Copies of the entries with a "count": the sum of their daily_hits from `from` days ago over `days` days;
	 * those with hits only, most first.
	 */
	private static List<JSONObject> ranked(JSONArray entries, int from, int days) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = new JSONObject(entries.getJSONObject(i).toString());
			int count = 0;
			for (int d = Math.max(0, from); d < from + days; d++)
				count += e.getJSONArray("daily_hits").optInt(d);
			if (count > 0)
				list.add(e.put("count", count));
		}
		list.sort((x, y) -> y.optInt("count") - x.optInt("count"));
		return list;
	}

	/** [{name: key, count}] most first. */
	private static JSONArray counts(Map<String, Integer> counts, String name) throws JSONException {
		List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
		list.sort((x, y) -> y.getValue() - x.getValue());
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> e : list)
			out.put(new JSONObject().put(name, e.getKey()).put("count", e.getValue()));
		return out;
	}
}
