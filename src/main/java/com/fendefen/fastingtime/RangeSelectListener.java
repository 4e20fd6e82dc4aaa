/*
 * When the review spinner's selection changes, reads the matching day count and redraws both the
 * timeline and the chart for that range.
 */
package com.fendefen.fastingtime;

import android.view.View;
import android.widget.AdapterView;

/** Sets ReviewActivity's range to the picked entry of R.array.review_range_days and redraws. */
public class RangeSelectListener implements AdapterView.OnItemSelectedListener {
    private final ReviewActivity activity;

    public RangeSelectListener(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's entries must line up with R.array.review_range_days by position; position
        // 2 takes the array's third value.
        activity.rangeDays = activity.getResources().getIntArray(R.array.review_range_days)[position];
        activity.renderTimeline();
        activity.renderChart();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
