/*
 * Sends the final publish request for an article and closes the screen when it succeeds. The
 * activity hosts one fragment, and its save action calls publish_data, which reads the article
 * fields and share choices stored through Helper and passes them to updateArticle. When the view
 * is created, the fragment resets the stored share choices, requests account info so it can
 * disable the Twitter and Plurk checkboxes for accounts that are not linked, and keeps the stored
 * Twitter and Plurk choices in step with those checkboxes. Two API helpers with separate listeners
 * handle account info and publishing. A successful add or update closes the activity, while a
 * publish error restores the save action and the share choices and, when the access token has
 * expired, refreshes it and retries. Static fields carry the latest fragment's view, fragment and
 * publish helper to the static dialog methods, so onCreateView must run first.
 */
package net.cybelio.android.panel.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.AccountInfo;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishArticleActivity extends BaseActivity {
    /**
     * Reassigned by each onCreateView. The code below casts its context to Activity and
     * BaseActivity, so it relies on the view having been inflated with the hosting activity's
     * context.
     */
    public static View myFragmentView;
	/**
	 * Static so that the static passwordDialog can reach it; it is assigned in onCreateView.
	 */
	private static CybelioApiHelper helper_publish_article;
	@Override

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is needed only for its R.id.container, which holds the fragment.
		setContentView(R.layout.activity_edit_mib_account);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new PlaceholderFragment())
				.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_publish, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final PlaceholderFragment pF = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		switch (item.getItemId()) {
			case R.id.action_save:
				Helper.log("Save");
				// These logged values are read before publish_data clears the stored choices.
				Helper.log("getArticlePublishBLog="+Helper.getArticlePublishBLog(myFragmentView.getContext())+
						" "+
						"fb="+Helper.getArticlePublishFacebook(myFragmentView.getContext())+
						" "+
						"twitter="+Helper.getArticlePublishTwitter(myFragmentView.getContext())+
						" "+
						"plurk="+Helper.getArticlePublishPlurk(myFragmentView.getContext())
				);
				// Disabled so a second tap cannot send the article again (a failed publish enables it
				// again); publish_data also guards with dataLoaded.
				item.setEnabled(false);
				pF.publish_data(myFragmentView);
				Helper.setDoubleBack(myFragmentView.getContext(), true);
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
		/**
		 * dataLoaded belongs to each instance, so a recreated fragment starts with it false. On
		 * success the activity finishes, so dataLoaded is never reset along that path.
		 */
		private PlaceholderFragment self = this;
		private CheckBox plurk_checkbox;
		private CheckBox twitter_checkbox;
		private Boolean dataLoaded = false;

		static public String error_msg;
		/**
		 * Set in onCreateView so that the static dialog's button has a fragment on which to call
		 * finishPost.
		 */
		private static PlaceholderFragment fragment;
		private static Boolean is_modify = false;
		/**
		 * Takes is_modify's value once, when the class initializes. It is a copy of the reference,
		 * not a link, so later assignments to is_modify do not change it.
		 */
		private static Boolean updated = is_modify;

		public PlaceholderFragment() {
		}
		/**
		 * Closes the hosting activity with the same fade the success handlers use.
		 */
		public void finishPost(){
			((Activity)(myFragmentView.getContext())).finish();
			((BaseActivity) (myFragmentView.getContext())).startPageAni(null, Type.fade_out);				
		}

		private static TextView email_txt;
		private static String check_password;
		CybelioApiHelper helper_setting;
		/**
		 * Both listeners use this dialog for errors. Its button calls finishPost only while
		 * updated is true, and otherwise just dismisses.
		 */
		public static void dialog(String title, String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
			builder.setMessage(message);
			builder.setTitle(title);
			// ok
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(updated){
						fragment.finishPost();					
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			self.addLoading();
			self.showLoading();
			self.hideLoading();
			myFragmentView = inflater.inflate(R.layout.fragment_article_publish, container, false);
			fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);
			// Stays hidden until publish_data shows it for a running request.
			myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
			// This helper serves only account info. Its onError shares the dialog handling with
			// the publish listener, but after a token refresh it repeats getAccountInfo instead of
			// publishing.
			helper_setting = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
				JSONObject jo;
				@Override
				public void onError(String errMsg, String errCode) {
					Activity parentActivity = (Activity)(myFragmentView.getContext());
					if(errCode == null && errMsg == "網路連線失敗"){
						dialog("讀取失敗", "網路連線失敗");
						return;
					}
					if(!parentActivity.isFinishing()){
						// When getErrMsg has no text for the code, the dialog shows a fixed prefix
						// followed by the server's errMsg; otherwise it shows the mapped text
						// alone.
						if(Helper.getErrMsg(errCode) == null){
							dialog("儲存失敗", "輸入資料有誤! \n" + errMsg);
						}else{
							dialog("儲存失敗", Helper.getErrMsg(errCode));
						}
					}
					Helper.log("error:" + errMsg + "code :" + errCode);
					if(errMsg.compareTo("The access token provided is invalid") == 0){
						Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback(){
							@Override
							public void onRefreshCallBack() {
								helper_setting.getAccountInfo(false, null, false, false, false);
							}
						});
					}
				}

				@Override
				public void onGetAccountInfo(AccountInfo response) {
					try {
						// getString throws JSONException when a key along account.association is
						// missing. The exception is only printed, and any checks after the failing
						// one are skipped. The facebook lookup uses optString and only feeds the
						// log.
						jo = new JSONObject(response.getRawData());
						Helper.log("__________XXXXX___________" + jo.getJSONObject("account").getJSONObject("association").optString("facebook"));
						if(jo.getJSONObject("account").getJSONObject("association").getString("twitter").equals("false")){
							// Disabling the box does not untick it. The stored Twitter choice was
							// already set to false in onCreateView, and the change listener fires
							// only on changes.
							twitter_checkbox.setEnabled(false);
							((TextView)myFragmentView.findViewById(R.id.twitter_status)).setText("未連結");
						}

						if(jo.getJSONObject("account").getJSONObject("association").getString("plurk").equals("false")){
							plurk_checkbox.setEnabled(false);
							((TextView)myFragmentView.findViewById(R.id.plurk_status)).setText("未連結");						
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onGetAccountInfo(response);
				}			
			});
			helper_setting.getAccountInfo(false, null, false, false, false);

			helper_publish_article = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
				@Override
				public void onError(String errMsg, String errCode) {
					Activity parentActivity = (Activity)(myFragmentView.getContext());
					// The publish failed: it may be sent again, with the share choices still ticked.
					dataLoaded = false;
					// invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu, which
					// inflates a fresh save item that is enabled.
					myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
					parentActivity.invalidateOptionsMenu();
					// Facebook has no checkbox on this screen, so its stored choice stays false
					// after publish_data clears it.
					Helper.setArticlePublishTwitter(myFragmentView.getContext(), twitter_checkbox.isChecked());
					Helper.setArticlePublishPlurk(myFragmentView.getContext(), plurk_checkbox.isChecked());
					if(errCode == null && errMsg == "網路連線失敗"){
						dialog("讀取失敗", "網路連線失敗");
						return;
					}
					if(!parentActivity.isFinishing()){
						if(Helper.getErrMsg(errCode) == null){
							dialog("儲存失敗", "輸入資料有誤! \n" + errMsg);
						}else{
							dialog("儲存失敗", Helper.getErrMsg(errCode));
						}
					}
					Helper.log("error:" + errMsg + "code :" + errCode);
					// dataLoaded is already false at this point, so the retried publish_data is
					// not skipped.
					if(errMsg.compareTo("The access token provided is invalid") == 0){
						Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback(){
							@Override
							public void onRefreshCallBack() {
								publish_data(myFragmentView);
							}
						});
					}
				}

				@Override
				public void onAddArticle(BasicResponse response) {
					// Both success handlers clear the stored cover URL before closing, so the next
					// article starts without one. Only the add path sets the new-article flag.
					Helper.setArticlePublishNew(myFragmentView.getContext(), true);
					Helper.setArticleCoverUrl(myFragmentView.getContext(), null);
					((Activity)(myFragmentView.getContext())).finish();
					((BaseActivity) (myFragmentView.getContext())).startPageAni(null, Type.fade_out);
					super.onAddArticle(response);
				}

				@Override
				public void onUpdateArticle(BasicResponse response) {
					try {
						// The parse here only feeds the log; if it fails, the exception is printed
						// and the activity still closes.
						Helper.log("+++++++++++++============" + new JSONObject(response.getRawData()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Helper.setArticleCoverUrl(myFragmentView.getContext(), null);
					((Activity)(myFragmentView.getContext())).finish();
					((BaseActivity) (myFragmentView.getContext())).startPageAni(null, Type.fade_out);
					super.onUpdateArticle(response);
				}
			});
			// The stored choices are reset every time the view is created, so a publish starts
			// from these defaults rather than from values left by an earlier screen.
			Helper.setArticlePublishBLog(myFragmentView.getContext(), true);
			Helper.setArticlePublishFacebook(myFragmentView.getContext(), false);
			Helper.setArticlePublishTwitter(myFragmentView.getContext(), false);
			Helper.setArticlePublishPlurk(myFragmentView.getContext(), false);
			twitter_checkbox = (CheckBox)myFragmentView.findViewById(R.id.twitter_checkbox);
			// Copies the checkbox state into the stored Twitter choice. The listener fires only
			// when the state changes, so the choice stays false until the box is ticked.
			twitter_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						Helper.setArticlePublishTwitter(myFragmentView.getContext(), true);
					}else{
						Helper.setArticlePublishTwitter(myFragmentView.getContext(), false);
					}
				}
			});
			plurk_checkbox = (CheckBox)myFragmentView.findViewById(R.id.plurk_checkbox);
			plurk_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						Helper.setArticlePublishPlurk(myFragmentView.getContext(), true);
					}else{
						Helper.setArticlePublishPlurk(myFragmentView.getContext(), false);
					}
				}
			});
			return myFragmentView;
		}
		/**
		 * Asks for a password in a masked field. The confirm button sends that password and
		 * email_txt's text through updateAccountInfo on the publish helper, so errors come back to
		 * the publish listener. The cancel button only dismisses.
		 */
		public static void passwordDialog(String title, String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
			final EditText editText = new EditText(myFragmentView.getContext());
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			builder.setView(editText);
			builder.setMessage(message);
			builder.setTitle(title);
			// ok
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					check_password = String.valueOf(editText.getText());
					helper_publish_article.updateAccountInfo(check_password, null, String.valueOf(email_txt.getText()), null, null, null, null, null, null, null, null);
					dialog.dismiss();
				}
			});
			// cancel
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}		
		public void publish_data(View fragmentView) {
			// Runs once at a time; later calls return at once until the publish listener reports an error.
			if(dataLoaded) return;
			dataLoaded = true;
			myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
			String cover_url = Helper.getArticleCoverUrl(myFragmentView.getContext());
			String fb;
			String twitter;
			String plurk;
			// Each stored choice becomes "1" when true and null otherwise. For example, Twitter on
			// with the others off gives twitter "1" and null for fb and plurk.
			if(Helper.getArticlePublishFacebook(myFragmentView.getContext()) == true){
				fb = "1";
			}else{
				fb = null;
			}
			if(Helper.getArticlePublishTwitter(myFragmentView.getContext()) == true){
				twitter = "1";
			}else{
				twitter = null;
			}
			if(Helper.getArticlePublishPlurk(myFragmentView.getContext()) == true){
				plurk = "1";
			}else{
				plurk = null;
			}
			// Cleared right after being read, so the choices don't carry over into a later
			// publish; a failed publish sets them again from the checkboxes.
			Helper.setArticlePublishFacebook(myFragmentView.getContext(), false);
			Helper.setArticlePublishTwitter(myFragmentView.getContext(), false);
			Helper.setArticlePublishPlurk(myFragmentView.getContext(), false);
			Helper.log("++++++++++++++++" + Helper.getArticleId(myFragmentView.getContext()));
			// The positional nulls are fields this screen does not send. The last three arguments
			// go in the order twitter, fb, plurk, which differs from the order in which they were
			// read above.
			helper_publish_article.updateArticle(
					Helper.getArticleId(myFragmentView.getContext()), 
					Helper.getArticleTitle(myFragmentView.getContext()), 
					Helper.getArticleBody(myFragmentView.getContext()),
					Helper.getArticleStatus(myFragmentView.getContext()), 
					null, 
					Helper.getArticleCategory(myFragmentView.getContext()), 
					Helper.getArticleSiteCategory(myFragmentView.getContext()), 
					Helper.getSubArticleSiteCategory(myFragmentView.getContext()),     
					null, 
					Helper.getArticleCommentPerm(myFragmentView.getContext()), 
					null, 
					Helper.getTagsString(myFragmentView.getContext()), 
					null, 
					cover_url,

					null, 
					null, 
					null, 
					null,
					twitter,
					fb, 
					plurk);
		}

	}

}
