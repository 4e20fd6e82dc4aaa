package com.fendefen.fastingtime;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Takes the picked time as the fast's new start time, on the same day.
 */
public class CleanTimeHelper implements TimePickerDialog.OnTimeSetListener {
    private final AddictionActivity activity;

    public CleanTimeHelper(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.fast.startDate = activity.fast.startDate.withTime(hourOfDay, minute, 0, 0);
        activity.updateTimeText();
    }
}
