/*
 * Orders fasting records by start time, earliest first, using Joda's DateTime comparison; two
 * equal starts compare as 0.
 */
package com.fendefen.fastingtime;

import com.fendefen.fastingtime.model.FastingRecord;

import org.joda.time.DateTime;

import java.util.Comparator;

/** Earliest start first. */
public class FastingComparator implements Comparator<FastingRecord> {
    public FastingComparator(ProgressActivity activity, DateTime now) {
    }

    @Override
    public int compare(FastingRecord a, FastingRecord b) {
        return a.start.compareTo(b.start);
    }
}
