/*
 * Shows the widget text sizes in a list dialog. Once one is picked, it keeps that position on the
 * widget settings and refreshes the label.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the widget's text size from R.array.widget_scale.
 */
class TextSizeClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final WidgetConfigurationActivity activity;

    TextSizeClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity).setItems(R.array.widget_scale, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the index is stored, so R.array.widget_scale must keep its order for saved settings
        // to keep their meaning.
        activity.widgetSettings.textSizeIndex = which;
        activity.updateTextSizeLabel();
    }
}
