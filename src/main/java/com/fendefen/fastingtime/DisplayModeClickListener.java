/*
 * Shows a list dialog of R.array.display_modes, stores the chosen mode in
 * widgetSettings.displayMode and has the activity relabel it.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fendefen.fastingtime.model.DisplayMode;

/**
 * Lets the user pick the widget's display mode from R.array.display_modes.
 */
class DisplayModeClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final WidgetConfigurationActivity activity;

    DisplayModeClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity).setItems(R.array.display_modes, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The item position is used as the enum ordinal, so the array must list modes in
        // DisplayMode's declaration order; position 1 picks values()[1].
        activity.widgetSettings.displayMode = DisplayMode.values()[which];
        activity.updateDisplayModeLabel();
    }
}
