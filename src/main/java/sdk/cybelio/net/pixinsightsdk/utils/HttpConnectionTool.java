/*
 * Implements ConnectionTool as one blocking HttpURLConnection call. The URL is passed through
 * redirect first. Then the timeouts, method and headers are set, a POST body is written, and the
 * whole answer is read and decoded as UTF-8. The finally block disconnects the connection, also
 * when writing or reading throws.
 */
package sdk.cybelio.net.pixinsightsdk.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a Request over HttpURLConnection. A POST carries each json value as a form field "json".
 * A failed connection or an HTTP error status surfaces as IOException.
 */
public class HttpConnectionTool implements ConnectionTool {

    @Override
    public String performRequest(Request req) throws IOException {
        // Because redirect runs before the connection opens, the system property reroutes every
        // request this tool sends.
        HttpURLConnection conn = (HttpURLConnection) new URL(redirect(req.url)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            // Connecting and reading each wait at most 15 seconds. A timeout throws
            // SocketTimeoutException, which is an IOException.
            conn.setReadTimeout(15000);
            conn.setRequestMethod(req.method.name());
            if (req.headers != null) {
                for (NameValuePair header : req.headers) {
                    // setRequestProperty replaces any earlier value under the same name, so a
                    // repeated header keeps only its last value.
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (req.method == Request.Method.POST) {
                StringBuilder body = new StringBuilder();
                if (req.json != null) {
                    for (String value : req.json) {
                        // With the values a and b, the body becomes json=a&json=b; each value is
                        // appended exactly as given.
                        body.append(body.length() == 0 ? "" : "&").append("json=").append(value);
                    }
                }
                // A null or empty json list still sends a POST, with an empty body.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two reads stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * With the system property cybelio.redirect set (e.g. http://127.0.0.1:41234),
     * scheme://host[:port]/path?query becomes <redirect>/host/path?query; unset, the URL stays.
     */
    private static String redirect(String url) {
        String to = System.getProperty("cybelio.redirect");
        return to == null ? url : to + "/" + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/:?#]+)(:\\d+)?", "$1");
    }
}
