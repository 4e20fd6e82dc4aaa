package com.fendefen.fastingtime;

import android.app.DatePickerDialog;
import android.view.View;

import org.joda.time.DateTime;

/** Opens a date picker on the weigh-in's date. */
public class DateClickListener implements View.OnClickListener {
    private final WeightEditActivity activity;
    private final DateSetCallback callback;

    public DateClickListener(WeightEditActivity activity, DateSetCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        DateTime date = activity.weighIn.date;
        // the picker counts months from 0, joda from 1
        new DatePickerDialog(activity, callback, date.getYear(), date.getMonthOfYear() - 1,
                date.getDayOfMonth()).show();
    }
}
