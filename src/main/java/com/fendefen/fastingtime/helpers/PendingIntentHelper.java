/*
 * Sets FLAG_IMMUTABLE on the given PendingIntent flags and leaves every other bit unchanged.
 */
package com.fendefen.fastingtime.helpers;

import android.app.PendingIntent;

public class PendingIntentHelper {
    public static int getImmutable(int currentFlags){
        return currentFlags | PendingIntent.FLAG_IMMUTABLE;
    }
}
