/*
 * Shows each pickup time string in its own row and reports the tapped row's index through
 * OnTimeSlotSelectedListener. The adapter keeps no selected slot of its own, so highlighting a
 * choice is left to whatever handles the callback.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;

import java.util.List;

/**
 * The pickup time slots of the order screen, one per row; a tap reports the slot's position.
 */
public class PickupTimeAdapter extends RecyclerView.Adapter<PickupTimeAdapter.TimeHolder> {
    /**
     * Held as given; a null list shows no rows instead of failing.
     */
    private List<String> sections;
    private LayoutInflater inflater;
    /**
     * Null until setOnTimeSlotSelectedListener is called, and the click handler calls it without a
     * check.
     */
    private OnTimeSlotSelectedListener listener;

    public PickupTimeAdapter(List<String> sections, Context context) {
        this.sections = sections;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public TimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeHolder(inflater.inflate(R.layout.item_pickup_time, parent, false));
    }

    @Override
    public void onBindViewHolder(TimeHolder holder, final int position) {
        holder.timeView.setText(sections.get(position));
        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; for example, tapping the third row
                // reports 2, whose text is sections.get(2).
                listener.onTimeSlotSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    public void setOnTimeSlotSelectedListener(OnTimeSlotSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSlotSelectedListener {
        void onTimeSlotSelected(int position);
    }

    static class TimeHolder extends RecyclerView.ViewHolder {
        TextView timeView;

        TimeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.pickup_time_text);
        }
    }
}
