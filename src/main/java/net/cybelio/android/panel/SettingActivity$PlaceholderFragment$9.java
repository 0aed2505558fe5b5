/*
 * Clears the access token and secret, the user id and both stored ids before anything else. It
 * then builds a login intent, shows a dialog holding a WebView and hands that WebView to the SDK's
 * OAuth2 logout. The dialog's dismiss listener starts the login activity, and $9$1 dismisses the
 * dialog on both success and error.
 */
package net.cybelio.android.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.utils.OAuthLoginHelper;

/**
 * Logout button. It clears stored credentials, runs the OAuth2 logout in a WebView dialog and
 * returns to the login screen once that dialog is dismissed.
 */
class SettingActivity$PlaceholderFragment$9 implements View.OnClickListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$9(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onClick(View v) {
        // Credentials are cleared first, so the local session is gone whatever the web logout
        // later reports.
        CYBELIO.setOauthAccessTokenAndSecret(SettingActivity.myFragmentView.getContext(), null, null);
        Helper.setUserId(SettingActivity.myFragmentView.getContext(), null);
        Helper.setBase64_Id_1(SettingActivity.myFragmentView.getContext(), null);
        Helper.setBase64_Id_2(SettingActivity.myFragmentView.getContext(), null);

        Intent intent = new Intent();
        intent.setClass(SettingActivity.myFragmentView.getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        // The WebView is created before the dialog so it can serve as the dialog's content and
        // then be driven by logoutByOauth2.
        WebView webView = new WebView(SettingActivity.myFragmentView.getContext());

        AlertDialog dialog = new AlertDialog.Builder(SettingActivity.myFragmentView.getContext())
                .setView(webView)
                .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                fragment.startActivity(intent);
            }
        });
        dialog.show();

        // Clearing FLAG_ALT_FOCUSABLE_IM allows the soft keyboard to come up for input fields
        // inside the WebView.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        OAuthLoginHelper helper = OAuthLoginHelper.newAuth2LogoutHelper(new SettingActivity$PlaceholderFragment$9$1(this, dialog));

        helper.logoutByOauth2(webView);


        // The dismiss listener captures this same intent object, so a flag added here is part of
        // what startActivity later receives, provided the dialog is dismissed after this method
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }
}
