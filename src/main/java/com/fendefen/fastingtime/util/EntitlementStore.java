/*
 * Records purchase flags as booleans in a private SharedPreferences file named entitlements, held
 * in one static field for the whole process. initialize must come before any unlock or lock call:
 * is answers false while preferences is null, but set would throw NullPointerException. Writes use
 * apply, so reads see them at once while the disk write finishes later. Each combined check grants
 * its feature when either the bundle flag or that feature's own flag is set.
 */
package com.fendefen.fastingtime.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The in-app purchases recorded on this device (IAPSyncService records them from the billing
 * client). Nothing is unlocked before initialize or without a recorded purchase.
 */
public class EntitlementStore {
    private static SharedPreferences preferences;

    public static boolean isInitialized() {
        return preferences != null;
    }

    public static void initialize(Context context) {
        // The application context keeps the static field from holding an Activity; calling again
        // rebinds to the same file.
        preferences = context.getApplicationContext().getSharedPreferences("entitlements", Context.MODE_PRIVATE);
    }

    private static boolean is(String product) {
        // A product that was never recorded reads as false.
        return preferences != null && preferences.getBoolean(product, false);
    }

    private static void set(String product, boolean unlocked) {
        preferences.edit().putBoolean(product, unlocked).apply();
    }

    /** Cloud backups: the bundle or the cloud purchase. */
    public static boolean isPremium() {
        return isBundleUnlocked() || isCloudUnlocked();
    }

    public static boolean isAdsDisabled() {
        return isBundleUnlocked() || isRemoveAdsUnlocked();
    }

    /** The widget: the bundle or the widget purchase. */
    public static boolean isUnlocked() {
        return isBundleUnlocked() || isWidgetUnlocked();
    }

    public static boolean isBundleUnlocked() { return is("bundle"); }
    public static void unlockBundle() { set("bundle", true); }
    public static void lockBundle() { set("bundle", false); }

    public static boolean isRemoveAdsUnlocked() { return is("removeAds"); }
    public static void unlockRemoveAds() { set("removeAds", true); }
    public static void lockRemoveAds() { set("removeAds", false); }

    public static boolean isWidgetUnlocked() { return is("widget"); }
    public static void unlockWidget() { set("widget", true); }
    public static void lockWidget() { set("widget", false); }

    public static boolean isOnlineBackgroundsUnlocked() { return is("onlineBackgrounds"); }
    public static void unlockOnlineBackgrounds() { set("onlineBackgrounds", true); }
    public static void lockOnlineBackgrounds() { set("onlineBackgrounds", false); }

    public static boolean isCloudUnlocked() { return is("cloud"); }
    public static void unlockCloud() { set("cloud", true); }
    public static void lockCloud() { set("cloud", false); }
}
