/*
 * Receives the result of saving blog info. Errors are handled the same way as in $11, except that
 * the token refresh continues in $12$1. When the raw data parses as JSON and the static is_modify
 * flag is off, the activity closes with a fade-out. When the flag is on, it chains an account
 * update that reads the display name, email and address from their text fields, together with the
 * selected gender, area, sub-area, birth and education. Blog info is therefore saved first and
 * account info second.
 */
package net.cybelio.android.panel;

import android.app.Activity;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class SettingActivity$PlaceholderFragment$12 extends CybelioApiResponseListener {
    final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$12(SettingActivity.PlaceholderFragment paramPlaceholderFragment)
    {
        fragment = paramPlaceholderFragment;
    }

    public void onError(String paramString)
    {
    	Activity localActivity = (Activity) SettingActivity.myFragmentView.getContext();
        if (!localActivity.isFinishing())
        {
        	SettingActivity.PlaceholderFragment.dialog("儲存失敗", "輸入資料有誤! \n" + paramString);
        }
        Helper.log("on error: " + paramString);
        if (paramString.compareTo("The access token provided is invalid") == 0)
          Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(SettingActivity.myFragmentView.getContext()), SettingActivity.myFragmentView.getContext(), new SettingActivity$PlaceholderFragment$12$1(this));
    }

    public void onSetBlogInfo(BasicResponse res)
    {
   	 	if(res.getRawData() != null)
		{
			try
			{
				// parsed only to make sure the response is valid JSON
				new JSONObject(res.getRawData());
				// is_modify decides whether the account fields also have to be sent before
				// anything else happens.
				if(!SettingActivity.PlaceholderFragment.is_modify)
				{
					Activity localActivity = (Activity) SettingActivity.myFragmentView.getContext();
			          localActivity.finish();
			          ((BaseActivity)SettingActivity.myFragmentView.getContext()).startPageAni(null, BaseActivity.Type.fade_out);	
				}else
				{
					// The two null arguments are passed as they stand. The text fields are read at
					// this moment, not when the blog save began.
					SettingActivity.PlaceholderFragment.account.updateAccountInfo(
						SettingActivity.PlaceholderFragment.check_password,  
						String.valueOf(fragment.display_name_txt.getText()),
						String.valueOf(SettingActivity.PlaceholderFragment.email_txt.getText()),
						SettingActivity.PlaceholderFragment.gender_selected,
						fragment.area_selected,
						fragment.sub_area_selected,
						String.valueOf(SettingActivity.PlaceholderFragment.address_txt.getText()),
						null,
						SettingActivity.PlaceholderFragment.birth_selected,
						SettingActivity.PlaceholderFragment.education_selected,
						null);
				}
			}catch (JSONException e)
	        {
	        	e.printStackTrace();
	        	fragment._this.showTimeout();
	        	// A parse failure returns here and skips super.onSetBlogInfo.
	        	return;
	        }
        }
     
        // The superclass handler runs after both success branches and when raw data is null.
        super.onSetBlogInfo(res);
    }
}
