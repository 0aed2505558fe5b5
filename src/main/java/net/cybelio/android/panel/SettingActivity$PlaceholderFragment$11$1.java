/*
 * Token-refresh callback for $11. Once the refresh completes, it reloads the settings data into
 * the shared fragment view through setSettingData.
 */
package net.cybelio.android.panel;

class SettingActivity$PlaceholderFragment$11$1 implements Helper.RefreshCallback {

    final SettingActivity$PlaceholderFragment$11 outer;

    SettingActivity$PlaceholderFragment$11$1(SettingActivity$PlaceholderFragment$11 paramAnonymous) {
        outer = paramAnonymous;
    }

    public void onRefreshCallBack() {
        outer.fragment.setSettingData(SettingActivity.myFragmentView);
    }
}
