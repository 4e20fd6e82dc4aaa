/*
 * One weigh-in row as DataStore stores it, with its date in epoch milliseconds and its fast by id.
 */
package com.fendefen.fastingtime.model;

import org.joda.time.DateTime;

public class WeighIn {
    public String id;
    public String addictionId;
    public DateTime date;
    public String name;
    public double weight;
    public String notes;
    public String photoPath;
}
