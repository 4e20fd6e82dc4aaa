/*
 * Sorts timeline items by date, newest first, by comparing b against a; two equal dates compare as
 * 0.
 */
package com.fendefen.fastingtime;

import com.fendefen.fastingtime.model.TimelineItem;

import org.joda.time.DateTime;

import java.util.Comparator;

/** Newest event first. */
public class TimelineComparator implements Comparator<TimelineItem> {
    public TimelineComparator(ReviewActivity activity, DateTime now) {
    }

    @Override
    public int compare(TimelineItem a, TimelineItem b) {
        return b.date.compareTo(a.date);
    }
}
