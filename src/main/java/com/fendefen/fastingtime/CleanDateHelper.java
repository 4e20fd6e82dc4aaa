package com.fendefen.fastingtime;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Takes the picked day as the fast's new start date; the time of day stays.
 */
public class CleanDateHelper implements DatePickerDialog.OnDateSetListener {
    private final AddictionActivity activity;

    public CleanDateHelper(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is 0-based, joda's 1-based.
        activity.fast.startDate = activity.fast.startDate.withDate(year, month + 1, dayOfMonth);
        activity.updateDateText();
    }
}
