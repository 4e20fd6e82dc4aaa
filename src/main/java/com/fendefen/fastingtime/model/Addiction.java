/*
 * Holds one fast as public mutable fields that DataStore reads and writes column by column,
 * turning dates into epoch milliseconds and enums into their names. The periods and history lists
 * start empty, so a fresh instance can be saved with no children.
 */
package com.fendefen.fastingtime.model;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * One fast of the older screens: its settings, its periods and its fasting history.
 */
public class Addiction {
    public String id;
    public String name;
    public String heading;
    public DateTime startDate;
    public DisplayMode displayMode;
    public HeadingMode headingMode;
    public FastingUnit fastingUnit;
    public double goal;
    public double progress;
    public String iconName;
    public String colorName;
    public String currencySymbol;
    public int notificationId;
    public ArrayList<FastPeriod> periods = new ArrayList<>();
    public boolean active;
    public boolean currentSession;
    public boolean isCustomBackground;
    public String customBackgroundName;
    public String backgroundName;
    public double filterOpacity;
    public int filterSetting;
    public ArrayList<FastingRecord> history = new ArrayList<>();
}
