package com.fendefen.fastingtime;

/**
 * Keys of the older settings in the default SharedPreferences. Only the key is kept: the weight
 * screens read the unit label stored under it.
 */
public final class PreferencesActivity {
    public static final String prefWeightUnits = "prefWeightUnits";
}
