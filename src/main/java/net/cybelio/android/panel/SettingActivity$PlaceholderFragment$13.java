/*
 * Handles the reply to a cellphone-verification request on the settings screen. On success it
 * parses the raw JSON and either puts the verified number in the phone field or turns the
 * verification label red with the text "未認證". On error it shows a dialog and logs the message.
 * When the access token is reported invalid, it asks Helper for a token refresh whose callback
 * does nothing.
 */
package net.cybelio.android.panel;

import android.app.Activity;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.CellphoneVerification;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class SettingActivity$PlaceholderFragment$13 extends CybelioApiResponseListener {
    /**
     * Fragment that created this listener; used only to reach its _this holder when the timeout
     * screen must be shown.
     */
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$13(SettingActivity.PlaceholderFragment placeholderFragment) {
        super();

        this.fragment = placeholderFragment;
    }

    @Override
    public void onError(String s) {
        Activity activity = (Activity) SettingActivity.myFragmentView.getContext();

        // Skips the dialog while the hosting activity is finishing, so none is raised over a
        // closing screen.
        if (!activity.isFinishing()) {
            SettingActivity.PlaceholderFragment.dialog("儲存失敗", "輸入資料有誤! \n" + s);
        }


        Helper.log("on error: " + s);

        // compareTo returns 0 only for an identical string, so any other wording of the token
        // error skips the refresh.
        if (s.compareTo("The access token provided is invalid") == 0) {
            //讓refresh token
            Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(SettingActivity.myFragmentView.getContext()), SettingActivity.myFragmentView.getContext(), new Helper.RefreshCallback() {
                @Override
                public void onRefreshCallBack() {

                }
            });
        }
    }

    @Override
    public void onCellphoneVerification(CellphoneVerification cellphoneVerification) {

        if (cellphoneVerification.getRawData() != null) {

            try {
                JSONObject profile = new JSONObject(cellphoneVerification.getRawData());

                Helper.log("________response______" + profile);

                // getString throws JSONException when the key is missing, which lands in the catch
                // below; only the exact text "1" counts as verified.
                if (profile.getString("cellphone_verified").equals("1")) {

                    SettingActivity.PlaceholderFragment.phone_txt.setText(profile.getJSONObject("cellphone").getString("cellphone"));

                } else {

                    SettingActivity.PlaceholderFragment.cellphoneVerification_view.setBackgroundResource(R.drawable.radius_bg_red);
                    SettingActivity.PlaceholderFragment.cellphoneVerification_view.setText("未認證");

                }

            } catch (JSONException e) {

                e.printStackTrace();
                fragment._this.showTimeout();

                // Returns without calling the base handler when the body is not valid JSON.
                return;
            }

        }

        // Also reached when raw data is null, so the base class still receives the response in
        // that case.
        super.onCellphoneVerification(cellphoneVerification);
    }
}
