/*
 * Receives the result of the account update. An error shows a save-failed dialog unless the
 * activity is finishing, then logs the message. If the message is exactly the invalid-token text,
 * it refreshes the token and $11$1 reloads the settings. A successful response whose raw data
 * parses as JSON closes the activity with a fade-out; a parse failure shows the timeout view
 * instead. Null raw data does nothing beyond the superclass call.
 */
package net.cybelio.android.panel;

import android.app.Activity;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class SettingActivity$PlaceholderFragment$11 extends CybelioApiResponseListener {
	
	final SettingActivity.PlaceholderFragment fragment;

    SettingActivity$PlaceholderFragment$11(SettingActivity.PlaceholderFragment paramPlaceholderFragment)
    {
        fragment = paramPlaceholderFragment;
    }

    public void onError(String paramString)
    {
    	Activity localActivity = (Activity) SettingActivity.myFragmentView.getContext();
    	// The context of myFragmentView must be an Activity, or this cast throws
    	// ClassCastException.
    	if (!localActivity.isFinishing())
    	{
    		SettingActivity.PlaceholderFragment.dialog("儲存失敗", "輸入資料有誤! \n" + paramString);
    	}
    	
    	Helper.log(paramString);
        if (paramString.compareTo("The access token provided is invalid") == 0)
        {
          Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(SettingActivity.myFragmentView.getContext()), SettingActivity.myFragmentView.getContext(), new SettingActivity$PlaceholderFragment$11$1(this));
        }
    }

    public void onUpdateAccountInfo(BasicResponse paramBasicResponse)
    {
        // The superclass handler runs before the activity is closed.
        super.onUpdateAccountInfo(paramBasicResponse);
        
		if(paramBasicResponse.getRawData() != null)
		{
			try 
			{
				// parsed only to make sure the response is valid JSON
				new JSONObject(paramBasicResponse.getRawData());
				Activity localActivity = (Activity) SettingActivity.myFragmentView.getContext();
		          // finish is called first, then the fade-out animation. The context must also be
		          // a BaseActivity for the cast that follows.
		          localActivity.finish();
		          ((BaseActivity)SettingActivity.myFragmentView.getContext()).startPageAni(null, BaseActivity.Type.fade_out);
			}catch (JSONException e)
	        {
	        	e.printStackTrace();
	        	fragment._this.showTimeout();
	        }
		}
    }
}
