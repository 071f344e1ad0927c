/*
 * Shows image paths as small thumbnails and reports taps by position to an OnLeaveClickListener,
 * which must be set before the first tap. Each bind starts a Glide load of the path through a
 * JpegDownsample transform, sized for 80 by 80 pixels.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvator.alvator.R;
import com.alvator.alvator.transform.JpegDownsample;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;

public class OrderLeaveAdapter extends RecyclerView.Adapter {
    private List<String> paths;
    private Context context;
    private LayoutInflater inflater;
    private OnLeaveClickListener listener;

    public OrderLeaveAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLeaveHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLeave((LeaveViewHolder) holder,position);
    }

    public LeaveViewHolder createLeaveHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_leave_view,parent,false);
        return new LeaveViewHolder(view);
    }

    public void bindLeave(LeaveViewHolder holder, final int position) {
        // override(80, 80) makes Glide size the image for 80×80 pixels instead of the view's size,
        // and dontAnimate shows it without a fade; the transform gets the context and the same
        // path being loaded.
        com.bumptech.glide.Glide.with(context)
                .load(paths.get(position))
                .transform(new JpegDownsample(context, paths.get(position)))
                .override(80, 80)
                .dontAnimate()
                .into(holder.imageView);
        // The handler captures the bound position, and a rebind of a recycled view replaces it, so
        // a tap reports the index of the path shown at that moment.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeaveClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null paths list counts as empty, so bindLeave is never asked for a position in it.
        return paths == null ? 0 : paths.size();
    }

    static class LeaveViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView imageView;

        public LeaveViewHolder(View itemView) {
            super(itemView);

            imageView = (RoundImageView) itemView.findViewById(R.id.order_leave_img);
        }
    }

    public interface OnLeaveClickListener {
        void onLeaveClick(int position);
    }

    public void setListener(OnLeaveClickListener listener) {
        this.listener = listener;
    }
}
