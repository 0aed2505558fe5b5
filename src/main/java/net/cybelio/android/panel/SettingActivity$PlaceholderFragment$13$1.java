/*
 * Token-refresh callback for $13. Once the refresh completes, it reruns the fragment's
 * cellphone_verify through the outer listener.
 */
package net.cybelio.android.panel;

class SettingActivity$PlaceholderFragment$13$1 implements Helper.RefreshCallback {

	 final SettingActivity$PlaceholderFragment$13 outer;
	 
	 SettingActivity$PlaceholderFragment$13$1(SettingActivity$PlaceholderFragment$13 paramAnonymous)
   {
     outer = paramAnonymous;
   }
	 
 public void onRefreshCallBack()
 {
	 outer.fragment.cellphone_verify();
 }

}
