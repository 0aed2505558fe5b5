package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.Calendar;

class BirthMonthSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    BirthMonthSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Calendar calendar = Calendar.getInstance();
        this.outer.fragment.birth_month_selected = parent.getSelectedItem().toString();
        // Same year-month-day join as the other birth listeners. Parts not yet chosen appear as
        // "null".
        SettingActivity.PlaceholderFragment.birth_selected = new StringBuilder(String.valueOf(this.outer.fragment.birth_year_selected)).append(this.outer.fragment.birth_month_selected).append(this.outer.fragment.birth_date_selected).toString();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(this.outer.fragment.birth_year_selected != null ? this.outer.fragment.birth_year_selected : this.outer.fragment.birth_year));
        // The month label is parsed as a number, so "02" becomes 2 and MONTH index 1. A
        // non-numeric label throws NumberFormatException. The year comes from the selected year,
        // or the stored birth_year before one is selected, and the day is the first so the month
        // cannot roll over. For 2024 with "02", getActualMaximum gives 29, so the day list runs
        // from "01" to "29".
        calendar.set(Calendar.MONTH, Integer.parseInt(parent.getSelectedItem().toString()) - 1);
        int daysSize = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuild the zero-padded day list for the chosen month
        this.outer.fragment.dateArray = new String[daysSize];
        for (int i = 1; i <= this.outer.fragment.dateArray.length; i++) {
            if (i < 10) {
                this.outer.fragment.dateArray[i - 1] = "0" + String.valueOf(i);
            } else {
                this.outer.fragment.dateArray[i - 1] = String.valueOf(i);
            }
        }
        this.outer.fragment.adapterBirthDate = new ArrayAdapter<>(SettingActivity.myFragmentView.getContext(), android.R.layout.simple_spinner_item, this.outer.fragment.dateArray);
        this.outer.fragment.spinnerBirthDate.setAdapter(this.outer.fragment.adapterBirthDate);
        this.outer.fragment.adapterBirthDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The stored birth_date is preselected in the rebuilt list only before a day has been
        // picked.
        if (this.outer.fragment.birth_date_selected == null) {
            this.outer.fragment.spinnerBirthDate.setSelection(this.outer.fragment.adapterBirthDate.getPosition(this.outer.fragment.birth_date));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
