/*
 * Shows school names in a RecyclerView, one item_location_view row per SchoolBean, with no click
 * handling. createView inflates the row, and bindView sets only its name text.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.LocationBean;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {

    private Context context;

    private List<LocationBean.DataBean.SchoolBean> schools;

    private LayoutInflater inflater;


    public LocationAdapter(Context context, List<LocationBean.DataBean.SchoolBean> schools) {
        this.context = context;
        this.schools = schools;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocationHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, int position) {
        bindView(holder, position);
    }

    public LocationHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_location_view, parent, false);
        LocationHolder holder = new LocationHolder(v);
        return holder;
    }

    /**
     * Only the name is bound, and the position must lie inside the schools list.
     */
    public void bindView(LocationHolder holder, final int position) {
        holder.nameText.setText(this.schools.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null school list gives zero rows instead of an exception.
        return this.schools == null ? 0 : this.schools.size();
    }

    /**
     * Holds the single name view of a row.
     */
    static class LocationHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public LocationHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.location_item_name);
        }
    }
}
