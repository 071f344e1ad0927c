/*
 * Lists floors to choose from and reports row taps by position. Rows whose bean is flagged as
 * selected get blue text and a visible select icon. The adapter never changes the flags itself, so
 * the listener has to update the beans and rebind for the highlight to move. It shares its row
 * layout with the school list.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.FloorBean;

import java.util.List;

/**
 * 楼层选择列表的适配器
 */

public class FloorAdapter extends RecyclerView.Adapter {

    /**
     * Each row reads getFloor and isSelect from this list when bound.
     */
    private List<FloorBean> floors;
    private Context context;
    private LayoutInflater inflater;
    private FloorClickListener clickListener;

    public FloorAdapter(List<FloorBean> floors, Context context) {
        this.floors = floors;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; every row uses one layout.
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFloor((FloorViewHolder) holder,position);
    }

    /**
     * Uses the school row layout, so the holder looks up the school_container, school_name and
     * school_select ids.
     */
    public FloorViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_school_view,parent,false);
        return new FloorViewHolder(view);
    }

    /**
     * The whole row is the tap target, and the position captured here is what onFloorSelect
     * receives.
     */
    public void bindFloor(FloorViewHolder holder, final int position){
        holder.name.setText(floors.get(position).getFloor());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onFloorSelect(position);
            }
        });

        // Both branches set colour and icon visibility, because a recycled row can still show the
        // previous row's state.
        if(floors.get(position).isSelect()){
            holder.name.setTextColor(context.getResources().getColor(R.color.text_color_blue));
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.text_color_black));
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return floors == null ? 0 : floors.size();
    }

    static class FloorViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView name;
        private ImageView selectIcon;

        public FloorViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.school_container);
            name = itemView.findViewById(R.id.school_name);
            selectIcon = itemView.findViewById(R.id.school_select);
        }
    }

    public void setClickListener(FloorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the adapter position of the tapped floor.
     */
    public interface FloorClickListener {
        void onFloorSelect(int position);
    }
}
