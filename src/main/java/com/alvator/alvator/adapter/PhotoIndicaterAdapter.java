/*
 * Draws a row of indicator images in a RecyclerView, one per IndicaterBean, with no click
 * handling. Each bean's selected flag decides whether its image uses the selected or the normal
 * drawable, both passed in by the caller. To move the indicator, the caller changes the flags and
 * refreshes the adapter.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.IndicaterBean;

import java.util.List;

public class PhotoIndicaterAdapter extends RecyclerView.Adapter<PhotoIndicaterAdapter.IndicaterHolder> {

    private Context context;

    private List<IndicaterBean> indicaters;

    private LayoutInflater inflater;

    /**
     * Drawable resource id shown for a selected bean.
     */
    private int selectedRes;

    /**
     * Drawable resource id shown for any bean that is not selected.
     */
    private int normalRes;

    public PhotoIndicaterAdapter(List<IndicaterBean> indicaters, Context context, int selectedRes, int normalRes) {
        this.indicaters = indicaters;
        this.context = context;
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public IndicaterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IndicaterHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(IndicaterHolder holder, int position) {
        bindView(holder, position);
    }

    public IndicaterHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_photo_indicater_view, parent, false);
        IndicaterHolder holder = new IndicaterHolder(v);
        return holder;
    }

    /**
     * The normal image is set first, then the selected flag picks the final drawable. With beans
     * flagged false, true, false, only the second image uses selectedRes.
     */
    public void bindView(IndicaterHolder holder, int position) {
        holder.indicatorImage.setImageResource(this.normalRes);
        if (this.indicaters.get(position).isSelected()) {
            holder.indicatorImage.setImageResource(this.selectedRes);
        } else
            holder.indicatorImage.setImageResource(this.normalRes);
    }

    @Override
    public int getItemCount() {
        // A null indicator list counts as empty.
        return this.indicaters == null ? 0 : this.indicaters.size();
    }

    /**
     * Holds the single ImageView of one indicator.
     */
    static class IndicaterHolder extends RecyclerView.ViewHolder {

        private ImageView indicatorImage;

        public IndicaterHolder(View itemView) {
            super(itemView);
            this.indicatorImage = (ImageView) itemView.findViewById(R.id.indicater_img);
        }
    }

}
