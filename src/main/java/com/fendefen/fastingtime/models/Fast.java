/*
 * Plain data holder for one tracked event and its display settings. All fields are public, with no
 * validation and only Java default values. date is a ZonedDateTime, so it carries its time zone.
 */
package com.fendefen.fastingtime.models;

import java.time.ZonedDateTime;

public class Fast {
    public String id;
    public String name;
    public String fontColor;
    public String background;
    public double darkness;
    public String darknessColor;
    public double scale;
    public boolean displayDecimals;
    public int font;
    public String unit;
    public int index;
    public boolean started;
    public ZonedDateTime date;
    public double duration;
    public String icon;
    public int iconCodePoint;
    public String textHeading;
    public String headingMode;
    public String displayMode;
    public int fontWeight;
}
