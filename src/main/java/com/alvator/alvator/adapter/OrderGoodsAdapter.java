/*
 * Lists the goods of an order in the same row layout as the goods list, plus an update badge. The
 * badge shows only when a good's allow_update flag is 1. A bag wash item is recognised by its name
 * and shown with its quantity, while other items show their name. Badge taps go to an optional
 * listener by position.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.OrderGoodsBean;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;
import java.util.Locale;

/**
 * 封装订单商品 RecyclerView 的 Adapter
 */
public class OrderGoodsAdapter extends RecyclerView.Adapter {

    /**
     * Each row reads its name, quantity, price description, number, image source and update flag
     * from this list.
     */
    private List<OrderGoodsBean> goods;
    private Context context;
    private LayoutInflater inflater;
    private OrderGoodsClickListener clickListener;

    public OrderGoodsAdapter(List<OrderGoodsBean> goods, Context context) {
        this.goods = goods;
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
        bindGoods((OrderGoodsViewHolder) holder,position);
    }

    public OrderGoodsViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Shares the goods list layout with GoodsAdapter, but also uses its goodsList_update view
        // as the badge.
        View view = inflater.inflate(R.layout.item_goods_list_view,parent,false);
        return new OrderGoodsViewHolder(view);
    }

    /**
     * 设置商品显示
     * @param holder ViewHolder
     * @param position 位置
     */
    public void bindGoods(OrderGoodsViewHolder holder, final int position){
        final OrderGoodsBean bean = goods.get(position);
        // Items are matched by their name text, not by a type. A name of 袋洗 with quantity 5 shows
        // 按袋洗（共5件衣物）; any other name is shown as is.
        if(bean.getName().equals("袋洗")){
            holder.name.setText(String.format(Locale.getDefault(),"按袋洗（共%1s件衣物）",bean.getQuantity()));
        } else {
            holder.name.setText(bean.getName());
        }

        // The price line is the bean's description text, shown without any formatting here.
        holder.price.setText(bean.getPrice_description());
        // For example, a number of 2 shows as x2.
        holder.nums.setText("x" + bean.getNumber());
        com.bumptech.glide.Glide.with(context).load(bean.getSrc()).into(holder.image);
        // The visibility is set in both branches because rows are recycled.
        if(bean.getAllow_update() == 1){
            holder.updateBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updateBadge.setVisibility(View.GONE);
        }
        holder.updateBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at tap time, so taps before setClickListener do nothing.
                if(clickListener != null){
                    clickListener.onUpdateClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return goods == null ? 0 : goods.size();
    }

    static class OrderGoodsViewHolder extends RecyclerView.ViewHolder {
        RoundImageView image;
        TextView name;
        TextView price;
        TextView nums;
        TextView updateBadge;

        public OrderGoodsViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.goodsList_img);
            name = itemView.findViewById(R.id.goodsList_name);
            updateBadge = itemView.findViewById(R.id.goodsList_update);
            nums = itemView.findViewById(R.id.goodsList_nums);
            price = itemView.findViewById(R.id.goodsList_price);
        }
    }

    public void setClickListener(OrderGoodsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OrderGoodsClickListener {
        void onUpdateClick(int position);
    }
}
