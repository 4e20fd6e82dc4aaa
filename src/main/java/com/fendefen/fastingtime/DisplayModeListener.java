/*
 * Shows a list dialog on click; a tapped item sets the fast's displayMode, and AddictionActivity
 * then refreshes its display mode text.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fendefen.fastingtime.model.DisplayMode;

/**
 * Lists R.array.display_modes to pick the fast's display mode; item i is DisplayMode.values()[i].
 */
public class DisplayModeListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final AddictionActivity activity;

    public DisplayModeListener(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This object is also the item listener, so the tap returns to onClick(DialogInterface,
        // int).
        new AlertDialog.Builder(activity).setItems(R.array.display_modes, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A position past DisplayMode's last constant would throw ArrayIndexOutOfBoundsException,
        // so the array may hold no more entries than the enum.
        activity.fast.displayMode = DisplayMode.values()[which];
        activity.updateDisplayModeText();
    }
}
