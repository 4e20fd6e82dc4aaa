package com.fendefen.fastingtime;

import android.content.DialogInterface;

/**
 * Cancel of the backup question: nothing happens; the dialog closes itself.
 */
public class BackupCancelListener implements DialogInterface.OnClickListener {
    public BackupCancelListener(CloudActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
