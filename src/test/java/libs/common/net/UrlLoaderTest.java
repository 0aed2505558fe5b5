/*
 * Starts a local HTTP server whose handler echoes the request URI as the body, answering 404 for
 * paths ending in "missing" and 200 otherwise. Setting the cybelio.redirect property to that
 * server makes UrlLoader.get send its requests there, with the original host as the first path
 * segment and the scheme and port left out. A 404 answer makes get return null. The finally block
 * clears the property and stops the server, so neither outlives the test in this JVM.
 */
package libs.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlLoaderTest {
	@Test
	public void getsThroughTheRedirectWithTheHostAsFirstSegment() throws Exception {
		// Port 0 lets the system choose a free port, which getAddress reads back for the redirect
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("cybelio.redirect", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			// encodeUrl turns the space into "+", as the expected query version=1+2 shows; the
			// arguments are joined in list order.
			args.add(new BasicNameValuePair("version", UrlLoader.encodeUrl("1 2")));
			args.add(new BasicNameValuePair("fetch", "1"));
			UrlLoader loader = new UrlLoader();
			assertEquals("/zipcode.example/glossary/twzipcode?version=1+2&fetch=1",
					loader.get("https://zipcode.example:8443/glossary/twzipcode", args));
			assertNull(loader.get("https://zipcode.example/missing", args));
		} finally {
			System.clearProperty("cybelio.redirect");
			server.stop(0);
		}
	}
}
