package net.cybelio.android.panel;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Confirm button of a password prompt. It stores the typed text in the static check_password and
 * calls cellphone_verify with it, so a later token-refresh retry ($15$1) can reuse the same
 * password.
 */
class SettingActivity$PlaceholderFragment$19 implements DialogInterface.OnClickListener {
    private final EditText editText;
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$19(SettingActivity.PlaceholderFragment placeholderFragment, EditText editText) {
        this.fragment = placeholderFragment;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {

        // String.valueOf turns the Editable into plain text; an empty field yields "" and is still
        // passed on.
        SettingActivity.PlaceholderFragment.check_password = String.valueOf(editText.getText());

        fragment.cellphone_verify(SettingActivity.PlaceholderFragment.check_password);

        dialog.dismiss();
    }
}
