/*
 * Token-refresh callback for $12. Once the refresh completes, it reloads the settings data into
 * the shared fragment view through setSettingData.
 */
package net.cybelio.android.panel;

class SettingActivity$PlaceholderFragment$12$1 implements Helper.RefreshCallback {
	
	 final SettingActivity$PlaceholderFragment$12 outer;
	 
	 SettingActivity$PlaceholderFragment$12$1(SettingActivity$PlaceholderFragment$12 paramAnonymous)
    {
        outer = paramAnonymous;
    }

    public void onRefreshCallBack()
    {
        outer.fragment.setSettingData(SettingActivity.myFragmentView);
    }

}
