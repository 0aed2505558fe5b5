/*
 * Hosts the album list fragment and turns its callbacks into navigation. A folder tap opens the
 * album-set screen and a set tap opens the photo screen, each passing the clicked id as an intent
 * extra.
 */
package net.cybelio.android.panel;

import android.content.Intent;
import android.os.Bundle;

public class CybelioAlbumActivity extends BaseActivity implements CybelioAlbumFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cybelio_album);

        getActionBar().setDisplayShowHomeEnabled(false);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, CybelioAlbumFragment.newInstance())
                    .commit();
        }
    }


    @Override
    public void onFolderClick(String id) {
        Intent intent = new Intent(CybelioAlbumActivity.this, CybelioAlbumSetActivity.class);
        intent.putExtra(CybelioAlbumSetFragment.PARAM_FOLDER_ID,id);
        startActivity(intent);
    }

    @Override
    public void onSetClick(String id) {
        Intent intent = new Intent(CybelioAlbumActivity.this, CybelioAlbumPhotoActivity.class);
        intent.putExtra(CybelioAlbumPhotoActivity.PARAM_ALBUM_ID,id);
        startActivity(intent);
    }

}
