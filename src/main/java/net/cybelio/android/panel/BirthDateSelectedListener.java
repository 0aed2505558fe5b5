/*
 * Records the picked day of birth and rebuilds the combined birth string, which the year and month
 * listeners also rebuild the same way.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;

class BirthDateSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    BirthDateSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.outer.fragment.birth_date_selected = parent.getSelectedItem().toString();
        // Joins the year, month and day labels, so "1990", "05", "07" gives "19900507"; a part not
        // yet picked appends the text null.
        SettingActivity.PlaceholderFragment.birth_selected = new StringBuilder(String.valueOf(this.outer.fragment.birth_year_selected)).append(this.outer.fragment.birth_month_selected).append(this.outer.fragment.birth_date_selected).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
