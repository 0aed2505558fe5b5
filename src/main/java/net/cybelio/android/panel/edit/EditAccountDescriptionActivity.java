/*
 * Lets the user edit the blog description. The fragment fills a text field from the locally stored
 * description, and the activity's save menu item sends the text to the server through a CYBELIO
 * API helper. The inflated view is kept in the static myFragmentView. The activity hands it back
 * to setDescription, and the dialogs and callbacks take their Context from it, so onCreateView
 * must have run before a save. A reply with raw data stores the text locally and closes the page
 * once the data parses. An invalid-token error refreshes the token and repeats the save.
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

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountDescriptionActivity extends BaseActivity {

	/**
	 * Set in onCreateView and shared by the activity's save handler, the static dialog method and
	 * the API callbacks.
	 */
	public static View myFragmentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mib_account);

		// Hide the app icon in the action bar.
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);

		// Only on first creation, because after a restore the fragment manager re-adds the
		// existing fragment and a second add would stack another one in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.account_save, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Looks up the fragment added in onCreate; the cast assumes the container holds a
		// PlaceholderFragment.
		PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.container);
		switch (item.getItemId()) {
		case R.id.action_save:
			f.setDescription(myFragmentView);
			return true;
		// Home leaves without saving and plays the fade-out.
		case android.R.id.home:
			finish();
			startPageAni(null, Type.fade_out);
			return true;

		}
		return super.onOptionsItemSelected(item);

	}

	public void onBackPressed() {
		super.onBackPressed();
		startPageAni(null, Type.fade_out);
	}

	public static class PlaceholderFragment extends BaseFragment {

		String blog_name, blog_keyword, site_category_id;
		private PlaceholderFragment _this = this;
		public static String error_msg;
		String blog_description;
		String userName;

		/**
		 * Static so the listener callbacks can read the field; it points to the field from the
		 * latest onCreateView.
		 */
		private static TextView blog_description_view;

		public PlaceholderFragment() {

		}

		/**
		 * Builds a one-button message box on myFragmentView's Context; its button only dismisses
		 * it.
		 */
		public static void dialog(String title, String msg) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					myFragmentView.getContext());

			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setTitle(title);

			alertDialogBuilder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		/**
		 * Reads the current field text and, when it is not empty, sends it as the blog description
		 * for userName. An empty field only shows an error dialog and sends nothing. The view
		 * argument supplies the Context for the API helper.
		 */
		public void setDescription(View view) {

			String blog_description = String.valueOf(blog_description_view
					.getText());
			Helper.log("blog_description=" + blog_description);

			if (!blog_description.equals("")) {

				CybelioApiHelper blog = CYBELIO.getApiHelper(
						view.getContext(),
						new CybelioApiResponseListener() {

							@Override
							public void onError(String error_msg,
									String error_code) {
								Activity activity = (Activity) myFragmentView
										.getContext();
								// This case shows a read-failure dialog and returns before the
								// token check. Other errors show either the mapped text from
								// Helper.getErrMsg or the raw server message.
								if (error_code == null && error_msg == "網路連線失敗") {
									if (!activity.isFinishing()) {
										dialog("讀取失敗", "網路連線失敗");
									}
									return;
								} else {

									if (!activity.isFinishing()) {

										if (Helper.getErrMsg(error_code) != null) {
											dialog("儲存失敗",
													Helper.getErrMsg(error_code));
										} else {
											dialog("儲存失敗",
													"輸入資料有誤! \n" + error_msg);
										}

									}

								}

								Helper.log("error:" + error_msg + " code :"
										+ error_code);
								// An invalid-token reply refreshes the token with the stored
								// refresh token, then calls setDescription again, so the retry
								// sends whatever the field holds at that moment.
								if (error_msg
										.compareTo("The access token provided is invalid") == 0)
									Helper.refreshTokenWhenExpired(
											CYBELIO.getOauthRefreshToken(myFragmentView
													.getContext()),
											myFragmentView.getContext(),
											new Helper.RefreshCallback() {
												@Override
												public void onRefreshCallBack() {

													setDescription(myFragmentView);
												}
											});

							}

							public void onSetBlogInfo(BasicResponse response) {
								String message = response.message;
								Helper.log("meseage=" + message);

								// The field text is stored locally before the reply is examined,
								// so the saved description changes even when the page stays open.
								Helper.setBlogDescription(
										myFragmentView.getContext(),
										String.valueOf(blog_description_view
												.getText()));

								// With raw data the page finishes with a fade once the data parses
								// as JSON; without raw data the page stays open.
								if (response.getRawData() != null) {
									try {
										JSONObject data = new JSONObject(
												response.getRawData());

										Helper.log("data=" + data);

										((Activity) myFragmentView.getContext())
												.finish();
										((BaseActivity) myFragmentView
												.getContext())
												.startPageAni(null,
														Type.fade_out);

									} catch (JSONException e1) {
										e1.printStackTrace();
										// A parse failure shows the timeout state and returns,
										// skipping the superclass handler.
										_this.showTimeout();
										return;
									}
								}
								super.onSetBlogInfo(response);
							}
						});

				blog.setBloggerName(userName);
				// Only the description argument is set; the other three are null.
				blog.setBlogInfo(null, blog_description, null, null);
			} else {
				dialog("錯誤", "請輸入現在的密碼");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			_this.addLoading();
			_this.showLoading();
			_this.hideLoading();

			myFragmentView = inflater.inflate(
					R.layout.fragment_edit_blog_description, container, false);

			// Starts from the locally stored description, the same value onSetBlogInfo updates.
			blog_description = Helper.getBlogDescription(myFragmentView
					.getContext());
			Helper.log("site_category_id=" + site_category_id);

			userName = Helper.getUserId(myFragmentView.getContext());
			blog_description_view = (TextView) myFragmentView
					.findViewById(R.id.blog_description_edit);

			blog_description_view.setText(blog_description);

			return myFragmentView;
		}

	}

}
