/*
 * Orders weigh-ins by date, earliest first, using DateTime.compareTo; two equal dates compare as
 * 0.
 */
package com.fendefen.fastingtime;

import com.fendefen.fastingtime.model.WeighIn;

import org.joda.time.DateTime;

import java.util.Comparator;

/** Earliest weigh-in first. */
public class WeighInComparator implements Comparator<WeighIn> {
    public WeighInComparator(ProgressActivity activity, DateTime now) {
    }

    @Override
    public int compare(WeighIn a, WeighIn b) {
        return a.date.compareTo(b.date);
    }
}
