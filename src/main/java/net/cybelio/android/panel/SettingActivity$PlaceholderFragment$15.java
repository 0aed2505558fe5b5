/*
 * Listener for the request that switches cellphone verification off. A parseable JSON body turns
 * the verification label dark gray and records "off" through Helper. Malformed JSON shows the
 * timeout screen instead. An invalid-token error refreshes the token and then retries through
 * $15$1.
 */
package net.cybelio.android.panel;

import android.app.Activity;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.CellphoneVerification;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class SettingActivity$PlaceholderFragment$15 extends CybelioApiResponseListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$15(SettingActivity.PlaceholderFragment placeholderFragment) {
        super();

        this.fragment = placeholderFragment;
    }

    @Override
    public void onError(String s) {
        Activity activity = (Activity) SettingActivity.myFragmentView.getContext();

        if (!activity.isFinishing()) {
            SettingActivity.PlaceholderFragment.dialog("儲存失敗", "輸入資料有誤! \n" + s);
        }


        Helper.log("on error: " + s);

        if (s.compareTo("The access token provided is invalid") == 0) {
            //讓refresh token
            Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(SettingActivity.myFragmentView.getContext()), SettingActivity.myFragmentView.getContext(), new SettingActivity$PlaceholderFragment$15$1(this));
        }
    }

    @Override
    public void onCellphoneVerification(CellphoneVerification cellphoneVerification) {

        if (cellphoneVerification.getRawData() != null) {

            try {
                // The parsed object is discarded; parsing only checks that the body is valid JSON
                // before the label and stored state change.
                new JSONObject(cellphoneVerification.getRawData());

                SettingActivity.PlaceholderFragment.cellphoneVerification_view.setBackgroundResource(R.drawable.radius_bg_dark_gray);

                // Runs only after parsing succeeded and the label was updated, so a malformed body
                // never records "off".
                Helper.setCellphoneVerificationState(SettingActivity.myFragmentView.getContext(), "off");

            } catch (JSONException e) {

                e.printStackTrace();
                fragment._this.showTimeout();

                // Returns early so the base handler is not called for a malformed body.
                return;
            }

        }

        // Also reached when raw data is null, in which case neither the label nor the stored state
        // is changed.
        super.onCellphoneVerification(cellphoneVerification);
    }
}
