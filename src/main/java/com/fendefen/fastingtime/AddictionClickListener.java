package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the fast the widget shows; names are in the order of the screen's addictions.
 */
class AddictionClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final WidgetConfigurationActivity activity;
    private final String[] names;

    AddictionClickListener(WidgetConfigurationActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity).setItems(names, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.widgetSettings.addictionId = activity.addictions.get(which).id;
        activity.updateAddictionLabel();
    }
}
