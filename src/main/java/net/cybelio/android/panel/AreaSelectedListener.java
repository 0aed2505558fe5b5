/*
 * Reacts to a new pick in the area spinner of the settings fragment. It stores the picked label,
 * then rebuilds or hides the sub-area spinner, whose own listener later records the sub-area pick.
 * All state lives on the fragment reached through outer.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class AreaSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    AreaSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.outer.fragment.area_selected = parent.getSelectedItem().toString();
        // Only areas that have sub-areas show the sub-area spinner
        if (position < this.outer.fragment.sub_area_data.length) {
            // sub_area_data is indexed by area position, so area 0 uses sub_area_data[0]; with
            // three entries, positions 3 and up take the else branch instead.
            this.outer.fragment.adapterSubArea = new ArrayAdapter<>(SettingActivity.myFragmentView.getContext(), android.R.layout.simple_spinner_item, this.outer.fragment.sub_area_data[position]);
            this.outer.fragment.spinnerSubArea.setAdapter(this.outer.fragment.adapterSubArea);
            this.outer.fragment.adapterSubArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.outer.fragment.spinnerSubArea.setVisibility(View.VISIBLE);
        } else {
            this.outer.fragment.spinnerSubArea.setVisibility(View.GONE);
        }
        // sub_area_selected stays null until SubAreaSelectedListener records a pick, so until then
        // the stored sub_area is preselected.
        if (this.outer.fragment.sub_area_selected == null) {
            this.outer.fragment.spinnerSubArea.setSelection(this.outer.fragment.adapterSubArea.getPosition(this.outer.fragment.sub_area));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
