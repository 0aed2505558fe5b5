/*
 * Launched with a folder id, it adds one set fragment for that folder. It turns each album tap
 * reported by the fragment into a new photo screen, passing the set id as the album id.
 */
package net.cybelio.android.panel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lists the album sets of the folder given by PARAM_FOLDER_ID. Tapping a set opens
 * CybelioAlbumPhotoActivity for that set.
 */
public class CybelioAlbumSetActivity extends Activity implements CybelioAlbumSetFragment.OnFragmentInteractionListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cybelio_album);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        // The intent is read only on first creation; after recreation the restored fragment
        // already has its folder id in its arguments.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String id = intent.getStringExtra(CybelioAlbumSetFragment.PARAM_FOLDER_ID);
            if(id == null) {
                return;
            }
            getFragmentManager().beginTransaction()
                    .add(R.id.container, CybelioAlbumSetFragment.newInstance(id))
                    .commit();
        }
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onAlbumClick(String id) {
        Intent intent = new Intent(this, CybelioAlbumPhotoActivity.class);
        intent.putExtra(CybelioAlbumPhotoActivity.PARAM_ALBUM_ID, id);
        startActivity(intent);
    }
}
