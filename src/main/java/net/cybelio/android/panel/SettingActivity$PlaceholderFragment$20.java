package net.cybelio.android.panel;

import android.content.DialogInterface;

/**
 * Dialog button listener whose only action is to dismiss the dialog it belongs to.
 */
class SettingActivity$PlaceholderFragment$20 implements DialogInterface.OnClickListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$20(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
    }
}
