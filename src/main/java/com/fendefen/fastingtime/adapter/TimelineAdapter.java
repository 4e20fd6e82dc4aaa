/*
 * Adapts a list of TimelineItem objects for a RecyclerView. It inflates row_timeline for each item
 * and fills in a color bar, the formatted date and the text. The list is shown in the order it is
 * given.
 */
package com.fendefen.fastingtime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.model.TimelineItem;

import org.joda.time.format.DateTimeFormat;

import java.util.List;

/** ReviewActivity's timeline rows: a bar in the event's color, its date and its text. */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {
    private final Context context;
    private final List<TimelineItem> items;

    public TimelineAdapter(Context context, List<TimelineItem> items) {
        this.context = context;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View color;
        final TextView date, text;

        ViewHolder(View view) {
            super(view);
            color = view.findViewById(R.id.vColor);
            date = view.findViewById(R.id.tvDate);
            text = view.findViewById(R.id.tvText);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context; attachToRoot is false because RecyclerView adds the
        // row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_timeline, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimelineItem item = items.get(position);
        // item.color is applied directly as an ARGB color int, not as a resource id.
        holder.color.setBackgroundColor(item.color);
        // The date is formatted on each bind in the locale's medium date-time style.
        holder.date.setText(item.date.toString(DateTimeFormat.mediumDateTime()));
        holder.text.setText(item.text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
