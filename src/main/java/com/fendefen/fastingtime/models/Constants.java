/*
 * Names of time units, kept as plain mutable static string fields.
 */
package com.fendefen.fastingtime.models;

public class Constants {
    public static String unitSeconds = "seconds";
    public static String unitMinutes = "minutes";
    public static String unitHours = "hours";
    public static String unitDays = "days";
}
