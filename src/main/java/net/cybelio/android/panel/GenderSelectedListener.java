/*
 * Turns the picked gender label into both an AccountInfo.Gender value, kept in a static field, and
 * a one-letter string on the fragment.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;

import net.cybelio.sdk.response.AccountInfo;

class GenderSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    GenderSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only this one literal label maps to M; every other label, including any unexpected one,
        // falls through to F.
        if (parent.getSelectedItem().toString().equals("男")) {
            SettingActivity.PlaceholderFragment.gender_selected = AccountInfo.Gender.M;
            this.outer.fragment.gender_selected_str = "M";
            return;
        }
        SettingActivity.PlaceholderFragment.gender_selected = AccountInfo.Gender.F;
        this.outer.fragment.gender_selected_str = "F";
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
