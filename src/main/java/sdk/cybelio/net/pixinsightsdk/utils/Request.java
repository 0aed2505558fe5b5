package sdk.cybelio.net.pixinsightsdk.utils;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One HTTP call queued on the RequestController: address, method, headers, body values and the
 * callback that gets the answer.
 */
public class Request {
    public enum Method {
        GET, POST
    }

    /**
     * Gets the answer text, or null when the call failed.
     */
    public interface RequestCallback {
        void onResponse(String response);
    }

    String url;
    Method method = Method.GET;
    List<NameValuePair> headers;
    List<String> json;
    // Kept for the caller; HttpConnectionTool sends no files (UploadTask attaches none).
    List<FileNameValuePair> files;
    RequestCallback callback;

    public Request(String url) {
        this.url = url;
    }

    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setJson(List<String> json) {
        this.json = json;
    }

    public void setFiles(List<FileNameValuePair> files) {
        this.files = files;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
