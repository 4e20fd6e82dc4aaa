/*
 * Shows a list dialog of R.array.widget_darkness, stores the chosen item's position in
 * widgetSettings.darknessIndex and has the activity refresh its label.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the widget's darkness from R.array.widget_darkness.
 */
class DarknessClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final WidgetConfigurationActivity activity;

    DarknessClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The same object handles the item tap in the second onClick.
        new AlertDialog.Builder(activity).setItems(R.array.widget_darkness, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored as the 0-based position, e.g. the first entry saves 0.
        activity.widgetSettings.darknessIndex = which;
        activity.updateDarknessLabel();
    }
}
