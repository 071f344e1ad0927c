/*
 * Shows opening cities as styled labels in a RecyclerView and reports label taps through
 * OpeningCityListener. Selection state lives in each OpenCityBean, and the adapter only reads it.
 * A caller that changes isSelect must refresh the adapter for the new styling to show.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.OpenCityBean;

import java.util.List;

public class OpeningCityAdapter extends RecyclerView.Adapter<OpeningCityAdapter.OpeningCityHolder> {

    private Context context;

    private List<OpenCityBean> cities;

    private LayoutInflater inflater;

    private OpeningCityListener listener;

    public OpeningCityAdapter(List<OpenCityBean> cities, Context context) {
        this.cities = cities;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public OpeningCityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OpeningCityHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(OpeningCityHolder holder, int position) {
        bindView(holder, position);
    }

    public OpeningCityHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_openingcity_view, parent, false);
        OpeningCityHolder holder = new OpeningCityHolder(v);
        return holder;
    }

    /**
     * Both branches set the background and the text colour, so a recycled label never keeps the
     * previous city's look. A selected city gets the round_blue_blue background with white text;
     * an unselected one gets round_blue_white with text_color_blue.
     */
    public void bindView(OpeningCityHolder holder, final int position) {
        if (this.cities.get(position).isSelect()) {
            holder.nameText.setBackgroundResource(R.drawable.round_blue_blue);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.nameText.setBackgroundResource(R.drawable.round_blue_white);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        }
        holder.nameText.setText(this.cities.get(position).getCityName());
        // The position is captured at bind time. The listener has no null check, so setListener
        // must be called before the first tap.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCityClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null city list means zero rows.
        return this.cities == null ? 0 : this.cities.size();
    }

    public void setListener(OpeningCityListener listener) {
        this.listener = listener;
    }

    public interface OpeningCityListener {
        void onCityClick(int position);
    }

    /**
     * Keeps the one label view that shows and styles the city name.
     */
    static class OpeningCityHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public OpeningCityHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.openingCityName);
        }
    }
}
