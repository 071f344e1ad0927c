/*
 * Shows picked photos from local files in a RecyclerView, each with a delete button, and reports
 * photo taps and delete taps through PhotoListener. Images load from each ImgBean's file path
 * through Glide, with a JpegDownsample transform built for that same path. The adapter never
 * changes the list itself; the caller handles deletes and refreshes.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvator.alvator.R;
import com.alvator.alvator.photopicker.ImgBean;
import com.alvator.alvator.transform.JpegDownsample;
import com.alvator.alvator.views.RoundImageView;

import java.io.File;
import java.util.List;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerAdapter.PhotoHolder> {

    private Context context;

    private List<ImgBean> photos;

    private LayoutInflater inflater;

    private PhotoListener listener;

    public PhotoRecyclerAdapter(List<ImgBean> photos, Context context) {
        this.photos = photos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        bindView(holder, position);
    }

    public PhotoHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_photo_recycler, parent, false);
        PhotoHolder holder = new PhotoHolder(v);
        return holder;
    }

    /**
     * The same file path is given to both the File source and JpegDownsample. dontAnimate shows
     * the loaded image without Glide's default transition.
     */
    public void bindView(PhotoHolder holder, final int position) {
        com.bumptech.glide.Glide.with(this.context).load(new File(this.photos.get(position).getFilePath()))
                .transform(new JpegDownsample(this.context,
                        this.photos.get(position).getFilePath()))
                .dontAnimate().into(holder.photoImage);
        // Reports the bound position. No null check is made, so setListener must precede any tap.
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });
        // Only reports the position; removing the photo from the list and refreshing the adapter
        // is left to the listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null photo list gives zero rows.
        return this.photos == null ? 0 : this.photos.size();
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    public interface PhotoListener {
        void onPhotoClick(int position);

        void onDeleteClick(int position);
    }

    /**
     * The layout must have a RoundImageView at item_photo_photo, because the lookup is cast to
     * that type.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {

        private RoundImageView photoImage;

        private ImageView deleteButton;

        public PhotoHolder(View itemView) {
            super(itemView);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.item_photo_delete);
            this.photoImage = (RoundImageView) itemView.findViewById(R.id.item_photo_photo);
        }
    }

}
