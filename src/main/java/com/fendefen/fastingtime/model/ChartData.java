package com.fendefen.fastingtime.model;

import java.util.ArrayList;

/** One bar per label; color is a "#RRGGBB" hex string. */
public class ChartData {
    public ArrayList<String> labels;
    public ArrayList<Double> values;
    public String color;
}
