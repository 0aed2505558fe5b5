/*
 * Stand-in for the platform's servers (the API host with its OAuth2 sign-in, the apps list, the zip-code service,
 * the tracker and the image files), for tests and the start harness. Plain JDK HttpServer on 127.0.0.1, state in
 * memory, seeded from stubs/server/standin-data.json. Requests arrive as /<original host>/<path> (cybelio.redirect).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandIn {
	/** The platform's API host; sign-in lives there too, under /oauth2/. */
	public static final String API = "emma.cybelio.cc";
	public static final String INVALID_TOKEN = "The access token provided is invalid";

	/** An area adds its routes here. */
	public interface Area {
		void routes(StandIn s);
	}

	public interface Handler {
		void handle(Call c) throws Exception;
	}

	private record Route(String method, String host, String[] pattern, Handler handler) {
	}

	/** Every area, one line each; made anew for each server, so an area may keep its own state in fields. */
	private static Area[] areas() {
		return new Area[]{
				new SignIn(),
				new Account(),
				new Analytics(),
				new Mib(),
				new Comments(),
				new ArticleEdit(),
				new Album(),
				new Tracking(),
				new Events(),
				new Dashboard(),
				new Articles(),
				new AccountSettings(),
		};
	}

	/** The whole state: the data file's JSON, changed in place by the routes. */
	public final JSONObject data;
	public final String base;
	private final HttpServer server;
	private final List<Route> routes = new ArrayList<>();
	/** access token -> expiry (ms), and the refresh tokens, of the one account. */
	final Map<String, Long> accessTokens = new HashMap<>();
	final List<String> refreshTokens = new ArrayList<>();

	/** Starts a fresh stand-in and points cybelio.redirect at it. */
	public static StandIn start() throws IOException {
		StandIn s = new StandIn();
		System.setProperty("cybelio.redirect", s.base);
		return s;
	}

	private StandIn() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin-data.json")), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		on("GET", "img", "/{file}", c -> c.send(200, "image/png", png(c.var("file"))));
		for (Area a : areas())
			a.routes(this);
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("cybelio.redirect");
	}

	/** Makes every access token handed out so far expired; refresh tokens still work. */
	public synchronized void expireAccessTokens() {
		accessTokens.replaceAll((token, until) -> 0L);
	}

	/** A route: method, original host, path pattern whose {name} segments match any one segment. */
	public void on(String method, String host, String pattern, Handler h) {
		routes.add(new Route(method, host, pattern.split("/"), h));
	}

	/** The address under which the stand-in serves an image of that name. */
	public String img(String name) {
		return base + "/img/" + name + ".png";
	}

	private void dispatch(HttpExchange x) throws IOException {
		String raw = x.getRequestURI().getRawPath();
		int slash = raw.indexOf('/', 1);
		String host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
		String path = slash < 0 ? "/" : URLDecoder.decode(raw.substring(slash), "UTF-8");
		Call c = new Call(this, x, host, path);
		try {
			synchronized (this) {
				for (Route r : routes) {
					if (r.method.equals(x.getRequestMethod()) && r.host.equals(host) && c.match(r.pattern)) {
						r.handler.handle(c);
						return;
					}
				}
			}
			System.err.println("stand-in: no route for " + x.getRequestMethod() + " " + raw);
			c.error(404, "No route for " + x.getRequestMethod() + " " + host + path, "404");
		} catch (Exception e) {
			e.printStackTrace();
			c.error(500, String.valueOf(e), "500");
		} finally {
			x.close();
		}
	}

	/** A tiny solid-colour PNG, its colour taken from the name. */
	private static byte[] png(String file) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(file.hashCode() & 0x7f7f7f | 0x404040));
		g.fillRect(0, 0, 16, 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Slices a list by the request's page/per_page (defaults 1 and the given size) into {key: [...], total, page, per_page}. */
	public static JSONObject page(Call c, JSONArray list, String key, int perPage) throws JSONException {
		int page = Math.max(1, Integer.parseInt(c.p("page", "1")));
		int per = Math.max(1, Integer.parseInt(c.p("per_page", String.valueOf(perPage))));
		JSONArray slice = new JSONArray();
		for (int i = (page - 1) * per; i < Math.min(list.length(), page * per); i++)
			slice.put(list.get(i));
		return new JSONObject().put(key, slice).put("total", list.length()).put("page", page).put("per_page", per);
	}

	/** Percentage change from before to now, as a whole-number string ("0" when before is 0). */
	public static String percent(double now, double before) {
		return before == 0 ? "0" : String.valueOf(Math.round((now - before) * 100 / before));
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** One request: its parameters (query and url-encoded form), path variables, and the ways to answer. */
	public static class Call {
		public final StandIn s;
		public final HttpExchange x;
		public final String host, path;
		public final byte[] body;
		private final Map<String, List<String>> params = new HashMap<>();
		private final Map<String, String> vars = new HashMap<>();

		Call(StandIn s, HttpExchange x, String host, String path) throws IOException {
			this.s = s;
			this.x = x;
			this.host = host;
			this.path = path;
			body = x.getRequestBody().readAllBytes();
			parse(x.getRequestURI().getRawQuery());
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8));
		}

		private void parse(String form) throws IOException {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.computeIfAbsent(k, key -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		boolean match(String[] pattern) {
			String[] parts = path.split("/");
			if (parts.length != pattern.length)
				return false;
			vars.clear();
			for (int i = 0; i < parts.length; i++) {
				if (pattern[i].startsWith("{"))
					vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
				else if (!pattern[i].equals(parts[i]))
					return false;
			}
			return true;
		}

		/** A parameter's (first) value, or null. */
		public String p(String name) {
			List<String> v = params.get(name);
			return v == null ? null : v.get(0);
		}

		public String p(String name, String def) {
			String v = p(name);
			return v == null || v.isEmpty() ? def : v;
		}

		/** All values of a repeated parameter (possibly empty). */
		public List<String> all(String name) {
			return params.getOrDefault(name, new ArrayList<>());
		}

		/** A {name} segment of the route's pattern. */
		public String var(String name) {
			return vars.get(name);
		}

		/** The signed-in account for a valid access_token; otherwise answers the invalid-token error and gives null. */
		public JSONObject user() throws IOException, JSONException {
			Long until = s.accessTokens.get(p("access_token", ""));
			if (until != null && until > System.currentTimeMillis())
				return s.data.getJSONObject("account");
			error(401, INVALID_TOKEN, "invalid_token");
			return null;
		}

		/** Answers a success: the object plus "error":0. */
		public void json(JSONObject o) throws IOException, JSONException {
			json(200, o.has("error") ? o : o.put("error", 0));
		}

		public void json(int status, JSONObject o) throws IOException {
			send(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		/** Answers a failure: {"error":1,"message":..,"code":..}. */
		public void error(int status, String message, String code) throws IOException {
			try {
				json(status, new JSONObject().put("error", 1).put("message", message).put("code", code));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

		public void html(String html) throws IOException {
			send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public void redirect(String location) throws IOException {
			x.getResponseHeaders().set("Location", location);
			send(302, "text/plain", new byte[0]);
		}

		/** Sends the answer; text answers get {{base}} replaced by the stand-in's own address. */
		public void send(int status, String type, byte[] out) throws IOException {
			if (!type.startsWith("image/"))
				out = new String(out, StandardCharsets.UTF_8).replace("{{base}}", s.base).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			x.getResponseBody().write(out);
		}
	}
}
