/*
 * Lets the user change the account email. The fragment fills a field with the locally stored email
 * and checks every edit against Android's email pattern. On save it asks for the password before
 * sending the new address. onCreateView inflates the static myFragmentView, records the fragment
 * in f and builds the shared API helper through updateEmail, and only after that can the save path
 * and the static dialogs work. A reply with error 0 sets updated, so the following notice closes
 * the page. Leaving by the home button with an edited, valid address first asks for confirmation.
 */
package net.cybelio.android.panel.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class EditAccountEmailActivity extends BaseActivity {

	public static View myFragmentView;
	/**
	 * Built by updateEmail and used by passwordDialog to send the update; its listener handles
	 * every reply on this page.
	 */
	private static CybelioApiHelper account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mib_account);

		// Hide the app icon in the action bar.
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);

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
		PlaceholderFragment f = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.container);

		switch (item.getItemId()) {

		case R.id.action_save:
			// Saving goes through setSettingData, which may open the password dialog; nothing is
			// sent directly here.
			f.setSettingData(myFragmentView);
			return true;

		case android.R.id.home:

			// Confirmation is asked only when the field was edited and now holds a valid address.
			// An edited but invalid address leaves at once.
			if (f.isModify && f.validate) {

				f.reConfirmDialog("提示", "您的修改尚未儲存，是否要離開此頁面？");
			} else {
				finish();
				startPageAni(null, Type.fade_out);
			}
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {
		super.onBackPressed();
		startPageAni(null, Type.fade_out);
	}

	public static class PlaceholderFragment extends BaseFragment {

		private PlaceholderFragment _this = this;
		public static String error_msg;

		/**
		 * Holds the password typed in the last password dialog, which is sent with the email
		 * update.
		 */
		private static String check_password;
		private static TextView email_txt;
		private TextView email_checker;
		/**
		 * Kept by the text watcher: true while the field matches the email pattern.
		 */
		private Boolean validate = false;
		/**
		 * setSettingData returns early while this is false; it starts as true.
		 */
		private Boolean dataLoaded = true;
		/**
		 * Turns true on the first edit and is not reset anywhere in this file.
		 */
		private Boolean isModify = false;
		/**
		 * The fragment found in the container during onCreateView; static so the static dialog
		 * listener and reConfirmDialog can reach it.
		 */
		private static PlaceholderFragment f;
		/**
		 * Set true after an update reply with error 0, and back to false when the page opens, so
		 * from then on the OK button of every dialog also closes this page through f.
		 */
		private static Boolean updated = false;
		/**
		 * Set by setSettingData to whether the field differs from the stored email.
		 */
		private static Boolean is_modify = false;

		public PlaceholderFragment() {
		}

		/**
		 * Finishes the host activity and plays the fade-out, both through myFragmentView's
		 * Context.
		 */
		public void finishPost() {
			((Activity) myFragmentView.getContext()).finish();
			((BaseActivity) myFragmentView.getContext()).startPageAni(null,
					Type.fade_out);
		}

		// 提示視窗
		public static void dialog(String title, String msg) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					myFragmentView.getContext());

			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setTitle(title);

			alertDialogBuilder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (updated) {
								f.finishPost();
							}
							dialog.dismiss();

						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		// 重新確認視窗，用於真的要離開頁面前
		public void reConfirmDialog(String title, String msg) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					myFragmentView.getContext());

			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setTitle(title);

			alertDialogBuilder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Confirming discards the edit: it finishes f's activity and plays the
							// fade. Cancel only closes the dialog.
							PlaceholderFragment.f.getActivity().finish();
							((BaseActivity) myFragmentView.getContext())
									.startPageAni(null, Type.fade_out);
							dialog.dismiss();

						}
					});
			alertDialogBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			_this.addLoading();
			_this.showLoading();
			_this.hideLoading();

			myFragmentView = inflater.inflate(
					R.layout.fragment_edit_account_email, container, false);
			// Cleared on each view creation, so a success flag left by an earlier instance does
			// not make this page's dialogs close it.
			updated = false;

			email_txt = (EditText) myFragmentView.findViewById(R.id.email_txt);
			email_txt.setText(Helper.getEmail(myFragmentView.getContext()));

			email_checker = (TextView) myFragmentView
					.findViewById(R.id.email_checker);

			// The checker starts with the green valid message, yet validate stays false until the
			// first edit, so saving an untouched field does nothing.
			email_checker.setText("Email格式正確.");
			email_checker.setTextColor(Color.parseColor("#ff2B9523"));

			// Email 文字變動偵測
			email_txt.addTextChangedListener(new TextWatcher() {

				@Override
				// 當email欄位內容發生變動時觸發，用於檢查email格式
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any change marks the page modified, even one back to the original text. A
					// pattern match sets validate and the green message; anything else clears it
					// and shows red.
					PlaceholderFragment.this.isModify = true;
					Boolean valid = Patterns.EMAIL_ADDRESS.matcher(
							PlaceholderFragment.email_txt.getText()).matches();
					if (valid) {

						PlaceholderFragment.this.validate = true;
						PlaceholderFragment.this.email_checker
								.setText("Email格式正確.");
						PlaceholderFragment.this.email_checker
								.setTextColor(Color.parseColor("#ff2B9523"));
					} else {

						PlaceholderFragment.this.validate = false;
						PlaceholderFragment.this.email_checker
								.setText("請輸入正確Email格式.");
						PlaceholderFragment.this.email_checker
								.setTextColor(Color.parseColor("#ffAF2020"));
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			f = (PlaceholderFragment) getFragmentManager().findFragmentById(
					R.id.container);

			// Builds the API helper now so that passwordDialog can send later; no request is made
			// here.
			updateEmail();

			return myFragmentView;
		}

		public void updateEmail() {

			account = CYBELIO.getApiHelper(myFragmentView.getContext(),
					new CybelioApiResponseListener() {

						@Override
						public void onError(String error_msg,
								String error_code) {
							Helper.log("error:" + error_msg + "code :"
									+ error_code);
							Activity activity = (Activity) myFragmentView
									.getContext();
							// On this failure, if the activity is still live, a read-failure
							// dialog shows and the method returns. Other errors show the mapped
							// text from Helper.getErrMsg or the raw server message while the
							// activity is live, then reach the token check.
							if (error_code == null && error_msg == "網路連線失敗" && !activity.isFinishing()) {
								dialog("讀取失敗", "網路連線失敗");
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

							Helper.log("on error:" + error_msg);

							// After an invalid-token reply the token is refreshed, and the
							// callback only rebuilds the helper through updateEmail, so the user
							// saves again to resend.
							if (error_msg
									.compareTo("The access token provided is invalid") == 0)
								Helper.refreshTokenWhenExpired(CYBELIO
										.getOauthRefreshToken(myFragmentView
												.getContext()), myFragmentView
										.getContext(),
										new Helper.RefreshCallback() {
											public void onRefreshCallBack() {

												updateEmail();

											}
										});

						}

						public void onUpdateAccountInfo(BasicResponse response) {

							// The superclass handler runs before the reply is checked.
							super.onUpdateAccountInfo(response);
							String message = response.message;
							Helper.log("message=" + message);

							if (response.getRawData() != null) {
								try {
									JSONObject data = new JSONObject(response
											.getRawData());
									Helper.log("response=" + data);

									// Only error 0 sets updated and shows the verification notice,
									// whose OK button then closes the page. Other error values
									// leave the page open with no dialog from here.
									if (response.error == 0) {

										updated = true;
										Activity activity = (Activity) myFragmentView
												.getContext();
										if (!activity.isFinishing()) {

											dialog("儲存",
													"您所更改的E-mail尚未生效，請至您所填寫的E-mail信箱收取認證信並完成驗證，完成後您的E-mail即開始生效。");
										}

									}

								} catch (JSONException e1) {
									e1.printStackTrace();
									// Raw data that is not valid JSON shows the timeout state
									// instead of a dialog.
									_this.showTimeout();

								}
							}

						}
					});

		}

		// 要求輸入密碼用的，用於送更動
		public static void passwordDialog(String title, String msg) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					myFragmentView.getContext());
			// A masked password field is placed inside the dialog; this needs myFragmentView and
			// account to be set by onCreateView.
			final EditText editText = new EditText(
					myFragmentView.getContext());
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

			alertDialogBuilder.setView(editText);

			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setTitle(title);

			alertDialogBuilder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							check_password = String.valueOf(editText.getText());

							// Sends the typed password and the field's email; the other nine
							// arguments are null.
							account.updateAccountInfo(check_password, null,
									String.valueOf(email_txt.getText()), null,
									null, null, null, null, null, null, null);
							dialog.dismiss();

						}
					});

			alertDialogBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();

						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		public void setSettingData(View view) {

			if (!validate) {
				return;
			}

			if (!dataLoaded) {
				return;
			}

			is_modify = false;

			if (!String.valueOf(email_txt.getText()).equals(
					Helper.getEmail(myFragmentView.getContext()))) {
				is_modify = true;
			}

			if (is_modify)

				passwordDialog("請輸入密碼", "輸入密碼");

		}
	}
}
