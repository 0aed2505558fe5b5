package net.cybelio.android.panel;

import android.view.View;

import net.cybelio.android.panel.edit.AddTagActivity;

/**
 * Click listener that opens AddTagActivity with a fade-in, passing the string "部落格標籤" as an extra
 * argument. The host context must be a BaseActivity, or the cast fails.
 */
class SettingActivity$PlaceholderFragment$4 implements View.OnClickListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$4(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) SettingActivity.myFragmentView.getContext()).startPageAni(AddTagActivity.class, BaseActivity.Type.fade_in, "部落格標籤");
    }
}
