package com.fendefen.fastingtime;

import com.fendefen.fastingtime.model.BackupSlot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * The slots' documents have loaded: each document (its id is the slot number) replaces that
 * pre-filled unused slot. A failed load is kept as loadError, which shows the connection Snackbar.
 */
public class BackupsLoadListener implements OnCompleteListener<QuerySnapshot> {
    private final CloudActivity activity;

    public BackupsLoadListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                BackupSlot backupSlot = activity.parseSlot(doc);
                backupSlot.slotNumber = Integer.parseInt(doc.getId());
                activity.backupSlots.set(backupSlot.slotNumber - 1, backupSlot);
            }
        } else {
            activity.loadError = String.valueOf(task.getException());
        }
        activity.refreshView();
        activity.finishWhenReady();
    }
}
