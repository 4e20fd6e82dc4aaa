package com.fendefen.fastingtime.model;

import org.joda.time.DateTime;

/**
 * One completed fast in an Addiction's history. A status of "deleted" hides it.
 */
public class FastingRecord {
    public String id;
    public String name;
    public String notes;
    public DateTime start;
    public DateTime end;
    public String status;
}
