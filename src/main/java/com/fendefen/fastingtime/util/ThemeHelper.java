package com.fendefen.fastingtime.util;

import android.app.Activity;

import com.fendefen.fastingtime.R;

/**
 * Gives the older screens their AppCompat theme (no action bar: each screen sets its own Toolbar).
 * Called before super.onCreate.
 */
public class ThemeHelper {
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.NormalTheme);
    }
}
