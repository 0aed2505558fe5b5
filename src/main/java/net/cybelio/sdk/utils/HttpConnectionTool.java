package net.cybelio.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * The SDK's only transport: every request of the SDK goes through performRequest, which applies
 * the cybelio.redirect setting.
 */
public class HttpConnectionTool {
	private static final String CHARSET = "UTF-8";

	/**
	 * Receives the body of an answer, or the IOException of a failed connection (body null then).
	 */
	public interface Callback {
		void onResult(String body, IOException error);
	}

	public static boolean isAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * With the system property cybelio.redirect set, e.g. http://127.0.0.1:41234, rewrites
	 * scheme://host[:port]/path?query to <redirect>/host/path?query. Unset, the URL is returned
	 * unchanged.
	 */
	public static String redirect(String url) {
		String target = System.getProperty("cybelio.redirect");
		int start = url == null ? -1 : url.indexOf("://");
		if (target == null || target.length() == 0 || start < 0) {
			return url;
		}
		String rest = url.substring(start + 3);
		int end = rest.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = rest.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		String host = rest.substring(0, end);
		host = host.substring(host.indexOf('@') + 1);
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		if (target.endsWith("/")) {
			target = target.substring(0, target.length() - 1);
		}
		return target + "/" + host + rest.substring(end);
	}

	/**
	 * Runs performRequest off the main thread and hands the result to the callback on the main
	 * thread.
	 */
	public static void performRequestAsync(final String method, final String url, final List<NameValuePair> params,
			final Map<String, File> files, final Callback callback) {
		new AsyncTask<Void, Void, String>() {
			private IOException error;

			@Override
			protected String doInBackground(Void... v) {
				try {
					return performRequest(method, url, params, files);
				} catch (IOException e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body) {
				callback.onResult(body, error);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * GET and DELETE send the params in the query; POST sends them form-encoded, or as multipart
	 * parts next to the files when files is not null. Returns the body, also for HTTP error
	 * statuses (the platform answers those with JSON too).
	 */
	public static String performRequest(String method, String url, List<NameValuePair> params, Map<String, File> files)
			throws IOException {
		boolean post = "POST".equals(method);
		String query = encode(params);
		if (!post && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(redirect(url)).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				if (files == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					OutputStream out = conn.getOutputStream();
					out.write(query.getBytes(CHARSET));
					out.close();
				} else {
					writeMultipart(conn, params, files);
				}
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			return body.toString(CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (p.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(p.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection conn, List<NameValuePair> params, Map<String, File> files)
			throws IOException {
		String boundary = "----cybelio" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (NameValuePair p : params) {
				if (p.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes(CHARSET));
			}
		}
		for (Map.Entry<String, File> f : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
					+ f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			InputStream in = new FileInputStream(f.getValue());
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		out.close();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
