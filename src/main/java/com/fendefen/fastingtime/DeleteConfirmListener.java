package com.fendefen.fastingtime;

import android.content.DialogInterface;

/**
 * Yes of a delete question: removes the selected weigh-in of WeightActivity and rebuilds its list.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final WeightActivity weightActivity;

    public DeleteConfirmListener(WeightActivity weightActivity) {
        this.weightActivity = weightActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        weightActivity.dataStore.deleteWeighIn(weightActivity.goalsAdapter.selectedId);
        weightActivity.refreshList();
    }
}
