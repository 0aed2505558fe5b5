package net.cybelio.android.panel;

import android.content.Intent;
import android.os.Bundle;

public class CybelioAlbumActivity extends BaseActivity implements CybelioAlbumFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cybelio_album);

        getActionBar().setDisplayShowHomeEnabled(false);

        // On recreation the fragment manager restores the fragment, so it is only added on first
        // creation to avoid a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, CybelioAlbumFragment.newInstance())
                    .commit();
        }
    }


    @Override
    public void onFolderClick(String id) {
        Intent intent = new Intent(CybelioAlbumActivity.this, CybelioAlbumSetActivity.class);
        // The key is the literal "folder id", space included.
        intent.putExtra("folder id",id);
        startActivity(intent);
    }

    @Override
    public void onSetClick(String id) {
        Intent intent = new Intent(CybelioAlbumActivity.this, CybelioAlbumPhotoActivity.class);
        // The key is the literal "album id", space included.
        intent.putExtra("album id",id);
        startActivity(intent);
    }

}
