package net.cybelio.android.panel;

import android.app.AlertDialog;

import net.cybelio.sdk.utils.OAuthLoginHelper;

/**
 * OAuth2 logout listener that dismisses the logout dialog both when tokens arrive and on error.
 * Because $9 starts the login screen from that dialog's dismiss listener, either outcome moves the
 * user on.
 */
class SettingActivity$PlaceholderFragment$9$1 implements OAuthLoginHelper.OAuth2LoginListener {
    private final AlertDialog dialog;
    final SettingActivity$PlaceholderFragment$9 outer;

    SettingActivity$PlaceholderFragment$9$1(SettingActivity$PlaceholderFragment$9 settingActivity$PlaceholderFragment$9, AlertDialog alertDialog) {
        this.outer = settingActivity$PlaceholderFragment$9;
        this.dialog = alertDialog;
    }

    @Override
    public void onAccessTokenGot(String s, String s2, long t) {
        dialog.dismiss();
    }

    @Override
    public void onError(String s) {
        dialog.dismiss();
    }
}
