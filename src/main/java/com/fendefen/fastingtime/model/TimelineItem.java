package com.fendefen.fastingtime.model;

import org.joda.time.DateTime;

/** One event of ReviewActivity's timeline, drawn in its color. */
public class TimelineItem {
    public DateTime date;
    public String text;
    public int color;
}
