package com.fendefen.fastingtime.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.R;

/**
 * A backup slot's row: its name and date, the backup, restore and delete buttons, and a progress
 * bar shown while a backup, restore or delete runs.
 */
public class BackupSlotHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final TextView details;
    public final Button btnBackup;
    public final Button btnRestore;
    public final Button btnDelete;
    public final ProgressBar progressBar;

    public BackupSlotHolder(View view) {
        super(view);
        name = view.findViewById(R.id.tvSlotName);
        details = view.findViewById(R.id.tvSlotDetails);
        btnBackup = view.findViewById(R.id.btnBackup);
        btnRestore = view.findViewById(R.id.btnRestore);
        btnDelete = view.findViewById(R.id.btnDelete);
        progressBar = view.findViewById(R.id.progressBar);
    }
}
