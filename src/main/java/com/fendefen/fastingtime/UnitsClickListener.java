/*
 * Cycles the weight unit on each tap of the units label. It saves the new unit to the default
 * preferences, then shows it on the label.
 */
package com.fendefen.fastingtime;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/** Switches the weight unit label to the next of R.array.weight_units and keeps it as the preference. */
public class UnitsClickListener implements View.OnClickListener {
    private final WeightEditActivity activity;

    public UnitsClickListener(WeightEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TextView unitsText = (TextView) v;
        String[] units = activity.getResources().getStringArray(R.array.weight_units);
        // A label that is not in the array gives -1, so the first unit is picked next.
        int index = Arrays.asList(units).indexOf(unitsText.getText().toString());
        // Wraps from the last unit to the first: with three units, index 2 goes to (2 + 1) % 3 =
        // 0.
        String next = units[(index + 1) % units.length];
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(PreferencesActivity.prefWeightUnits, next).apply();
        unitsText.setText(next);
    }
}
