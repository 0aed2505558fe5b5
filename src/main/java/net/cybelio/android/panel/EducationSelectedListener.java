/*
 * Copies the picked education label into a static field on the settings fragment class, where the
 * rest of the settings code can read it.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;

class EducationSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    EducationSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label text is stored as shown in the spinner, not its position.
        SettingActivity.PlaceholderFragment.education_selected = parent.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
