/*
 * Stand-in for the platform's blog comments (getCommentList, the comment read of MessageDetailActivity, replyComment),
 * for tests and the start harness: the data file's "comments", filtered, sorted and paged; reading marks them read,
 * a reply is kept on each comment.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Comments implements StandIn.Area {
	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/blog/comments", c -> {
			if (c.user() == null)
				return;
			boolean noreply = "noreply".equals(c.p("filter"));
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject comment : all(s))
				if (!noreply || comment.isNull("reply"))
					list.add(comment);
			int order = c.p("sort", "date-posted-desc").endsWith("asc") ? 1 : -1;
			list.sort((a, b) -> order * Long.compare(a.optLong("created_at"), b.optLong("created_at")));
			c.json(StandIn.page(c, new JSONArray(list), "comments", 20));
		});
		s.on("GET", StandIn.API, "/blog/comments/{ids}", c -> {
			if (c.user() == null)
				return;
			JSONArray read = new JSONArray();
			for (JSONObject comment : byIds(s, c.var("ids"))) {
				if (comment.optLong("read_at") == 0)
					comment.put("read_at", System.currentTimeMillis() / 1000);
				read.put(comment);
			}
			c.json(new JSONObject().put("comments", read));
		});
		s.on("POST", StandIn.API, "/blog/comments/reply", c -> {
			if (c.user() == null)
				return;
			List<JSONObject> comments = byIds(s, c.p("ids", ""));
			if (comments.isEmpty() || c.p("body", "").trim().isEmpty()) {
				c.error(200, "留言或回覆內容不存在", "400");
				return;
			}
			for (JSONObject comment : comments)
				comment.put("reply", c.p("body"));
			c.json(new JSONObject().put("comments", new JSONArray(comments)));
		});
	}

	private static List<JSONObject> all(StandIn s) throws JSONException {
		JSONArray comments = s.data.getJSONArray("comments");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < comments.length(); i++)
			list.add(comments.getJSONObject(i));
		return list;
	}

	/** The comments whose id is in the comma-joined list. */
	private static List<JSONObject> byIds(StandIn s, String ids) throws JSONException {
		List<String> wanted = Arrays.asList(ids.split(","));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject comment : all(s))
			if (wanted.contains(comment.optString("id")))
				found.add(comment);
		return found;
	}
}
