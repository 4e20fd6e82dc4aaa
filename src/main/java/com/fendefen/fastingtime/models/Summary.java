/*
 * Holds a duration split into calendar units from years down to seconds.
 */
package com.fendefen.fastingtime.models;

public class Summary {
    public long years;
    public long months;
    public long days;
    public long hours;
    public long minutes;
    public long seconds;

}
