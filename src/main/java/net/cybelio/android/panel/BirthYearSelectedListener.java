/*
 * Handles a new pick in the birth-year spinner. It stores the year, rebuilds the combined birth
 * string, then recomputes how many days the current month has in that year and replaces the day
 * spinner's list. The month comes from the month listener's pick or the stored value, and the
 * stored day is restored only until the user picks one.
 */
package net.cybelio.android.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.Calendar;

class BirthYearSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingActivity$PlaceholderFragment$1 outer;

    BirthYearSelectedListener(SettingActivity$PlaceholderFragment$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.outer.fragment.birth_year_selected = parent.getSelectedItem().toString();
        // Same concatenation as the day and month listeners, so all three keep birth_selected
        // current whichever spinner changes last.
        SettingActivity.PlaceholderFragment.birth_selected = new StringBuilder(String.valueOf(this.outer.fragment.birth_year_selected)).append(this.outer.fragment.birth_month_selected).append(this.outer.fragment.birth_date_selected).toString();
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the minus one. The day count uses the year just selected and
        // the selected month, or the stored birth_month before one is selected, from the first day
        // so the month cannot roll over.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The year label must be numeric, or parseInt throws NumberFormatException.
        calendar.set(Calendar.YEAR, Integer.parseInt(this.outer.fragment.birth_year_selected));
        calendar.set(Calendar.MONTH, Integer.parseInt(this.outer.fragment.birth_month_selected != null ? this.outer.fragment.birth_month_selected : this.outer.fragment.birth_month) - 1);
        // For 2023 with month "02" this is 28, and for 2024 it is 29, so leap years change the day
        // list.
        int daysSize = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuild the zero-padded day list for the month
        this.outer.fragment.dateArray = new String[daysSize];
        // Days below 10 get a leading zero, so 7 becomes "07" and 12 stays "12", matching the
        // padded form of stored dates.
        for (int i = 1; i <= this.outer.fragment.dateArray.length; i++) {
            if (i < 10) {
                this.outer.fragment.dateArray[i - 1] = "0" + String.valueOf(i);
            } else {
                this.outer.fragment.dateArray[i - 1] = String.valueOf(i);
            }
        }
        // A fresh adapter replaces the old day list each time, since its length depends on month
        // and year.
        this.outer.fragment.adapterBirthDate = new ArrayAdapter<>(SettingActivity.myFragmentView.getContext(), android.R.layout.simple_spinner_item, this.outer.fragment.dateArray);
        this.outer.fragment.spinnerBirthDate.setAdapter(this.outer.fragment.adapterBirthDate);
        // birth_date_selected is set only by BirthDateSelectedListener, so the stored birth_date
        // is preselected only before the user picks a day; getPosition returns -1 if that label is
        // absent.
        if (this.outer.fragment.birth_date_selected == null) {
            this.outer.fragment.spinnerBirthDate.setSelection(this.outer.fragment.adapterBirthDate.getPosition(this.outer.fragment.birth_date));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
