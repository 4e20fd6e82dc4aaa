package com.fendefen.fastingtime;

import android.content.DialogInterface;

/**
 * Cancel of the restore question: nothing happens; the dialog closes itself.
 */
public class RestoreCancelListener implements DialogInterface.OnClickListener {
    public RestoreCancelListener(CloudActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
