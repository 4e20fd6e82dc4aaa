package com.fendefen.fastingtime;

import android.content.DialogInterface;

/**
 * No/Cancel of a delete question: nothing is deleted; the dialog closes itself.
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public DeleteCancelListener(WeightActivity weightActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    // issue 9
    public DeleteCancelListener(CloudActivity cloudActivity) {
    }
}
