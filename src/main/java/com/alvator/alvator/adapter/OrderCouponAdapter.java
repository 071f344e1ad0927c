/*
 * Shows coupon amounts as tiles and forwards taps to an OnCouponClickListener; the adapter never
 * changes a coupon's selection itself. Each bind reads isSelect from the bean to pick the tile
 * background and text colour, so after the listener updates the beans, the caller must notify the
 * adapter for the highlight to move. setListener must be called before the first tap, since the
 * click handler calls the listener without a null check.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.OrderCouponBean;

import java.util.List;

public class OrderCouponAdapter extends RecyclerView.Adapter {

    private List<OrderCouponBean> coupons;
    private Context context;
    private LayoutInflater inflater;
    private OnCouponClickListener listener;

    public OrderCouponAdapter(List<OrderCouponBean> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCouponHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCoupon((CouponViewHolder) holder,position);
    }

    public CouponViewHolder createCouponHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ordercoupon_view, parent, false);
        return new CouponViewHolder(view);
    }

    /**
     * position is final so the handler made here reports the position this row was bound for; when
     * a view is recycled, its next bind replaces the handler.
     */
    public void bindCoupon(CouponViewHolder holder, final int position) {
        // Both branches set the background and the colour, so a recycled tile never keeps the
        // other state.
        if (coupons.get(position).isSelect()) {
            holder.containerView.setBackgroundResource(R.drawable.page_select);
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.containerView.setBackgroundResource(R.drawable.page_unselect);
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        }
        String money = coupons.get(position).getPrice();
        // The price string is shown as given after a yen sign, e.g. "25" becomes ￥25.
        holder.moneyView.setText("￥" + money);

        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCouponClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null coupons list counts as empty, so bindCoupon is never called for it.
        return coupons == null ? 0 : coupons.size();
    }

    static class CouponViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout containerView;
        private TextView moneyView;

        public CouponViewHolder(View itemView) {
            super(itemView);

            containerView = (LinearLayout) itemView.findViewById(R.id.ordercoupon_container);
            moneyView = (TextView) itemView.findViewById(R.id.ordercoupon_money);
        }
    }

    public interface OnCouponClickListener {
        void onCouponClick(int position);
    }

    public void setListener(OnCouponClickListener listener) {
        this.listener = listener;
    }
}
