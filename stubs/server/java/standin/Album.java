/*
 * Stand-in for the platform's photo album calls (getSetAndFolderList, getSetList, getElementListBySet, getElement,
 * uploadElement), for tests and the start harness. Folders, sets and photos live in the data file's "album"; an
 * upload adds a photo whose image file the stand-in then serves under /img/upload/.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Album implements StandIn.Area {
	/** Uploaded image files by name. */
	private final Map<String, byte[]> files = new HashMap<>();

	@Override
	public void routes(StandIn s) {
		s.on("GET", "img", "/upload/{file}", c -> {
			byte[] file = files.get(c.var("file"));
			if (file == null)
				c.error(404, "No such file", "404");
			else
				c.send(200, c.var("file").endsWith(".png") ? "image/png" : "image/jpeg", file);
		});
		s.on("GET", StandIn.API, "/album/setfolders", c -> {
			if (c.user() == null)
				return;
			JSONObject album = s.data.getJSONObject("album");
			JSONArray list = new JSONArray();
			JSONArray folders = album.getJSONArray("folders");
			for (int i = 0; i < folders.length(); i++) {
				JSONObject f = folders.getJSONObject(i);
				JSONArray sets = sets(s, f.getString("id"));
				list.put(new JSONObject().put("id", f.getString("id")).put("type", "folder").put("title", f.getString("title"))
						.put("thumb", sets.length() > 0 ? sets.getJSONObject(0).getString("thumb") : s.img("folder-" + f.getString("id"))));
			}
			JSONArray sets = sets(s, "");
			for (int i = 0; i < sets.length(); i++)
				list.put(sets.getJSONObject(i).put("type", "set"));
			c.json(StandIn.page(c, list, "setfolders", 20));
		});
		s.on("GET", StandIn.API, "/album/sets", c -> {
			if (c.user() != null)
				c.json(StandIn.page(c, sets(s, c.p("parent_id", "")), "sets", 20));
		});
		s.on("GET", StandIn.API, "/album/elements", c -> {
			if (c.user() == null)
				return;
			JSONArray elements = s.data.getJSONObject("album").getJSONArray("elements");
			JSONArray list = new JSONArray();
			for (int i = 0; i < elements.length(); i++)
				if (elements.getJSONObject(i).getString("set_id").equals(c.p("set_id", "")))
					list.put(elements.getJSONObject(i));
			c.json(StandIn.page(c, list, "elements", 20));
		});
		s.on("GET", StandIn.API, "/album/elements/{id}", c -> {
			if (c.user() == null)
				return;
			JSONArray elements = s.data.getJSONObject("album").getJSONArray("elements");
			for (int i = 0; i < elements.length(); i++) {
				if (elements.getJSONObject(i).getString("id").equals(c.var("id"))) {
					c.json(new JSONObject().put("element", elements.getJSONObject(i)));
					return;
				}
			}
			c.error(200, "Element not found", "404");
		});
		s.on("POST", StandIn.API, "/album/elements", c -> {
			Map<String, String[]> parts = multipart(c);
			String[] token = parts.get("access_token"), set = parts.get("set_id"), file = parts.get("upload_file");
			Long until = s.accessTokens.get(token == null ? "" : token[0]);
			if (until == null || until < System.currentTimeMillis()) {
				c.error(401, StandIn.INVALID_TOKEN, "invalid_token");
				return;
			}
			String setId = set == null ? "" : set[0];
			if (!setId.isEmpty() && !has(s.data.getJSONObject("album").getJSONArray("sets"), setId)) {
				c.error(200, "Set not found", "404");
				return;
			}
			if (file == null || file[0].isEmpty()) {
				c.error(200, "No file uploaded", "400");
				return;
			}
			JSONObject album = s.data.getJSONObject("album");
			JSONArray elements = album.getJSONArray("elements");
			int n = 0;
			for (int i = 0; i < elements.length(); i++)
				n = Math.max(n, Integer.parseInt(elements.getJSONObject(i).getString("id").substring(1)));
			String id = "e" + (n + 1);
			byte[] bytes = file[0].getBytes(StandardCharsets.ISO_8859_1);
			String name = id + (file[0].startsWith("\u0089PNG") ? ".png" : ".jpg");
			files.put(name, bytes);
			JSONObject quota = s.data.getJSONObject("account").getJSONObject("quota");
			quota.put("album_space_usage", quota.getInt("album_space_usage") + (bytes.length + 1048575) / 1048576);
			String url = s.base + "/img/upload/" + name;
			JSONObject element = new JSONObject().put("id", id).put("set_id", setId).put("title", file[1])
					.put("thumb", url).put("original", url);
			// newest first
			JSONArray all = new JSONArray().put(element);
			for (int i = 0; i < elements.length(); i++)
				all.put(elements.get(i));
			album.put("elements", all);
			c.json(new JSONObject().put("element", element));
		});
	}

	/** The sets under a folder ("" = top level), each with its first photo's thumb. */
	private static JSONArray sets(StandIn s, String parent) throws JSONException {
		JSONObject album = s.data.getJSONObject("album");
		JSONArray sets = album.getJSONArray("sets"), elements = album.getJSONArray("elements"), list = new JSONArray();
		for (int i = 0; i < sets.length(); i++) {
			JSONObject set = sets.getJSONObject(i);
			if (!set.optString("parent_id").equals(parent))
				continue;
			String thumb = s.img("set-" + set.getString("id"));
			for (int j = elements.length() - 1; j >= 0; j--)
				if (elements.getJSONObject(j).getString("set_id").equals(set.getString("id")))
					thumb = elements.getJSONObject(j).getString("thumb");
			list.put(new JSONObject().put("id", set.getString("id")).put("title", set.getString("title")).put("thumb", thumb));
		}
		return list;
	}

	private static boolean has(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("id").equals(id))
				return true;
		return false;
	}

	/** A multipart/form-data body: part name -> {value (bytes as ISO-8859-1 text), file name}. */
	static Map<String, String[]> multipart(StandIn.Call c) {
		Map<String, String[]> parts = new HashMap<>();
		String type = c.x.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0)
			return parts;
		String boundary = "--" + type.substring(at + 9).replace("\"", "");
		String body = new String(c.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end), value = part.substring(end + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file == null)
				value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			if (name != null)
				parts.put(name, new String[]{value, file == null ? "" : file});
		}
		return parts;
	}

	private static String attr(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
