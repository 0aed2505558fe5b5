/*
 * Stand-in for the platform's account-info call (getAccountInfo), for tests and the start harness: the data file's
 * account, with its hits, revenue and quota figures computed from the state.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Account implements StandIn.Area {
	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/account", c -> {
			if (c.user() == null)
				return;
			JSONObject account = info(s.data);
			if (!"1".equals(c.p("with_blog_info")))
				account.remove("blog");
			if (!"1".equals(c.p("with_mib")))
				account.remove("mib");
			if (!"1".equals(c.p("with_analytics")))
				account.remove("analytics");
			c.json(new JSONObject().put("account", account));
		});
	}

	/** The whole account as the API shows it (other areas may answer it too, e.g. after an update). */
	static JSONObject info(JSONObject data) throws JSONException {
		JSONObject account = new JSONObject(data.getJSONObject("account").toString());
		account.remove("login");
		account.remove("password");
		JSONObject quota = account.getJSONObject("quota");
		quota.put("album_space_left", quota.getInt("album_space_quota") - quota.getInt("album_space_usage"));
		quota.put("album_upload_left", quota.getInt("album_upload_quota") - quota.getInt("album_upload_usage"));

		JSONArray hits = data.getJSONObject("analytics").getJSONArray("daily_hits");
		int monthly = 0;
		for (int i = 0; i < Math.min(30, hits.length()); i++)
			monthly += hits.getInt(i);
		JSONObject blog = new JSONObject()
				.put("hits", new JSONObject().put("daily", hits.optInt(0)).put("monthly", monthly))
				.put("hit_difference_percentage", StandIn.percent(hits.optInt(0), hits.optInt(1)))
				.put("hot_articles", new JSONArray());
		account.put("analytics", new JSONObject().put("blog", blog));

		JSONObject mib = Mib.info(data, 0);
		account.put("mib", new JSONObject().put("status", mib.getInt("status")).put("estimated_revenue", mib.getString("estimated_revenue"))
				.put("blog", mib.getInt("applied") == 0 ? JSONObject.NULL : new JSONObject().put("revenue", mib.getJSONObject("blog").getJSONArray("revenue"))));
		return account;
	}
}
