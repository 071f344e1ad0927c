/*
 * Lists order attention entries, each with a name and a horizontal row of photos shown by a nested
 * OrderPhotoAdapter. Photo taps and deletes from the nested adapter are forwarded to
 * AttentionListener, together with the row position, so the caller gets both indices. mode decides
 * whether the add button is wired and whether the photo adapter is built with delete enabled.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.OrderAttention;
import com.alvator.alvator.bean.OrderImgBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderAttentionAdapter extends RecyclerView.Adapter<OrderAttentionAdapter.AttentionHolder>{

    private Context context;

    private List<OrderAttention> attentions;

    /**
     * Fixed at construction; only the value 1 changes binding, by turning on the add button and
     * the delete flag.
     */
    private int mode;

    /**
     * Starts false and becomes true the first time any row binds in mode 1. Nothing sets it back,
     * so it stays true for the rest of this adapter's life.
     */
    private boolean showDelete = false;

    private LayoutInflater inflater;

    private AttentionListener listener;

    public OrderAttentionAdapter(List<OrderAttention> attentions, Context context, int mode) {
        this.mode = mode;
        this.attentions = attentions;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public AttentionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AttentionHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(AttentionHolder holder, int position) {
        bindView(holder, position);
    }

    public AttentionHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_goodsphoto_view, parent, false);
        AttentionHolder holder = new AttentionHolder(v);
        return holder;
    }

    public void bindView(AttentionHolder holder, final int position) {
        final OrderAttention attention = this.attentions.get(position);
        // The name is followed by a colon to act as a label for the photo row.
        holder.nameText.setText(attention.getCname() + ":");
        // In mode 1 the add button is shown and the nested photo adapter gets showDelete true.
        if (this.mode == 1) {
            this.showDelete = true;
            holder.addButton.setVisibility(View.VISIBLE);
            // The add tap reports the row position. The listener is called without a check, so it
            // must already be set.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick(position);
                }
            });
        }
        // A new horizontal layout manager and a new photo adapter are made on every bind, so each
        // bind replaces whatever the recycled row's photo list showed before.
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.photoList.setLayoutManager(manager);
        // attention_img must not be null. The loop copies each image URL in order, so photo
        // positions in the callbacks match positions in that list.
        List<OrderImgBean> attentionImgs = attention.getAttention_img();
        List<String> imgUrls = new ArrayList<>();
        OrderImgBean imgBean;
        for (Iterator<OrderImgBean> iterator = attentionImgs.iterator(); iterator.hasNext();) {
            imgBean = iterator.next();
            imgUrls.add(imgBean.getImg_url());
        }
        OrderPhotoAdapter photoAdapter = new OrderPhotoAdapter(imgUrls, this.context, this.showDelete);
        holder.photoList.setAdapter(photoAdapter);
        // Each nested callback becomes a two-index call: the outer row position captured here,
        // plus the photo index from OrderPhotoAdapter.
        photoAdapter.setListener(new OrderPhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(int photoPosition) {
                listener.onPhotoSelected(position, photoPosition);
            }

            @Override
            public void onPhotoDelete(int photoPosition) {
                listener.onPhotoDeleted(position, photoPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return this.attentions == null ? 0 : this.attentions.size();
    }

    public void setListener(AttentionListener listener) {
        this.listener = listener;
    }

    /**
     * Every method takes the row position; the photo methods also take the index inside that row's
     * photo list.
     */
    public interface AttentionListener {
        void onAddClick(final int position);

        void onPhotoSelected(int position, final int photoPosition);

        void onPhotoDeleted(int position, final int photoPosition);
    }

    /**
     * Holds the name label, the add button and the nested photo RecyclerView of one row.
     */
    static class AttentionHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        ImageView addButton;

        RecyclerView photoList;

        public AttentionHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.goods_photo_name);
            this.addButton = (ImageView) itemView.findViewById(R.id.goods_photo_add);
            this.photoList = (RecyclerView) itemView.findViewById(R.id.goods_photo_recycler);
        }
    }

}
