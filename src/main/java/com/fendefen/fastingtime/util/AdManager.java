package com.fendefen.fastingtime.util;

import androidx.fragment.app.FragmentManager;

import com.fendefen.fastingtime.DisplayActivity;

/**
 * The ad service's part of the display screen, watching its fragments. Ads are a service that
 * can't be had here, so it shows none and keeps nothing to clear.
 */
public class AdManager extends FragmentManager.FragmentLifecycleCallbacks {
    public AdManager(DisplayActivity activity) {
    }

    public void clear() {
    }
}
