/*
 * Shows one row per GoodsPhotoBean group: the group name, a strip of that group's photos built by
 * hand, and an add button. Each bind rebuilds the strip from the bean's current imgBeans. Taps
 * only report positions through GoodsPhotoListener and the adapter never edits the list itself, so
 * a change to a group shows only after the adapter is notified and the row rebinds.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.GoodsPhotoBean;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * The photo groups of the order screen: per group its name, its photos (each with a delete
 * mark) and an add button. Taps report the group and the photo position.
 */
public class GoodsPhotoAdapter extends RecyclerView.Adapter<GoodsPhotoAdapter.PhotoGroupHolder> {
    /**
     * Held as given, not copied, so edits to the list or its beans appear on the next bind.
     */
    private List<GoodsPhotoBean> groups;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called, and every tap handler calls it without a check, so set it
     * before rows can be tapped.
     */
    private GoodsPhotoListener listener;

    public GoodsPhotoAdapter(List<GoodsPhotoBean> groups, Context context) {
        this.groups = groups;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotoGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoGroupHolder(inflater.inflate(R.layout.item_goods_photo_group, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoGroupHolder holder, final int position) {
        GoodsPhotoBean bean = groups.get(position);
        holder.nameView.setText(bean.getName());
        // Holders are recycled, so the strip is cleared first; without this a reused row would
        // keep the previous group's photos and add these after them.
        holder.photosLayout.removeAllViews();
        // A null imgBeans counts as zero photos and leaves only the name and the add button.
        int count = bean.getImgBeans() == null ? 0 : bean.getImgBeans().size();
        for (int i = 0; i < count; i++) {
            final int photoPosition = i;
            View item = inflater.inflate(R.layout.item_goods_photo, holder.photosLayout, false);
            ImageView image = (ImageView) item.findViewById(R.id.goods_photo_img);
            // Glide loads each photo from its local file path, not from a URL.
            Glide.with(context).load(new File(bean.getImgBeans().get(i).getFilePath())).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both numbers are captured at bind time; for example, the third photo of the
                    // second group reports (1, 2), and the delete mark reports the same pair.
                    listener.onGoodsPhotoClick(position, photoPosition);
                }
            });
            item.findViewById(R.id.goods_photo_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGoodsPhotoDelete(position, photoPosition);
                }
            });
            holder.photosLayout.addView(item);
        }
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddPhotoClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setListener(GoodsPhotoListener listener) {
        this.listener = listener;
    }

    public interface GoodsPhotoListener {
        void onGoodsPhotoClick(int groupPosition, int photoPosition);

        void onGoodsPhotoDelete(int groupPosition, int photoPosition);

        void onAddPhotoClick(int position);
    }

    static class PhotoGroupHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        LinearLayout photosLayout;
        ImageView addView;

        PhotoGroupHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.goods_photo_name);
            photosLayout = (LinearLayout) itemView.findViewById(R.id.goods_photo_list);
            addView = (ImageView) itemView.findViewById(R.id.goods_photo_add);
        }
    }
}
