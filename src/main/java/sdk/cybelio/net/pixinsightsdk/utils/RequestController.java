/*
 * The first getInstance call creates one shared controller, and every later call returns that same
 * controller. addRequest wraps each Request in a RequestTask together with the current tool. Only
 * an IOException from the tool is caught; it is logged and turned into a null answer.
 */
package sdk.cybelio.net.pixinsightsdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Runs queued Requests one after another off the main thread, through the ConnectionTool last
 * set, and hands each answer (null on failure) to the request's callback on the main thread.
 */
public class RequestController {
    private static RequestController instance = null;
    /**
     * Defaults to the HTTP tool; setHttpConnectionTool swaps in any other ConnectionTool.
     */
    private ConnectionTool connectionTool = new HttpConnectionTool();

    public static RequestController getInstance(Context context) {
        if (instance == null) {
            instance = new RequestController();
        }
        return instance;
    }

    public void setHttpConnectionTool(ConnectionTool tool) {
        connectionTool = tool;
    }

    public void addRequest(Request request) {
        // The tool is captured when the request is queued, so a later tool swap does not affect
        // requests already added. execute() runs on the platform's serial AsyncTask executor,
        // which gives the one-after-another order.
        new RequestTask(connectionTool, request).execute();
    }

    private static class RequestTask extends AsyncTask<Void, Void, String> {
        private final ConnectionTool tool;
        private final Request request;

        RequestTask(ConnectionTool tool, Request request) {
            this.tool = tool;
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return tool.performRequest(request);
            } catch (IOException e) {
                Helper.log("Request failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A request without a callback is still sent, and its answer is discarded.
            if (request.callback != null) {
                request.callback.onResponse(response);
            }
        }
    }
}
