/*
 * Plain data holder for a widget's id and display options, with no behaviour.
 */
package com.fendefen.fastingtime.models;

public class Widget {
    public int id;
    public String eventId;
    public int tint;
    public int scale;
    public String display;
    public boolean displayDecimals;
    public boolean showBackground;
    public boolean showName;
}
