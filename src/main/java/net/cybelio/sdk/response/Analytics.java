/*
 * Turns an analytics answer into a Blog tree of plain holder classes: hit counts, daily statistics
 * and four ranked lists. parseJSON walks each optional section and fills a holder only when that
 * section is present. It reads values with optInt and optString, so an absent number reads as 0
 * and an absent string as empty.
 */
package net.cybelio.sdk.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The blog's analytics, read from "analytics"."blog". statistics.data runs oldest day first.
 */
public class Analytics extends BasicResponse {
	public static class Blog {
		public Hits hits;
		public Statistics statistics;
		public List<BasicArticleInfo> hot_articles;
		public List<Referer> referer;
		public List<Keywords> keywords;
		public List<Sourcetype> source_type;
	}

	public static class Hits {
		public int daily;
		public int total;
	}

	public static class Statistics {
		public boolean is_addon_service;
		public List<StatisticData> data;
	}

	public static class StatisticData {
		public String date;
		public int value;
	}

	public static class BasicArticleInfo {
		public String id;
		public String title;
	}

	public static class Referer {
		public String keyword;
		public int count;
	}

	public static class Keywords {
		public String keyword;
		public int count;
	}

	/** An inner class: the screens build their own entries with analytics.new Sourcetype(). */
	public class Sourcetype {
		public String source;
		public int count;
	}

	public Blog blog;

	public Analytics(String response) throws JSONException {
		super(response);
	}

	@Override
	protected void parseJSON(JSONObject json) throws JSONException {
		super.parseJSON(json);
		JSONObject analytics = json.optJSONObject("analytics");
		JSONObject b = analytics == null ? null : analytics.optJSONObject("blog");
		// With no "analytics" object or no "blog" object, blog stays null and no section is read.
		if (b == null) {
			return;
		}
		blog = new Blog();
		JSONObject h = b.optJSONObject("hits");
		if (h != null) {
			blog.hits = new Hits();
			blog.hits.daily = h.optInt("daily");
			blog.hits.total = h.optInt("total");
		}
		JSONObject s = b.optJSONObject("statistics");
		if (s != null) {
			blog.statistics = new Statistics();
			blog.statistics.is_addon_service = s.optBoolean("is_addon_service");
			// data is created whenever "statistics" exists, so it is an empty list, not null, when
			// the "data" array is missing.
			blog.statistics.data = new ArrayList<StatisticData>();
			JSONArray data = s.optJSONArray("data");
			// getJSONObject throws JSONException when an entry is not an object; that ends parsing
			// and propagates out of the constructor.
			for (int i = 0; data != null && i < data.length(); i++) {
				StatisticData d = new StatisticData();
				d.date = data.getJSONObject(i).optString("date");
				d.value = data.getJSONObject(i).optInt("value");
				blog.statistics.data.add(d);
			}
		}
		JSONArray array = b.optJSONArray("hot_articles");
		// Unlike statistics.data, each of the four lists below stays null when its array is
		// absent, and is empty only when the array is empty.
		if (array != null) {
			blog.hot_articles = new ArrayList<BasicArticleInfo>();
			for (int i = 0; i < array.length(); i++) {
				BasicArticleInfo a = new BasicArticleInfo();
				a.id = array.getJSONObject(i).optString("id");
				a.title = array.getJSONObject(i).optString("title");
				blog.hot_articles.add(a);
			}
		}
		array = b.optJSONArray("referer");
		if (array != null) {
			blog.referer = new ArrayList<Referer>();
			for (int i = 0; i < array.length(); i++) {
				Referer r = new Referer();
				r.keyword = array.getJSONObject(i).optString("keyword");
				r.count = array.getJSONObject(i).optInt("count");
				blog.referer.add(r);
			}
		}
		array = b.optJSONArray("keywords");
		if (array != null) {
			blog.keywords = new ArrayList<Keywords>();
			for (int i = 0; i < array.length(); i++) {
				Keywords k = new Keywords();
				k.keyword = array.getJSONObject(i).optString("keyword");
				k.count = array.getJSONObject(i).optInt("count");
				blog.keywords.add(k);
			}
		}
		array = b.optJSONArray("source_type");
		if (array != null) {
			blog.source_type = new ArrayList<Sourcetype>();
			for (int i = 0; i < array.length(); i++) {
				// Creating the inner Sourcetype here binds it to this Analytics instance. That
				// works because parseJSON is an instance method, even though it runs inside the
				// superclass constructor.
				Sourcetype t = new Sourcetype();
				t.source = array.getJSONObject(i).optString("source");
				t.count = array.getJSONObject(i).optInt("count");
				blog.source_type.add(t);
			}
		}
	}
}
