/*
 * Shows photo thumbnails with a delete icon that can be turned off, and forwards photo taps and
 * delete taps by position to an OnPhotoActionListener. showDelete is fixed at construction and
 * applies to every row. Each bind loads the photo through Glide with a JpegDownsample transform
 * and the xzwt placeholder. The caller owns the list and must notify the adapter after removing a
 * photo so rows and positions match again; setListener must be called before the first tap.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvator.alvator.R;
import com.alvator.alvator.transform.JpegDownsample;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;

public class OrderPhotoAdapter extends RecyclerView.Adapter {
    private List<String> photos;
    private Context context;
    private LayoutInflater inflater;
    private boolean showDelete = false;
    private OnPhotoActionListener listener;

    public OrderPhotoAdapter(List<String> photos, Context context, boolean showDelete) {
        this.photos = photos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showDelete = showDelete;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder,position);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_photo_view, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindPhoto(PhotoViewHolder holder, final int position) {
        // dontAnimate shows the loaded image in place of the placeholder with no crossfade.
        com.bumptech.glide.Glide.with(context)
                .load(photos.get(position))
                .transform(new JpegDownsample(context, photos.get(position)))
                .placeholder(R.drawable.xzwt)
                .dontAnimate()
                .into(holder.photoView);
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });

        // Visibility is set on every bind from the same flag, so every row matches showDelete.
        if (showDelete) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // The handler is attached even when the icon is GONE, and a GONE view gets no taps, so
        // onPhotoDelete fires only when showDelete is true.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null photos list counts as empty.
        return photos == null ? 0 : photos.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView photoView;
        private ImageView deleteView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (RoundImageView) itemView.findViewById(R.id.item_photo_photo);
            deleteView = (ImageView) itemView.findViewById(R.id.item_photo_delete);
        }
    }

    public interface OnPhotoActionListener {
        void onPhotoClick(int position);

        void onPhotoDelete(int position);
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }
}
