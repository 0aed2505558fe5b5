/*
 * Stand-in for the platform's OAuth2 sign-in (authorize form, token, logout) on the API host, for tests and the
 * start harness. Checks the data file's account login and password; tokens live in memory.
 */
package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class SignIn implements StandIn.Area {
	static final long EXPIRES_IN = 3600;
	/** code -> redirect_uri it was given for. */
	private final Map<String, String> codes = new HashMap<>();

	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/oauth2/authorize", c -> c.html(form(c, "")));
		s.on("POST", StandIn.API, "/oauth2/authorize", c -> {
			JSONObject account = s.data.getJSONObject("account");
			if (!account.getString("login").equals(c.p("login")) || !account.getString("password").equals(c.p("password"))) {
				c.html(form(c, "帳號或密碼錯誤"));
				return;
			}
			String code = StandIn.newToken();
			codes.put(code, c.p("redirect_uri", ""));
			c.redirect(c.p("redirect_uri", "") + "?code=" + code);
		});
		s.on("POST", StandIn.API, "/oauth2/token", c -> {
			String grant = c.p("grant_type", "");
			boolean ok = grant.equals("authorization_code")
					? c.p("redirect_uri", "").equals(codes.remove(c.p("code", "")))
					: grant.equals("refresh_token") && s.refreshTokens.contains(c.p("refresh_token", ""));
			if (!ok) {
				c.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "Invalid or expired " + grant));
				return;
			}
			String access = StandIn.newToken();
			String refresh = grant.equals("refresh_token") ? c.p("refresh_token") : StandIn.newToken();
			s.accessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000);
			if (!s.refreshTokens.contains(refresh))
				s.refreshTokens.add(refresh);
			c.json(200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
					.put("expires_in", EXPIRES_IN).put("user_id", s.data.getJSONObject("account").getString("user_id")));
		});
		s.on("GET", StandIn.API, "/oauth2/logout", c -> {
			s.accessTokens.clear();
			s.refreshTokens.clear();
			c.redirect(c.p("redirect_uri", "/"));
		});
	}

	private static String form(StandIn.Call c, String error) {
		return "<html><body><form method=\"post\" action=\"authorize\">"
				+ (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
				+ "<input name=\"login\"><input name=\"password\" type=\"password\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + attr(c.p("redirect_uri", "")) + "\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + attr(c.p("client_id", "")) + "\">"
				+ "<button type=\"submit\">登入</button></form></body></html>";
	}

	private static String attr(String v) {
		return v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
