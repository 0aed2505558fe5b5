/*
 * Sends a password change after checking the form locally. The activity places one fragment in its
 * container, and the save action in the action bar calls that fragment's checkPass. checkPass
 * reads three static TextViews that onCreateView fills in. An empty current password, or new
 * entries that are empty or differ, opens a dialog whose button runs resetPass to clear all three
 * fields; valid input goes to updatePassword on an API helper. The static myFragmentView supplies
 * the Context for dialogs and the Activity casts, so onCreateView must run before any of this.
 */
package net.cybelio.android.panel.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Analytics;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountPasswordActivity extends BaseActivity {
    /**
     * Shared by the activity and the fragment, and reassigned by each onCreateView. The code below
     * casts its context to Activity and BaseActivity, so it relies on the view having been
     * inflated with the hosting activity's context.
     */
    public static View myFragmentView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mib_account);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        // On recreation the fragment manager restores the fragment itself, so adding one here as
        // well would put a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_save, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The cast relies on onCreate having put a PlaceholderFragment in R.id.container; only the
    	// save case uses pF.
    	final PlaceholderFragment pF = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        switch (item.getItemId()) {
        	case R.id.action_save:
        		// checkPass uses the view it is given only for its Context.
        		pF.checkPass(myFragmentView);
        		return true;
            case android.R.id.home:
                finish();
                startPageAni(null, Type.fade_out);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        startPageAni(null, Type.fade_out);
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends BaseFragment {
    	private PlaceholderFragment self = this;
    	/**
    	 * Static so that the static resetPass can reach them; they point at the views from the
    	 * latest onCreateView.
    	 */
    	private static TextView current_password_view;
    	private static TextView new_password_view;
    	private static TextView new_password_confirm_view;
    	
    	static public String error_msg;

        public PlaceholderFragment() {
        }
        
        /**
         * The button runs func before dismissing. Any exception from func, including a
         * NullPointerException when func is null, is printed and swallowed, so the dismiss still
         * happens.
         */
        public static void dialog(String title, String message, final Callable<?> func){
            AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
            builder.setMessage(message);
            builder.setTitle(title);
        // ok
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
						func.call();
					} catch (Exception e) {
						e.printStackTrace();
					}
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();        	
        }
        /**
         * Callers wrap this as () -> resetPass(), so the dialog's Callable clears the fields and
         * returns null.
         */
        static public Callable<?> resetPass(){
        	current_password_view.setText("");
        	new_password_view.setText("");
        	new_password_confirm_view.setText("");
        	return null;
        }
        
        public void checkPass(View fragmentView) {
        	
        	String current_password = String.valueOf(current_password_view.getText());
        	String new_password = String.valueOf(new_password_view.getText());
			String new_password_confirm = String.valueOf(new_password_confirm_view.getText());
			// The current password is checked first. For example, current "a", new "b", confirm
			// "c" reaches the second branch, while an empty current password always takes the
			// first. Both error dialogs clear all three fields, including any that were valid.
			if(current_password.equals("")) {
				dialog("錯誤", "請輸入現在的密碼", () -> resetPass());
			} else if (new_password.equals("") || new_password_confirm.equals("") || !new_password.equals(new_password_confirm)) {
        		dialog("密碼錯誤", "請輸入新密碼，並確定與再次輸入的新密碼相符合!", () -> resetPass());
        	} else {
        		// Each call to checkPass builds a new helper with its own listener, and the
        		// results of updatePassword come back to that listener.
        		CybelioApiHelper cybelioApiHelper = CYBELIO.getApiHelper(fragmentView.getContext(), new CybelioApiResponseListener() {

					@Override
					public void onError(String errMsg, String errCode) {
						// The dialog is shown only while the hosting activity is not finishing;
						// the logging and the token check below run in either case.
						if(!((Activity)(myFragmentView.getContext())).isFinishing()){
					    	dialog("密碼錯誤", "輸入資料有誤! \n" + errMsg, () -> resetPass());
						}
						Helper.log("error:" + errMsg + "code :" + errCode);
						// Requires an exact match of the server text. After the refresh, checkPass
						// reads the fields again, so the retry sends whatever they hold at that
						// moment.
						if(errMsg.compareTo("The access token provided is invalid") == 0){
							Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback(){
								@Override
								public void onRefreshCallBack() {
									checkPass(myFragmentView);
				                }
							});
						}
					}
					
					@Override
					public void onUpdatePassword(BasicResponse response) {
						super.onUpdatePassword(response);
						Helper.log("message="+response.message);
					     try {
	                        // The activity closes only when raw data is present and parses as
	                        // JSON. Null data leaves the screen open without a dialog, and
	                        // unparsable data goes to showTimeout.
	                        if (response.getRawData() != null){
	                                Helper.log("data=" + new JSONObject(response.getRawData()));
									((Activity) (myFragmentView.getContext())).finish();
									((BaseActivity) (myFragmentView.getContext())).startPageAni(null, Type.fade_out);
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        self.showTimeout();
	                    }
						
					}
					
					@Override
					public void onGetAnalyticData(Analytics response) {
						super.onGetAnalyticData(response);
						Helper.log("message="+response.message);
					}
        		});

        		cybelioApiHelper.updatePassword(current_password, new_password);

        	}
        	
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	self.addLoading();
        	self.showLoading();
        	self.hideLoading();
        	// From this point on, the static dialog and checkPass have a Context to work with.
        	myFragmentView = inflater.inflate(R.layout.fragment_edit_account_password, container, false);
        	
        	current_password_view = (TextView) myFragmentView.findViewById(R.id.current_password);
        	new_password_view = (TextView) myFragmentView.findViewById(R.id.new_password);
        	new_password_confirm_view = (TextView) myFragmentView.findViewById(R.id.new_password_confirm);
        	
            return myFragmentView;
        }
    }

}
