/*
 * Converts the picked site category label into an ID via the fragment's getBlogDescriptionID and
 * keeps it in a static field.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;

class SiteCategorySelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    SiteCategorySelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The lookup goes by label text, so the spinner labels must match what
        // getBlogDescriptionID expects.
        SettingActivity.PlaceholderFragment.site_category_id = this.outer.fragment.getBlogDescriptionID(parent.getSelectedItem().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
