package com.fendefen.fastingtime.util;

import android.app.Activity;

/**
 * Made by each older screen for itself; it keeps nothing.
 */
public class ActivityHelper {
    public ActivityHelper(Activity activity) {
    }
}
