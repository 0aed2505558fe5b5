/*
 * Stand-in for the platform's account settings calls (profile, blog info, password, avatar upload, cellphone
 * verification, a user's public info), the maker's apps list (api.apps.example) and the zip-code service
 * (zipcode.example), for tests and the start harness. State: the data file's "account" and "settings" keys.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class AccountSettings implements StandIn.Area {
	private static final String[] PROFILE = {"display_name", "email", "gender", "area", "sub_area", "address", "phone", "birth",
			"education", "calling_code"};
	/** Uploaded avatars by file name; the avatar's version (the seed's is 1). */
	private final Map<String, byte[]> avatars = new HashMap<>();
	private int version = 1;

	@Override
	public void routes(StandIn s) {
		s.on("POST", StandIn.API, "/account/info", c -> {
			JSONObject account = c.user();
			if (account == null || !password(c, account, c.p("password")))
				return;
			for (String field : PROFILE)
				if (c.p(field) != null)
					account.put(field, c.p(field));
			c.json(new JSONObject().put("account", Account.info(s.data)));
		});
		s.on("POST", StandIn.API, "/account/password", c -> {
			JSONObject account = c.user();
			if (account == null || !password(c, account, c.p("password")))
				return;
			if (c.p("new_password", "").isEmpty()) {
				c.error(200, "新密碼不可空白", "empty_password");
				return;
			}
			account.put("password", c.p("new_password"));
			c.json(new JSONObject().put("message", "密碼已變更"));
		});
		s.on("POST", StandIn.API, "/account/avatar", c -> {
			Map<String, String[]> parts = Album.multipart(c);
			Long until = s.accessTokens.get(parts.getOrDefault("access_token", new String[]{""})[0]);
			if (until == null || until <= System.currentTimeMillis()) {
				c.error(401, StandIn.INVALID_TOKEN, "invalid_token");
				return;
			}
			if (!parts.containsKey("upload_file")) {
				c.error(200, "沒有上傳的圖片", "no_file");
				return;
			}
			// The account keeps one avatar address; a new upload changes what it serves (and its query, for caches).
			String file = s.data.getJSONObject("account").getString("name") + ".png";
			avatars.put(file, parts.get("upload_file")[0].getBytes(StandardCharsets.ISO_8859_1));
			String url = "{{base}}/img/avatars/" + file + "?v=" + (++version);
			s.data.getJSONObject("account").put("avatar", url);
			c.json(new JSONObject().put("avatar", url));
		});
		s.on("GET", "img", "/avatars/{file}", c -> {
			if (avatars.containsKey(c.var("file")))
				c.send(200, "image/jpeg", avatars.get(c.var("file")));
			else
				c.redirect(s.base + "/img/" + c.var("file"));
		});
		s.on("GET", StandIn.API, "/account/cellphone_verification", c -> {
			JSONObject account = c.user();
			if (account != null)
				c.json(cellphone(account));
		});
		s.on("POST", StandIn.API, "/account/cellphone_verification", c -> {
			if (c.user() == null)
				return;
			if (c.p("cellphone", "").isEmpty() || c.p("calling_code", "").isEmpty()) {
				c.error(200, "請輸入手機號碼", "empty_cellphone");
				return;
			}
			// The code the platform would send by SMS; the stand-in keeps it in its state.
			settings(s).put("sms", new JSONObject().put("cellphone", c.p("cellphone")).put("calling_code", c.p("calling_code"))
					.put("code", String.format("%06d", new Random().nextInt(1000000))));
			c.json(new JSONObject().put("message", "驗證碼已寄出"));
		});
		s.on("POST", StandIn.API, "/account/cellphone_verification/code", c -> {
			JSONObject account = c.user();
			if (account == null)
				return;
			JSONObject sms = settings(s).optJSONObject("sms");
			if (sms == null || !sms.getString("code").equals(c.p("code"))) {
				c.error(200, "驗證碼錯誤", "invalid_code");
				return;
			}
			settings(s).remove("sms");
			account.put("phone", sms.getString("cellphone")).put("calling_code", sms.getString("calling_code"))
					.put("cellphone_verified", "1");
			c.json(cellphone(account));
		});
		s.on("GET", StandIn.API, "/users/{name}", c -> {
			if (c.user() == null)
				return;
			JSONObject account = s.data.getJSONObject("account");
			if (!account.getString("name").equals(c.var("name"))) {
				c.error(200, "User not found", "user_not_found");
				return;
			}
			c.json(new JSONObject().put("user", new JSONObject().put("name", account.getString("name"))
					.put("display_name", account.getString("display_name")).put("avatar", account.getString("avatar"))));
		});
		s.on("POST", StandIn.API, "/blog/info", c -> {
			JSONObject account = c.user();
			if (account == null)
				return;
			JSONObject blog = account.getJSONObject("blog");
			for (String field : new String[]{"name", "description", "keyword"})
				if (c.p(field) != null)
					blog.put(field, c.p(field));
			if (c.p("site_category_id") != null) {
				JSONArray categories = s.data.getJSONArray("site_categories");
				String name = null;
				for (int i = 0; i < categories.length(); i++)
					if (categories.getJSONObject(i).getString("id").equals(c.p("site_category_id")))
						name = categories.getJSONObject(i).getString("name");
				if (name == null) {
					c.error(200, "沒有這個分類", "invalid_category");
					return;
				}
				blog.put("site_category", name);
			}
			c.json(new JSONObject().put("blog", blog));
		});
		s.on("GET", "api.apps.example", "/mobile/apps", c -> {
			JSONArray apps = new JSONArray();
			JSONArray all = settings(s).getJSONArray("apps");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getString("os").equals(c.p("os", "android")))
					apps.put(all.getJSONObject(i));
			c.json(new JSONObject().put("apps", apps));
		});
		// The zip-code lists are the app's own raw resources; the stand-in's version says whether the app's copy is old.
		s.on("GET", "zipcode.example", "/glossary/twzipcode", c -> {
			int version = settings(s).getInt("zipcode_version");
			int have;
			try {
				have = Integer.parseInt(c.p("version", "0"));
			} catch (NumberFormatException e) {
				have = 0;
			}
			JSONObject answer = new JSONObject().put("version", version).put("expired", have < version ? 1 : 0);
			if (have < version) {
				String file = "true".equals(c.p("is_show_state_region")) ? "twzipcode_setting.json" : "twzipcode_mib.json";
				answer.put("data", new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/" + file)),
						StandardCharsets.UTF_8)).getJSONArray("data"));
			}
			c.json(200, answer);
		});
	}

	private static JSONObject settings(StandIn s) throws JSONException {
		return s.data.getJSONObject("settings");
	}

	/** Answers the error and gives false unless the password is the account's. */
	private static boolean password(StandIn.Call c, JSONObject account, String password) throws IOException, JSONException {
		if (account.getString("password").equals(password))
			return true;
		c.error(200, "密碼錯誤", "invalid_password");
		return false;
	}

	private static JSONObject cellphone(JSONObject account) throws JSONException {
		return new JSONObject().put("cellphone_verified", account.optString("cellphone_verified", "0"))
				.put("cellphone", new JSONObject().put("cellphone", account.getString("phone")).put("calling_code", account.getString("calling_code")));
	}
}
