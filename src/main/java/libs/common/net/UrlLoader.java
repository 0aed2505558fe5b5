package libs.common.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP GET with connection and read timeouts in milliseconds. With the system property
 * cybelio.redirect set, scheme://host[:port]/path?query is fetched from
 * &lt;redirect&gt;/host/path?query instead.
 */
public class UrlLoader {
	public int timeout_connection = 0;
	public int timeout_socket = 0;

	public static boolean isAvailable(ConnectivityManager manager) {
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String encodeUrl(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Values go into the query as given; callers encode them with encodeUrl. Returns the body as
	 * UTF-8, or null when the request fails or the status is not 2xx.
	 */
	public String get(String url, List<NameValuePair> args) {
		String redirect = System.getProperty("cybelio.redirect");
		if (redirect != null && redirect.length() > 0)
			url = redirect + "/" + url.replaceFirst("^[A-Za-z]+://([^/:?]+)(:\\d+)?", "$1");
		StringBuilder query = new StringBuilder(url);
		for (NameValuePair pair : args)
			query.append(query.indexOf("?") < 0 ? '?' : '&').append(pair.getName()).append('=').append(pair.getValue());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			conn.setConnectTimeout(timeout_connection);
			conn.setReadTimeout(timeout_socket);
			if (conn.getResponseCode() / 100 != 2)
				return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1)
				bos.write(buf, 0, len);
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
