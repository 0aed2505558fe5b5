package net.cybelio.android.panel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.cybelio.sdk.utils.HttpConnectionTool;

/**
 * Fetches a URL (through the cybelio.redirect setting) and gives back the body as text, or null
 * when the request fails. Method 1 is a GET, 2 a POST without a body.
 */
public class HttpHandler {
	public String makeServiceCall(String url, int method) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpConnectionTool.redirect(url)).openConnection();
			conn.setRequestMethod(method == 2 ? "POST" : "GET");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Helper.log("HttpHandler: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
