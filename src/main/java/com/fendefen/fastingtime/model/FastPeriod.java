package com.fendefen.fastingtime.model;

/**
 * A fasting window of an Addiction, its length in seconds.
 */
public class FastPeriod {
    public String id;
    public String addictionId;
    public String name;
    public long durationSeconds;
}
