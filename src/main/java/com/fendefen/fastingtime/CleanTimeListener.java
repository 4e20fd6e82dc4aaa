/*
 * Shows a time picker preset to the fast's start hour and minute; the chosen time is handed to the
 * CleanTimeHelper supplied at construction.
 */
package com.fendefen.fastingtime;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

/**
 * Opens a time picker at the fast's start time, in the device's 12/24-hour form.
 */
public class CleanTimeListener implements View.OnClickListener {
    private final AddictionActivity activity;
    private final CleanTimeHelper helper;

    public CleanTimeListener(AddictionActivity activity, CleanTimeHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        // is24HourFormat follows the device setting, so 14:30 shows as 2:30 PM under 12-hour; hour
        // and minute are passed in 24-hour form either way.
        new TimePickerDialog(activity, helper, activity.fast.startDate.getHourOfDay(),
                activity.fast.startDate.getMinuteOfHour(), DateFormat.is24HourFormat(activity)).show();
    }
}
