/*
 * Serves two screens through two constructors: a non-null cloudActivity selects the slot path,
 * otherwise the weigh-in path runs on weightActivity. The slot path shows the progress bar,
 * deletes the slot's Storage file and then its Firestore document, and reloads the slots whatever
 * the outcome.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import com.fendefen.fastingtime.adapter.BackupSlotHolder;
import com.google.android.material.snackbar.Snackbar;

/**
 * Yes of a delete question: removes the selected weigh-in of WeightActivity and rebuilds its list,
 * or empties a backup slot of CloudActivity (its file and its document) and reloads the slots.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final WeightActivity weightActivity;
    /**
     * Left null by the weigh-in constructor; onClick uses that to choose the path.
     */
    private CloudActivity cloudActivity;
    private BackupSlotHolder slotHolder;
    private int slot;

    public DeleteConfirmListener(WeightActivity weightActivity) {
        this.weightActivity = weightActivity;
    }

    public DeleteConfirmListener(CloudActivity cloudActivity, BackupSlotHolder slotHolder, int slot) {
        this.weightActivity = null;
        this.cloudActivity = cloudActivity;
        this.slotHolder = slotHolder;
        this.slot = slot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cloudActivity != null) {
            deleteSlot();
            return;
        }
        // Deletes the weigh-in the list adapter holds as selected, then rebuilds the list so it
        // drops out.
        weightActivity.dataStore.deleteWeighIn(weightActivity.goalsAdapter.selectedId);
        weightActivity.refreshList();
    }

    private void deleteSlot() {
        slotHolder.progressBar.setVisibility(View.VISIBLE);
        // backupSlots is 0-based while slot numbers start at 1, so slot 1 reads index 0;
        // continueWithTask runs the document delete even when the file delete failed, and the
        // listener sees only the document delete's result.
        cloudActivity.storage.getReference().child(cloudActivity.backupSlots.get(slot - 1).file).delete()
                .continueWithTask(task -> cloudActivity.firestore.collection("Backups").document(cloudActivity.firebaseUser.getUid()).collection("Slots").document("" + slot).delete())
                .addOnCompleteListener(cloudActivity, task -> {
                    if (!task.isSuccessful()) {
                        Snackbar.make(cloudActivity.findViewById(android.R.id.content), cloudActivity.getString(R.string.unable_connect_cloud), Snackbar.LENGTH_SHORT).show();
                    }
                    // Runs on success and failure alike, so the slots are reloaded from the server
                    // either way.
                    cloudActivity.fetchBackups();
                });
    }
}
