/*
 * Shows the heading modes in a list dialog when the view is tapped. It then stores the picked mode
 * on the activity's fast and refreshes the mode label. One object handles both the button tap and
 * the dialog's item click.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fendefen.fastingtime.model.HeadingMode;

/**
 * Lists R.array.heading_modes to pick the fast's heading mode; item i is HeadingMode.values()[i].
 */
public class HeadingModeListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final AddictionActivity activity;

    public HeadingModeListener(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setItems(R.array.heading_modes, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position maps straight onto the enum, so R.array.heading_modes must list its entries
        // in HeadingMode's declaration order; e.g. item 1 picks HeadingMode.values()[1].
        activity.fast.headingMode = HeadingMode.values()[which];
        activity.updateHeadingModeText();
    }
}
