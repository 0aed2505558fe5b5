/*
 * Error-only listener for a settings request. Unless the activity is finishing, it shows a "儲存失敗"
 * dialog with the server message appended, then logs the message. An exactly matching
 * invalid-token message starts a token refresh whose callback ($14$1) has an empty body.
 */
package net.cybelio.android.panel;

import android.app.Activity;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

class SettingActivity$PlaceholderFragment$14 extends CybelioApiResponseListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$14(SettingActivity.PlaceholderFragment placeholderFragment) {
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

        // compareTo is 0 only for an identical string; any other error text leaves the token
        // alone.
        if (s.compareTo("The access token provided is invalid") == 0) {
            //讓refresh token
            Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(SettingActivity.myFragmentView.getContext()), SettingActivity.myFragmentView.getContext(), new SettingActivity$PlaceholderFragment$14$1(this));
        }
    }
}
