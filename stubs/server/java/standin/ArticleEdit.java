/*
 * Stand-in for the platform's article writing calls (getArticle, addArticle, updateArticle) and its category lists
 * (getCategorieList, getBlogCategorieList), for tests and the start harness. Articles live in the data file's
 * "articles" array (newest first); an update changes only the fields that were sent.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArticleEdit implements StandIn.Area {
	/** Request parameter -> article field; fields that the request leaves out stay as they are. */
	private static final String[][] FIELDS = {{"title", "title"}, {"body", "body"}, {"status", "status"},
			{"public_at", "public_at"}, {"category_id", "category_id"}, {"site_category_id", "site_category_id"},
			{"sub_site_category_id", "sub_site_category_id"}, {"use_nl2br", "use_nl2br"}, {"comment_perm", "comment_perm"},
			{"comment_hidden", "comment_hidden"}, {"tags", "tags_string"}, {"thumb", "thumb"}, {"cover", "cover"},
			{"trackback", "trackback"}, {"password", "password"}, {"password_hint", "password_hint"},
			{"friend_group_ids", "friend_group_ids"}};

	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/blog/articles/{id}", c -> {
			if (c.user() == null)
				return;
			JSONObject article = find(s.data, c.var("id"));
			if (article == null)
				c.error(200, "Article not found", "404");
			else
				c.json(new JSONObject().put("article", article));
		});
		s.on("POST", StandIn.API, "/blog/articles", c -> {
			if (c.user() == null)
				return;
			JSONArray articles = s.data.getJSONArray("articles");
			int id = 0;
			for (int i = 0; i < articles.length(); i++)
				id = Math.max(id, Integer.parseInt(articles.getJSONObject(i).getString("id")));
			JSONObject article = new JSONObject().put("id", String.valueOf(id + 1)).put("title", "").put("body", "")
					.put("status", "2").put("public_at", String.valueOf(System.currentTimeMillis() / 1000))
					.put("thumb", "").put("cover", "").put("link", "{{base}}/post/" + (id + 1))
					.put("category_id", "0").put("site_category_id", "0").put("sub_site_category_id", "0")
					.put("tags_string", "").put("comment_perm", "1").put("info", new JSONObject().put("hit", 0));
			set(c, article);
			// newest first
			JSONArray all = new JSONArray().put(article);
			for (int i = 0; i < articles.length(); i++)
				all.put(articles.get(i));
			s.data.put("articles", all);
			c.json(new JSONObject().put("article", article));
		});
		s.on("POST", StandIn.API, "/blog/articles/{id}", c -> {
			if (c.user() == null)
				return;
			JSONObject article = find(s.data, c.var("id"));
			if (article == null) {
				c.error(200, "Article not found", "404");
				return;
			}
			set(c, article);
			c.json(new JSONObject().put("article", article));
		});
		s.on("GET", StandIn.API, "/blog/site_categories", c -> {
			if (c.user() != null)
				c.json(new JSONObject().put("categories", s.data.getJSONArray("site_categories")));
		});
		s.on("GET", StandIn.API, "/blog/categories", c -> {
			if (c.user() != null)
				c.json(new JSONObject().put("categories", s.data.getJSONArray("categories")));
		});
	}

	static JSONObject find(JSONObject data, String id) throws JSONException {
		JSONArray articles = data.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++)
			if (articles.getJSONObject(i).getString("id").equals(id))
				return articles.getJSONObject(i);
		return null;
	}

	/** Takes the sent fields; each share flag "1" records that the article went out to that network. */
	private static void set(StandIn.Call c, JSONObject article) throws JSONException {
		for (String[] f : FIELDS)
			if (c.p(f[0]) != null)
				article.put(f[1], c.p(f[0]));
		for (String network : new String[]{"twitter", "facebook", "plurk"}) {
			if (!"1".equals(c.p("share_" + network)))
				continue;
			JSONArray shared = article.optJSONArray("shared_to");
			if (shared == null)
				article.put("shared_to", shared = new JSONArray());
			if (!shared.toString().contains("\"" + network + "\""))
				shared.put(network);
		}
	}
}
