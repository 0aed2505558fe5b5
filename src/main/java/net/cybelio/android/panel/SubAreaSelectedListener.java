/*
 * Records the picked sub-area label on the fragment for later use by the settings code.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;

class SubAreaSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    SubAreaSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Once this is non-null, AreaSelectedListener stops preselecting the stored sub_area.
        this.outer.fragment.sub_area_selected = parent.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
