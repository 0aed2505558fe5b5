/*
 * Turns a JSON reply into message, error and error_description fields, setting each only when its
 * key is present. The String constructor logs the text, keeps it as raw data, then parses it; the
 * JSONObject constructor parses without keeping raw text. parseJSON hands back its input for
 * overriding methods.
 */
package sdk.cybelio.net.pixinsightsdk.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResponse {
    public String message;
    public int error;
    public String error_description;

    private String rawData;

    public String getRawData() {
        return rawData;
    }

    public BasicResponse() {}

    public BasicResponse(String response) throws JSONException {
        Helper.log("response:" + response);

        // A null or empty string leaves error at 0 and every other field, raw data included, null.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        this.rawData = response;

        JSONObject responseObj = new JSONObject(response);
        this.parseJSON(responseObj);
    }

    public BasicResponse(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }
        this.parseJSON(obj);
    }

    protected JSONObject parseJSON(JSONObject json) throws JSONException {
        if (json.has("message")) {
            this.message = json.getString("message");
        }
        if (json.has("error")) {
            // getString also turns a numeric value into text, so {"error":5} gives error 5.
            String errorStr = json.getString("error");
            try {
                this.error = Integer.parseInt(errorStr);
            } catch (NumberFormatException e) {
                // non-numeric error codes are reported as -1
                this.error = -1;
            }
        }
        if (json.has("error_description")) {
            this.error_description = json.getString("error_description");
        }

        return json;
    }
}
