/*
 * Forwards a refresh callback from Helper to the fragment so it reloads account information.
 */
package net.cybelio.android.panel;

class RefreshListener implements Helper.RefreshCallback {
    final SettingActivity$PlaceholderFragment$1 outer;

    RefreshListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefreshCallBack() {
        this.outer.fragment.getAccountInfo();
    }
}
