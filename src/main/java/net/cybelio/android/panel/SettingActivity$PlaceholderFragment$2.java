package net.cybelio.android.panel;

import net.cybelio.sdk.proxy.DataProxy;
import net.cybelio.sdk.response.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data listener that only logs and validates. An error is logged. A response with raw data is
 * parsed to confirm it is JSON, and the timeout screen is shown if it is not; otherwise the
 * response message is logged.
 */
class SettingActivity$PlaceholderFragment$2 implements DataProxy.DataProxyListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$2(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onError(String s) {
        Helper.log("error:" + s);
    }

    @Override
    public boolean onDataResponse(BasicResponse basicResponse) {
        Helper.log("onDataResponse");

        if (basicResponse.getRawData() != null) {
            try {
                new JSONObject(basicResponse.getRawData());

            } catch (JSONException e) {
                e.printStackTrace();
                fragment._this.showTimeout();

                // Returns true on every path, including this parse failure, so the caller sees the
                // response as handled either way.
                return true;
            }
        }

        Helper.log("message=" + basicResponse.message);
        return true;
    }
}
