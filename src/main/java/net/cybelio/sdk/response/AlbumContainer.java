package net.cybelio.sdk.response;

import java.util.Locale;

import org.json.JSONObject;

/**
 * An entry of the album's top level: a folder of sets or a set.
 */
public class AlbumContainer {
	public enum Type {
		FOLDER, SET
	}

	public String id;
	public Type type;
	public String title;
	public String thumb;

	public AlbumContainer(JSONObject json) {
		id = json.optString("id", null);
		type = "folder".equals(json.optString("type").toLowerCase(Locale.US)) ? Type.FOLDER : Type.SET;
		title = json.optString("title", "");
		thumb = json.optString("thumb", "");
	}
}
