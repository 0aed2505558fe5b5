/*
 * Stand-in for the platform's article list and delete calls (getAllArticleList, deleteArticle), for tests and the
 * start harness: the data file's "articles" (newest first, shared with ArticleEdit), paged; a delete removes it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class Articles implements StandIn.Area {
	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/blog/articles", c -> {
			if (c.user() != null)
				c.json(StandIn.page(c, s.data.getJSONArray("articles"), "articles", 20));
		});
		s.on("DELETE", StandIn.API, "/blog/articles/{id}", c -> {
			if (c.user() == null)
				return;
			JSONArray articles = s.data.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) {
				if (articles.getJSONObject(i).getString("id").equals(c.var("id"))) {
					articles.remove(i);
					c.json(new JSONObject().put("message", "Article deleted"));
					return;
				}
			}
			c.error(200, "Article not found", "404");
		});
	}
}
