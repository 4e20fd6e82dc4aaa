package com.fendefen.fastingtime;

import android.content.DialogInterface;

/**
 * No/Cancel of a delete question: nothing is deleted; the dialog closes itself.
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public DeleteCancelListener(WeightActivity weightActivity) {
    }

    public DeleteCancelListener(CloudActivity cloudActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
