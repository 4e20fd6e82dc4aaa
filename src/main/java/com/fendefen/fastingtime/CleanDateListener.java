/*
 * Shows a date picker preset to the fast's current start date; the picked day goes to the
 * CleanDateHelper passed in, which updates the fast.
 */
package com.fendefen.fastingtime;

import android.app.DatePickerDialog;
import android.view.View;

import org.joda.time.DateTime;

/**
 * Opens a date picker at the fast's start date.
 */
public class CleanDateListener implements View.OnClickListener {
    private final AddictionActivity activity;
    private final CleanDateHelper helper;

    public CleanDateListener(AddictionActivity activity, CleanDateHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        DateTime date = activity.fast.startDate;
        // Joda months run 1 to 12 and the picker's 0 to 11, so March (3) opens as 2.
        new DatePickerDialog(activity, helper, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
    }
}
