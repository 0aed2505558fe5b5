package net.cybelio.android.panel;

/**
 * Refresh callback passed by the $14 listener; once the token refresh finishes it runs nothing, so
 * the failed request is not sent again.
 */
class SettingActivity$PlaceholderFragment$14$1 implements Helper.RefreshCallback {
    final SettingActivity$PlaceholderFragment$14 outer;

    SettingActivity$PlaceholderFragment$14$1(SettingActivity$PlaceholderFragment$14 settingActivity$PlaceholderFragment$14) {
        this.outer = settingActivity$PlaceholderFragment$14;
    }

    @Override
    public void onRefreshCallBack() {

    }
}
