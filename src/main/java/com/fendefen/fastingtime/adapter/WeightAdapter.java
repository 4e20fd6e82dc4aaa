/*
 * Loads every weigh-in once at construction and keeps those whose addictionId matches the given
 * id. It also reads the weight unit label from the default preferences. Rows show the name, the
 * weight with that unit, and the date, and the selected row gets the cardBlue background. A tap
 * records the weigh-in's id, redraws all rows and asks the activity to rebuild its options menu.
 * The list and unit are read only in the constructor.
 */
package com.fendefen.fastingtime.adapter;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.PreferencesActivity;
import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.WeightActivity;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.WeighIn;

import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;

/**
 * The weigh-ins of one fast, oldest first. A tap selects a row; selectedId holds its id and the
 * screen's menu is rebuilt to follow it.
 */
public class WeightAdapter extends RecyclerView.Adapter<WeightAdapter.ViewHolder> {
    public String selectedId;

    private final WeightActivity activity;
    /**
     * Filled only in the constructor; rows keep the order in which DataStore returns them.
     */
    private final ArrayList<WeighIn> weighIns = new ArrayList<>();
    private final String units;

    public WeightAdapter(WeightActivity activity, String addictionId) {
        this.activity = activity;
        // The DataStore is opened only for this read and is closed right after the loop.
        DataStore dataStore = new DataStore(activity);
        for (WeighIn weighIn : dataStore.getWeighIns())
            if (addictionId.equals(weighIn.addictionId)) weighIns.add(weighIn);
        dataStore.close();
        // Falls back to R.string.default_units when no unit has been saved. The unit is read once,
        // so a later change from UnitsClickListener shows only in a new adapter.
        units = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(PreferencesActivity.prefWeightUnits, activity.getString(R.string.default_units));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, weight, date;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            weight = view.findViewById(R.id.tvWeight);
            date = view.findViewById(R.id.tvDate);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_weight, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WeighIn weighIn = weighIns.get(position);
        holder.name.setText(weighIn.name);
        // The weight and the unit are joined by one space, e.g. a weight of 72.5 with unit label U
        // shows as "72.5 U".
        holder.weight.setText(weighIn.weight + " " + units);
        holder.date.setText(weighIn.date.toString(DateTimeFormat.mediumDateTime()));
        // The background is set both ways on every bind because holders are recycled; with no
        // selection, every row is transparent.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
                weighIn.id.equals(selectedId) ? R.color.cardBlue : R.color.transparent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = weighIn.id;
                notifyDataSetChanged();
                activity.invalidateOptionsMenu();
            }
        });
    }

    @Override
    public int getItemCount() {
        return weighIns.size();
    }
}
