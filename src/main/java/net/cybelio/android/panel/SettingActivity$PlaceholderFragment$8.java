package net.cybelio.android.panel;

import android.view.View;

/**
 * Opens CybelioAppActivity with a fade-in. The view context must be a BaseActivity.
 */
class SettingActivity$PlaceholderFragment$8 implements View.OnClickListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$8(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) SettingActivity.myFragmentView.getContext()).startPageAni(CybelioAppActivity.class, BaseActivity.Type.fade_in);
    }
}
