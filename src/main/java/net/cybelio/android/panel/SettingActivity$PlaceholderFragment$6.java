package net.cybelio.android.panel;

import android.view.View;

import net.cybelio.android.panel.edit.EditAccountPasswordActivity;

/**
 * Click listener that opens EditAccountPasswordActivity with a fade-in. The fragment view's
 * context is cast to BaseActivity, so the cast throws if the host activity is not one.
 */
class SettingActivity$PlaceholderFragment$6 implements View.OnClickListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$6(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) SettingActivity.myFragmentView.getContext()).startPageAni(EditAccountPasswordActivity.class, BaseActivity.Type.fade_in);
    }
}
