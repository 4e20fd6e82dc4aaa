package com.fendefen.fastingtime.util;

import android.app.Activity;

/**
 * Made by each older screen for itself; it holds the screen it was made for.
 */
public class ActivityHelper {
    final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
