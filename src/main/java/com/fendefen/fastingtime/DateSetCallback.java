package com.fendefen.fastingtime;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/** Puts the picked day on the weigh-in, keeping its time, and updates the date label. */
public class DateSetCallback implements DatePickerDialog.OnDateSetListener {
    private final WeightEditActivity activity;

    public DateSetCallback(WeightEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        activity.weighIn.date = activity.weighIn.date.withDate(year, month + 1, day);
        activity.updateDateLabel();
    }
}
