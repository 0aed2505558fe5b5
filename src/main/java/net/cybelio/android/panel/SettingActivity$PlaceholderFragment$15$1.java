package net.cybelio.android.panel;

/**
 * Refresh callback for the $15 listener that retries cellphone_verify after a token refresh. It
 * uses the password kept in the static check_password, which the password dialog ($19) sets before
 * the first attempt.
 */
class SettingActivity$PlaceholderFragment$15$1 implements Helper.RefreshCallback {
    final SettingActivity$PlaceholderFragment$15 outer;

    SettingActivity$PlaceholderFragment$15$1(SettingActivity$PlaceholderFragment$15 settingActivity$PlaceholderFragment$15) {
        this.outer = settingActivity$PlaceholderFragment$15;
    }

    @Override
    public void onRefreshCallBack() {
        outer.fragment.cellphone_verify(SettingActivity.PlaceholderFragment.check_password);
    }
}
