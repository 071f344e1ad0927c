/*
 * Lists buildings to pick from, each row showing the bean's building name. A row gets blue text
 * and a select icon when its select flag is set. Taps report the row position. The adapter never
 * changes the flags, so the listener updates them and rebinds for the highlight to move.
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
import com.alvator.alvator.bean.SchoolBean;

import java.util.List;

/**
 * 可选学校的适配器
 */
public class SchoolAdapter extends RecyclerView.Adapter {

    /**
     * Each row reads getBuilding and isSelect from these nested bean entries.
     */
    private List<SchoolBean.DataBeanX.DataBean> schools;
    private Context context;
    private LayoutInflater inflater;
    private SchoolSelectListener clickListener;

    public SchoolAdapter(List<SchoolBean.DataBeanX.DataBean> schools, Context context) {
        this.schools = schools;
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
        bindSchool((SchoolViewHolder) holder,position);
    }

    public SchoolViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Same row layout as the floor list, looked up through the school_container, school_name
        // and school_select ids.
        View view = inflater.inflate(R.layout.item_school_view,parent,false);
        return new SchoolViewHolder(view);
    }

    /**
     * The whole row is the tap target, and the position captured here is what onSchoolSelect
     * receives.
     */
    public void bindSchool(SchoolViewHolder holder, final int position){
        holder.name.setText(schools.get(position).getBuilding());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onSchoolSelect(position);
            }
        });

        // Both branches set colour and icon visibility, so a recycled row drops the previous row's
        // highlight.
        if(schools.get(position).isSelect()){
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
        return schools == null ? 0 : schools.size();
    }

    static class SchoolViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView name;
        private ImageView selectIcon;

        public SchoolViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.school_container);
            name = itemView.findViewById(R.id.school_name);
            selectIcon = itemView.findViewById(R.id.school_select);
        }
    }

    public interface SchoolSelectListener{
        /**
         * Receives the adapter position of the tapped building.
         */
        void onSchoolSelect(int position);
    }

    public void setSchoolSelectListener(SchoolSelectListener clickListener) {
        this.clickListener = clickListener;
    }
}
