/*
 * Binds a list of ImgBean entries to a RecyclerView grid, using a camera tile layout for entries
 * whose isFirst() is true and a thumbnail-with-selection-mark layout for the rest.
 * onCreateViewHolder records the chosen type in a shared field, and the ImageViewHolder
 * constructor reads that field right away to decide which child views to look up. onBindViewHolder
 * loads thumbnails through Glide and routes taps to a single ItemClickListener as camera, select
 * or preview events carrying the bound position.
 */
package com.alvator.alvator.photopicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alvator.alvator.R;
import com.alvator.alvator.transform.JpegDownsample;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Written by onCreateViewHolder just before it builds a holder and read by the ImageViewHolder
     * constructor, so those two steps must stay in that order.
     */
    private int viewType = 1;
    private Context context;
    private List<ImgBean> images;
    private LayoutInflater inflater;

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_ITEM = 1;

    public ImageAdapter(Context context, List<ImgBean> images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // A camera entry can sit at any position; only its isFirst flag decides the type.
        return images.get(position).isFirst()?TYPE_CAMERA:TYPE_ITEM;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_CAMERA) {
            this.viewType = TYPE_CAMERA;
            view = inflater.inflate(R.layout.item_parent_camera, parent, false);
        } else {
            this.viewType = TYPE_ITEM;
            view = inflater.inflate(R.layout.item_parent, parent, false);
        }
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // Camera tiles get only a click on the image, since they have no selection view to bind.
        if (holder.getItemViewType() == TYPE_CAMERA) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCamera(position);
                }
            });
        } else {
            holder.selectView.setImageResource(R.drawable.icon_circle);
            // Both icon states are set explicitly because a recycled holder keeps the icon from
            // the item it showed before.
            if(images.get(position).isSelectFlag()){
                holder.selectView.setImageResource(R.drawable.icon_duigou);
            }else{
                holder.selectView.setImageResource(R.drawable.icon_circle);
            }

            // The same file path feeds both the load and the JpegDownsample transform, and
            // dontAnimate turns off Glide's load animation.
            Glide.with(this.context).load(images.get(position).getFilePath())
                    .transform(new JpegDownsample(this.context,images.get(position).getFilePath())).dontAnimate().into(holder.image);
            // Each listener captures the position passed to this bind, so a tap reports the index
            // from the holder's most recent bind.
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(position);
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPreview(position);
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return images == null ? 0 : images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView image;
        private ImageView selectView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // Camera holders leave selectView null, so only item holders may touch it.
            if (viewType == TYPE_CAMERA) {
                image = (RoundImageView) itemView.findViewById(R.id.image);
            } else {
                image = (RoundImageView) itemView.findViewById(R.id.image);
                selectView = (ImageView) itemView.findViewById(R.id.select);
            }
        }
    }

    /**
     * Every click handler calls this without a null check, so it has to be set before the user can
     * tap a tile.
     */
    private ItemClickListener listener;

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onSelect(int position);

        void onPreview(int position);
        void onCamera(int position);
    }
}
