/*
 * Binds each BackupSlot to a row with a numbered name, the save time or an empty note, and three
 * buttons. Each button calls the activity's confirm methods with the slot number and the row's
 * holder, so the later task can show that row's progress bar. The list is held as passed in, so
 * changes to it show only after the adapter is notified.
 */
package com.fendefen.fastingtime.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.CloudActivity;
import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.model.BackupSlot;

import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;

/**
 * One row per backup slot. Backup is always offered; restore and delete only for a used slot.
 * Each button asks the screen to confirm first.
 */
public class BackupAdapter extends RecyclerView.Adapter<BackupSlotHolder> {
    private final CloudActivity activity;
    private final ArrayList<BackupSlot> slots;

    public BackupAdapter(CloudActivity activity, ArrayList<BackupSlot> slots) {
        this.activity = activity;
        this.slots = slots;
    }

    @Override
    public BackupSlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackupSlotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(final BackupSlotHolder holder, int position) {
        final BackupSlot slot = slots.get(position);
        // The string's "[number]" placeholder is replaced by the slot's number.
        holder.name.setText(activity.getString(R.string.backup_slot).replace("[number]", "" + slot.slotNumber));
        // A used slot shows its timestamp in the locale's medium date-time style; timestamp is
        // read only when used is true.
        holder.details.setText(slot.used ? slot.timestamp.toString(DateTimeFormat.mediumDateTime()) : activity.getString(R.string.backup_slot_empty));
        // Visibility is set both ways because holders are recycled; otherwise a row reused for an
        // empty slot would keep the buttons of a used one.
        holder.btnRestore.setVisibility(slot.used ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(slot.used ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so a recycled holder acts for its new slot.
        holder.btnBackup.setOnClickListener(v -> activity.confirmBackup(slot.slotNumber, holder));
        holder.btnRestore.setOnClickListener(v -> activity.confirmRestore(slot.slotNumber, holder));
        holder.btnDelete.setOnClickListener(v -> activity.confirmDelete(slot.slotNumber, holder));
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }
}
