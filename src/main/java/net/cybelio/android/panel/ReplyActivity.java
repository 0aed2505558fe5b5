/*
 * Lets the user write a reply for the ids passed in the launching intent and send it through the
 * Cybelio SDK's API helper. The typed text is kept as a draft in a preference. onCreate restores
 * it and onDestroy saves it. A successful send clears both the field and the preference, then
 * navigates up to MainPageActivity's message page. When the error reports an invalid access token,
 * the token is refreshed and the same reply is sent again.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.CommentList;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

public class ReplyActivity extends Activity {

	/**
	 * Intent extra key; its value must be a String array, or onCreate leaves at once.
	 */
	public static final String PARAMS_IDS = "ids";
	/**
	 * Preference key under which the unsent draft is stored.
	 */
	public final static String PARAMS_REPLY_CONTENT = "reply_content";

	private String[] ids;

	private CybelioApiHelper blog;
	private EditText input;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Up navigation and button1 both route through here, so every exit uses this slide
		// animation.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public boolean onNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		ids = getIntent().getStringArrayExtra(PARAMS_IDS);

		// Without ids there is nothing to reply to, so it warns and leaves before setContentView,
		// and input stays null.
		if (ids == null) {
			Helper.toast(this, getString(R.string.warning_no_ids));
			onBackPressed();
			return;
		} else {
			setContentView(R.layout.activity_reply);

			input = (EditText) findViewById(R.id.input);

			String content = Helper.getPrefString(this,PARAMS_REPLY_CONTENT,null);
			
			// A missing or empty draft leaves the field as the layout defines it.
			if(!TextUtils.isEmpty(content))
				input.setText(content);
			
			((ImageButton) findViewById(android.R.id.button1)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the current text back as the draft, which is why a successful send clears the
		// field as well as the preference. Without ids there is no field and the draft stays.
		if (input != null) Helper.putPrefString(this,PARAMS_REPLY_CONTENT,getReplyContent());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reply, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case R.id.action_send: {
			// Disabled so a second tap cannot send twice; only onError turns it back on, because
			// success leaves the screen.
			item.setEnabled(false);
			// Indeterminate and not cancelable, so it stays up until a listener callback dismisses
			// it.
			final ProgressDialog d = ProgressDialog.show(ReplyActivity.this, null, getString(R.string.sending), true,
					false);
			// A new helper is created for each send, with this listener tied to this dialog and
			// menu item.
			blog = CYBELIO.getApiHelper(this, new CybelioApiResponseListener() {

				@Override
				public void onReplyComment(CommentList response) {
					setReplyContent(null);
					Helper.removePref(getApplicationContext(), PARAMS_REPLY_CONTENT);
					d.dismiss();

					Intent i = new Intent(ReplyActivity.this, MainPageActivity.class);
					// The "params page" extra tells MainPageActivity to open its MESSAGE menu.
					i.putExtra("params page", MainPageActivity.Menus.MESSAGE);
					navigateUpTo(i);
					overridePendingTransition(android.R.anim.fade_in, R.anim.send);
				}

				@Override
				public void onError(String errorMessage, String code) {
					Helper.log("error:" + errorMessage + "code :" + code);
					item.setEnabled(true);
					d.dismiss();
					// Only this exact message triggers a refresh. The retry runs after the dialog
					// is dismissed and the item is re-enabled, and its result comes back to this
					// same listener.
					if (errorMessage.compareTo("The access token provided is invalid") == 0) {
						Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(getApplicationContext()),
								getApplicationContext(), new Helper.RefreshCallback() {
									
									@Override
									public void onRefreshCallBack() {
										blog.replyComment(getReplyContent(), ids);
									}
								});
					} else {
						Helper.toast(getApplicationContext(), errorMessage);
					}
				}
			});
			// The user id is set on the helper before the request is made.
			blog.setBloggerName(Helper.getUserId(this));
			blog.replyComment(getReplyContent(), ids);
		}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setReplyContent(String msg) {
		input.setText(msg);
	}

	private String getReplyContent() {
		return input.getText().toString();
	}
}
