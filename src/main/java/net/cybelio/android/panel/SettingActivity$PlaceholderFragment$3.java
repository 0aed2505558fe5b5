package net.cybelio.android.panel;

import android.view.View;

import net.cybelio.android.panel.edit.EditAccountDescriptionActivity;

/**
 * Click listener that opens EditAccountDescriptionActivity with a fade-in. The fragment view's
 * context is cast to BaseActivity, which throws ClassCastException if the host is another kind of
 * activity.
 */
class SettingActivity$PlaceholderFragment$3 implements View.OnClickListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$3(SettingActivity.PlaceholderFragment placeholderFragment) {
        this.fragment = placeholderFragment;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) SettingActivity.myFragmentView.getContext()).startPageAni(EditAccountDescriptionActivity.class, BaseActivity.Type.fade_in);
    }
}
