package net.cybelio.android.panel.edit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.CybelioAlbumActivity;
import net.cybelio.android.panel.Helper;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Element;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

/**
 * Gets a photo for the article being edited: from the phone (cameraMode 99; several at once for
 * the body), the camera (66) or the platform album (101). A phone or camera photo is uploaded to
 * the album first, so the article can carry its address. The result is left in Helper for
 * NewArticleActivity.onResume: edit mode "0" with the image URL (several in
 * Helper.article_image_url_array) for the body ("inserToZss" true), or "1" with the cover URL.
 */
public class CameraArticleActivity extends BaseActivity {
    static final int PHONE = 99, CAMERA = 66, ALBUM = 101;
    /**
     * Static, because the album screens come back to this activity with only the photo id.
     */
    private static boolean inserToZss;
    private int cameraMode;
    private final ArrayList<Uri> photos = new ArrayList<>();
    private final ArrayList<String> uploaded = new ArrayList<>();
    private Bitmap bitmap;
    private File photo;
    private Runnable request;
    private CybelioApiHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        helper = CYBELIO.getApiHelper(this, new CybelioApiResponseListener() {
            @Override
            public void onError(String error, String code) {
                Helper.log("error:" + error + "code :" + code);
                if (error.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(CameraArticleActivity.this), CameraArticleActivity.this, new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            request.run();
                        }
                    });
                    return;
                }
                Helper.toast(CameraArticleActivity.this, error);
                finish();
            }

            @Override
            public void onGetElement(Element element) {
                useImage(element.original, null);
            }

            @Override
            public void onUploadElement(Element element) {
                uploaded.add(element.original);
                if (uploaded.size() < photos.size()) {
                    upload();
                } else if (uploaded.size() > 1) {
                    Helper.article_image_url_array = uploaded;
                    Helper.setArticleEditMode(CameraArticleActivity.this, "0");
                    finish();
                } else {
                    useImage(element.original, photo.getPath());
                }
            }
        });
        helper.setBloggerName(Helper.getUserId(this));

        inserToZss = getIntent().getBooleanExtra("inserToZss", inserToZss);
        cameraMode = getIntent().getIntExtra("cameraMode", PHONE);
        if (savedInstanceState != null)
            return;
        if (cameraMode == ALBUM) {
            Helper.setArticleImageId(this, null);
            startActivity(new Intent(this, CybelioAlbumActivity.class));
        } else if (cameraMode == CAMERA && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
        } else {
            pick();
        }
    }

    private void pick() {
        if (cameraMode == CAMERA) {
            // Without EXTRA_OUTPUT the camera hands back its picture as a bitmap, which needs no
            // storage permission or file provider.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, inserToZss), PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pick();
        else
            finish();
    }

    /**
     * Back from the album screens: CybelioAlbumPhotoActivity leaves the picked photo's id in
     * Helper; without one the user left the album, and so does this screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (cameraMode != ALBUM)
            return;
        final String id = Helper.getArticleImageId(this);
        if (id == null) {
            finish();
            return;
        }
        Helper.setArticleImageId(this, null);
        request = new Runnable() {
            @Override
            public void run() {
                helper.getElement(id);
            }
        };
        request.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        if (requestCode == CAMERA) {
            bitmap = (Bitmap) data.getExtras().get("data");
            photos.add(null);
        } else if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++)
                photos.add(data.getClipData().getItemAt(i).getUri());
        } else {
            photos.add(data.getData());
        }
        upload();
    }

    /**
     * Uploads the next photo: several phone photos for the body go up one after another.
     */
    private void upload() {
        Uri uri = photos.get(uploaded.size());
        photo = new File(getCacheDir(), "article_" + System.currentTimeMillis() + "_" + uploaded.size() + ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            if (uri == null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            Helper.log("photo:" + e);
            Helper.toast(this, "無法讀取照片");
            finish();
            return;
        }
        request = new Runnable() {
            @Override
            public void run() {
                helper.uploadElement(null, photo);
            }
        };
        request.run();
    }

    /**
     * A local file, when there is one, shows the new cover at once; the URL is what gets saved.
     */
    private void useImage(String url, String localPath) {
        if (inserToZss) {
            Helper.setArticleImageUrl(this, url);
            Helper.setArticleEditMode(this, "0");
        } else {
            Helper.setArticleCoverUrl(this, url);
            Helper.setArticleImageFromPhone(this, localPath);
            Helper.setArticleEditMode(this, "1");
        }
        finish();
    }
}
