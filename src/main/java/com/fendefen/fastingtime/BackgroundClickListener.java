/*
 * Shows a list dialog of R.array.widget_backgrounds when the view is clicked, stores the chosen
 * position in the activity's widgetSettings.backgroundIndex and has the activity refresh its
 * label.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the widget's background from R.array.widget_backgrounds.
 */
class BackgroundClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final WidgetConfigurationActivity activity;

    BackgroundClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This object is also the item listener, so a tap in the dialog arrives in the second
        // onClick with the item's position.
        new AlertDialog.Builder(activity).setItems(R.array.widget_backgrounds, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the 0-based position in the array, e.g. the third entry stores 2; the dialog
        // closes itself after an item tap.
        activity.widgetSettings.backgroundIndex = which;
        activity.updateBackgroundLabel();
    }
}
