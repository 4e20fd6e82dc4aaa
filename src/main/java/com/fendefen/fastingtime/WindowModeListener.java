/*
 * Shows the window modes in a list dialog on tap. It then stores the picked unit on the activity's
 * fast and refreshes its label. One object handles both the tap and the dialog's item click.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fendefen.fastingtime.model.FastingUnit;

/**
 * Lists R.array.window_modes to pick the fast's window unit; item i is FastingUnit.values()[i].
 */
public class WindowModeListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final AddictionActivity activity;

    public WindowModeListener(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setItems(R.array.window_modes, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position maps straight onto the enum, so R.array.window_modes must follow
        // FastingUnit's declaration order; e.g. item 0 picks FastingUnit.values()[0].
        activity.fast.fastingUnit = FastingUnit.values()[which];
        activity.updateWindowModeText();
    }
}
