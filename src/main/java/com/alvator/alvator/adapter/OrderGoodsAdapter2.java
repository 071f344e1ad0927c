/*
 * Shows one order's sub-orders as rows with an image, a name and a quantity, plus a scan button
 * that appears only when the parent order's status, fixed at construction, is 20 and the
 * sub-order's scan flag is 1. OrderDetailAdapter builds one for each order row it binds and passes
 * a listener that maps the goods position back to the order. Scan taps go to the listener, which
 * must be set before the first tap.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.OrderDetailBean;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;
import java.util.Locale;

public class OrderGoodsAdapter2 extends RecyclerView.Adapter {

    private List<OrderDetailBean.DataBean.SubOrder> subOrders;
    private Context context;
    private LayoutInflater inflater;
    private OnGoodsScanListener listener;
    private int status;

    public OrderGoodsAdapter2(int status, List<OrderDetailBean.DataBean.SubOrder> subOrders, Context context) {
        this.subOrders = subOrders;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Fixed for this adapter's life; a status change needs a new adapter, which
        // OrderDetailAdapter makes on each bind.
        this.status = status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodsHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGoods((GoodsViewHolder) holder,position);
    }
    public GoodsViewHolder createGoodsHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_goods_view,parent,false);
        return new GoodsViewHolder(view);
    }

    public void bindGoods(GoodsViewHolder holder, final int position) {
        OrderDetailBean.DataBean.SubOrder subOrder = subOrders.get(position);

        // Glide loads getSrc into the image view and shows the xzwt drawable until the load ends;
        // Glide.with(context) ties the request to that context.
        com.bumptech.glide.Glide.with(context)
                .load(subOrder.getSrc())
                .placeholder(R.drawable.xzwt)
                .into(holder.imageView);
        holder.nameView.setText(subOrder.getCname());
        // %1s formats the quantity as a string at least one character wide, e.g. quantity 3 gives
        // 共3件.
        holder.numsView.setText(String.format(Locale.getDefault(), "共%1s件", subOrders.get(position).getQuantity()));
        // Every path sets the visibility, so a recycled row never keeps the button from an earlier
        // sub-order.
        if (status == 20) {
            if (subOrder.getScan() == 1) {
                holder.scanButton.setVisibility(View.VISIBLE);
            } else {
                holder.scanButton.setVisibility(View.GONE);
            }
        } else {
            holder.scanButton.setVisibility(View.GONE);
        }
        // The handler is attached even when the button is GONE, and a GONE view gets no taps, so
        // onGoodsScan fires only for visible buttons.
        holder.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGoodsScan(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return subOrders == null ? 0 : subOrders.size();
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        RoundImageView imageView;
        TextView nameView;
        TextView numsView;
        Button scanButton;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            imageView = (RoundImageView) itemView.findViewById(R.id.order_goods_img);
            nameView = (TextView) itemView.findViewById(R.id.order_goods_name);
            numsView = (TextView) itemView.findViewById(R.id.order_goods_nums);
            scanButton = (Button) itemView.findViewById(R.id.order_goods_scanner);
        }
    }

    public interface OnGoodsScanListener {
        void onGoodsScan(int position);
    }

    public void setListener(OnGoodsScanListener listener) {
        this.listener = listener;
    }
}
