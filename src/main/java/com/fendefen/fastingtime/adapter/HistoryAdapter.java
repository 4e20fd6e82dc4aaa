/*
 * Shows fasting records in a RecyclerView and tracks a single selection by record id. A tap stores
 * the id and redraws every row, so only the matching row is marked. It then calls
 * invalidateOptionsMenu so the activity can rebuild its menu from selectedId. Since the selection
 * is matched by id on each bind, it follows the record even if its position changes.
 */
package com.fendefen.fastingtime.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.HistoryActivity;
import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.model.FastingRecord;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;

/**
 * One row per fasting record: its name, start and end. Tapping a row selects it (selectedId) and
 * lets the screen show edit and delete.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Id of the selected record, null until a row is tapped.
     */
    public String selectedId;
    private final HistoryActivity activity;
    private final ArrayList<FastingRecord> records;
    /**
     * One formatter shared by all rows, in the locale's medium date-time style.
     */
    private final DateTimeFormatter formatter = DateTimeFormat.mediumDateTime();

    public HistoryAdapter(HistoryActivity activity, ArrayList<FastingRecord> records) {
        this.activity = activity;
        this.records = records;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView dates;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            dates = view.findViewById(R.id.tvDates);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FastingRecord record = records.get(position);
        holder.name.setText(record.name);
        // Both start and end must be set; the row shows them joined by " - ".
        holder.dates.setText(record.start.toString(formatter) + " - " + record.end.toString(formatter));
        // Set on every bind because holders are recycled; record.id must be non-null, and with a
        // null selectedId no row is selected.
        holder.itemView.setSelected(record.id.equals(selectedId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = record.id;
                // A full refresh is needed to unmark the previously selected row, whose position
                // is not kept.
                notifyDataSetChanged();
                activity.invalidateOptionsMenu();
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
