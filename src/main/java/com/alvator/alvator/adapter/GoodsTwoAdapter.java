/*
 * Shows a list of GoodsBean items in a RecyclerView, one item_goods_two_view row per item, and
 * reports taps on a row's add button through GoodsClickListener. onCreateViewHolder and
 * onBindViewHolder pass straight to createView and bindView. The holder looks up the row's child
 * views once, so each bind only fills them in. The list is kept by reference, so changes the
 * caller makes to it appear on later binds.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.GoodsBean;

import java.util.List;

public class GoodsTwoAdapter extends RecyclerView.Adapter<GoodsTwoAdapter.GoodsTwoHolder> {

    private Context context;

    private List<GoodsBean> goods;

    private LayoutInflater inflater;

    /**
     * Receives add-button taps and is set through setListener. onClick calls it without a null
     * check, so it must be set before the first tap.
     */
    private GoodsClickListener listener;

    public GoodsTwoAdapter(List<GoodsBean> goods, Context context) {
        this.goods = goods;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public GoodsTwoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GoodsTwoHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(GoodsTwoHolder holder, int position) {
        bindView(holder, position);
    }

    public GoodsTwoHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_goods_two_view, parent, false);
        GoodsTwoHolder holder = new GoodsTwoHolder(v);
        return holder;
    }

    /**
     * Rows are recycled, so the market-price view is hidden first and shown again only when
     * price_description is non-empty. For example, an empty description leaves it hidden even if
     * the row's previous item had one. The discount description goes into priceText, the name into
     * descText, and Glide loads getSrc into the image.
     */
    public void bindView(GoodsTwoHolder holder, final int position) {
        holder.marketPriceText.setVisibility(View.GONE);
        GoodsBean bean = this.goods.get(position);
        com.bumptech.glide.Glide.with(this.context).load(bean.getSrc()).into(holder.imageView);
        holder.priceText.setText(bean.getDiscount_description());
        holder.descText.setText(bean.getName());
        if (!TextUtils.isEmpty(bean.getPrice_description())) {
            holder.marketPriceText.setVisibility(View.VISIBLE);
            holder.marketPriceText.setText(bean.getPrice_description());
            // Replaces this view's paint flags with strike-through alone, marking the market price
            // as crossed out.
            holder.marketPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // position is final and captured here, so the callback receives the index the row had when
        // it was bound.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAddClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return this.goods == null ? 0 : this.goods.size();
    }

    public void setListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public interface GoodsClickListener {
        void onItemAddClick(View v, int position);
    }

    /**
     * Caches the five child views of one row so bindView never has to search the layout again.
     */
    static class GoodsTwoHolder extends RecyclerView.ViewHolder {

        TextView descText;

        TextView priceText;

        TextView marketPriceText;

        ImageView imageView;

        ImageView addButton;

        public GoodsTwoHolder(View itemView) {
            super(itemView);
            this.descText = (TextView) itemView.findViewById(R.id.item_goods_two_desc);
            this.priceText = (TextView) itemView.findViewById(R.id.item_goods_two_price);
            this.imageView = (ImageView) itemView.findViewById(R.id.item_goods_two_img);
            this.addButton = (ImageView) itemView.findViewById(R.id.item_goods_two_add);
            this.marketPriceText = (TextView) itemView.findViewById(R.id.item_goods_two_market_price);
        }
    }

}
