package com.fendefen.fastingtime;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/** Puts the picked time on the weigh-in, keeping its day, and updates the time label. */
public class TimeSetCallback implements TimePickerDialog.OnTimeSetListener {
    private final WeightEditActivity activity;

    public TimeSetCallback(WeightEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.weighIn.date = activity.weighIn.date.withTime(hourOfDay, minute, 0, 0);
        activity.updateTimeLabel();
    }
}
