/*
 * Shows the photos of one album. It reads the album id from the launching intent and adds a
 * CybelioAlbumPhotoFragment for that album. When the fragment reports a tapped photo, the activity
 * records the photo id through Helper and navigates up to CameraArticleActivity with the id
 * attached.
 */
package net.cybelio.android.panel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.cybelio.android.panel.edit.CameraArticleActivity;

public class CybelioAlbumPhotoActivity extends Activity implements CybelioAlbumPhotoFragment.OnFragmentInteractionListener {
    public static final String PARAM_ALBUM_ID = "album id";
    public static final String PARAM_PHOTO_ID = "photo id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cybelio_album_photo);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        Intent intent = getIntent();
        String id = intent.getStringExtra(PARAM_ALBUM_ID);
        Helper.log("album id:"+id);
        // With no album id the layout stays up with an empty container and no fragment.
        if(id == null) {
            return;
        }

        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, CybelioAlbumPhotoFragment.newInstance(id))
                    .commit();
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Up acts like Back and returns to whatever screen launched this one.
        onBackPressed();
        return true;
    }

    @Override
    public void onPhotoClick(String id) {
        Helper.log("onPhotoClick:"+id);

        Intent intent = new Intent();
        intent.setClass(this, CameraArticleActivity.class);
        intent.putExtra(PARAM_PHOTO_ID, id);

        //清除堆疊上位於目標 Activity 之上的 Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Helper.setArticleImageId(getApplicationContext(), id);
        // Returns to CameraArticleActivity, with PARAM_PHOTO_ID carrying the chosen photo, and
        // finishes this activity instead of opening another copy on top.
        navigateUpTo(intent);
    }
}
