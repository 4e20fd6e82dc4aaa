package com.fendefen.fastingtime.model;

/**
 * Settings of one home-screen widget; the indexes point into widget_backgrounds, widget_darkness
 * and widget_scale.
 */
public class WidgetSettings {
    public int appWidgetId;
    public String addictionId;
    public boolean showName;
    public int backgroundIndex;
    public int darknessIndex;
    public DisplayMode displayMode;
    public int textSizeIndex;
}
