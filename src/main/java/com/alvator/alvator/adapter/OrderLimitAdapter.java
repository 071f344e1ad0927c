/*
 * Shows a list of image strings as small ImageViews loaded through Glide at 40 by 40 pixels; rows
 * take no taps and there is no listener.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvator.alvator.R;

import java.util.List;

public class OrderLimitAdapter extends RecyclerView.Adapter {

    private List<String> images;
    private Context context;
    private LayoutInflater inflater;

    public OrderLimitAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLimitHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((LimitViewHolder) holder,position);
    }

    public LimitViewHolder createLimitHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_orderlimit_view, parent, false);
        return new LimitViewHolder(view);
    }

    public void bindImage(LimitViewHolder holder, int position) {
        // A new load on a recycled holder's view makes Glide clear that view's earlier request, so
        // each row shows the image for its current position.
        com.bumptech.glide.Glide.with(context)
                .load(images.get(position))
                .override(40, 40)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null images list counts as empty.
        return images == null ? 0 : images.size();
    }

    static class LimitViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public LimitViewHolder(View itemView) {
            super(itemView);

            // orderlimit_img in the layout must be an ImageView; the lookup runs once per holder,
            // not on each bind.
            imageView = (ImageView) itemView.findViewById(R.id.orderlimit_img);
        }
    }
}
