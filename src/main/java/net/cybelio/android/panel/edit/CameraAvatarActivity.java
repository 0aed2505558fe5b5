/*
 * Lets the user pick a gallery image or take a camera photo, writes it to one cache file and
 * uploads that file as the avatar. Each button starts an outside activity with its own request
 * code. onActivityResult uses that code to choose how to fill the file, and only after the file is
 * written and closed does it call uploadAvatar. An expired token is refreshed and the upload is
 * run again on the same file.
 */
package net.cybelio.android.panel.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

/**
 * Takes a photo from the phone's gallery or the camera and uploads it as the account's avatar;
 * the screen closes once the platform has it, and the settings screen reloads the avatar on
 * return.
 */
public class CameraAvatarActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private static final int PICK_PHOTO = 1;
	private static final int TAKE_PHOTO = 2;

	private File avatarFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_avatar);
		getActionBar().setDisplayShowHomeEnabled(false);
		// One fixed cache file, overwritten by each pick; uploadAvatar always sends whatever it
		// holds.
		avatarFile = new File(getCacheDir(), "avatar.jpg");

		findViewById(R.id.avatar_from_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		findViewById(R.id.avatar_from_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, or a result with no intent, leaves the file as it was and uploads nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// Opening the stream empties any earlier avatar.jpg before new bytes are written.
			OutputStream out = new FileOutputStream(avatarFile);
			if (requestCode == PICK_PHOTO) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				// Without an output address the camera hands back a small bitmap in "data".
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
		} catch (IOException e) {
			Helper.log("avatar: " + e);
			Helper.toast(this, getString(R.string.avatar_read_error));
			return;
		}
		// Runs only after out.close(), so the upload reads a complete file.
		uploadAvatar();
	}

	private void uploadAvatar() {
		CYBELIO.getApiHelper(this, new CybelioApiResponseListener() {
			@Override
			public void onUpdateAvatar(BasicResponse response) {
				super.onUpdateAvatar(response);
				finish();
				startPageAni(null, Type.fade_out);
			}

			@Override
			public void onError(String message, String errorCode) {
				Helper.log("error:" + message + " code :" + errorCode);
				Helper.toast(CameraAvatarActivity.this, message);
				// Only this exact message text triggers a token refresh; the refresh callback runs
				// uploadAvatar again, which resends the same cached file.
				if (message.compareTo("The access token provided is invalid") == 0) {
					Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(CameraAvatarActivity.this),
							CameraAvatarActivity.this, new Helper.RefreshCallback() {
								@Override
								public void onRefreshCallBack() {
									uploadAvatar();
								}
							});
				}
			}
		}).updateAvatar(avatarFile);
	}
}
