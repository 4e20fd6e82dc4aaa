/*
 * Opens a time picker preset to the weigh-in's current hour and minute; the supplied callback
 * receives the chosen time.
 */
package com.fendefen.fastingtime;

import android.app.TimePickerDialog;
import android.view.View;

/** Opens a 24-hour time picker on the weigh-in's time. */
public class TimeClickListener implements View.OnClickListener {
    private final WeightEditActivity activity;
    private final TimeSetCallback callback;

    public TimeClickListener(WeightEditActivity activity, TimeSetCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The final true selects 24-hour mode; weighIn.date must be non-null by the time of the
        // tap.
        new TimePickerDialog(activity, callback, activity.weighIn.date.getHourOfDay(),
                activity.weighIn.date.getMinuteOfHour(), true).show();
    }
}
