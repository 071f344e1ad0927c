/*
 * Binds coupons into cards whose background, button style and button text follow each coupon's
 * status code. Use taps and detail taps go back to a listener by list position. The price shows a
 * shrunken currency sign and shrunken last two characters, set through relative size spans.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.CouponBean;

import java.util.List;

/**
 * 优惠券列表的适配器
 */

public class CouponAdapter extends RecyclerView.Adapter {

    /**
     * Read by position on every bind and again inside the click handlers, so a tap sees the list
     * as it is at tap time.
     */
    private List<CouponBean.DataBean> coupons;
    private Context context;
    private LayoutInflater inflater;
    private CouponClickListener clickListener;

    /**
     * The inflater is taken once from the given context and reused for every card.
     */
    public CouponAdapter(List<CouponBean.DataBean> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed along but not used, so every row gets the same coupon layout.
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCoupon((CouponViewHolder) holder,position);
    }

    public CouponViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.item_coupon_view,parent,false);
        return new CouponViewHolder(view);
    }

    /**
     * Holders are recycled, so each status branch sets clickability, card background, button
     * background and text colour together. The position is captured here for the click handlers.
     */
    public void bindCoupon(CouponViewHolder holder, final int position){
        String money = "￥"+coupons.get(position).getPrice();
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan smallSize = new RelativeSizeSpan(0.4f);
        RelativeSizeSpan bigSize = new RelativeSizeSpan(0.5f);
        // For a price printed as 12.50, the text ￥12.50 has length 6. The yuan sign is drawn at
        // 0.4 of the text size, "50" (characters 4 to 6) at 0.5, and the rest at full size.
        spannableString.setSpan(smallSize, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(bigSize, spannableString.length() - 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.money.setText(spannableString);
        holder.name.setText(coupons.get(position).getName());

        holder.time.setText("有效期  "+coupons.get(position).getCreate_time());
        holder.school.setText("适用范围："+coupons.get(position).getSchool_ids());
        holder.type.setText("适用类目："+coupons.get(position).getType());

        // This default text is kept for status 1; the other statuses overwrite it.
        holder.useButton.setText("使用");
        // 1 可用  0 不可用  2过期  3使用过的
        if(coupons.get(position).getRecode() == 1){
            holder.useButton.setClickable(true);
            holder.container.setBackgroundResource(R.drawable.discount);
            holder.useButton.setBackgroundResource(R.drawable.round_blue_white);
            holder.useButton.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        } else if(coupons.get(position).getRecode() == 0){
            holder.useButton.setClickable(false);
            holder.container.setBackgroundResource(R.drawable.discount_m);
            holder.useButton.setBackgroundResource(R.drawable.round_white_big_corner);
            holder.useButton.setTextColor(context.getResources().getColor(R.color.text_color_grey));
            holder.useButton.setText("不适用");
        } else if(coupons.get(position).getRecode() == 2){
            holder.useButton.setClickable(false);
            holder.container.setBackgroundResource(R.drawable.discount_m);
            holder.useButton.setBackgroundResource(R.drawable.round_white_big_corner);
            holder.useButton.setTextColor(context.getResources().getColor(R.color.text_color_grey));
            holder.useButton.setText("已过期");
        } else if(coupons.get(position).getRecode() == 3){
            holder.useButton.setClickable(false);
            holder.container.setBackgroundResource(R.drawable.discount_m);
            holder.useButton.setBackgroundResource(R.drawable.round_white_big_corner);
            holder.useButton.setTextColor(context.getResources().getColor(R.color.text_color_grey));
            holder.useButton.setText("已使用");
        }

        // The status is read again when tapped, so only a coupon usable at that moment reaches
        // onUseClick.
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(coupons.get(position).getRecode() == 1){
                    clickListener.onUseClick(position);
                }
            }
        });
        // The detail icon reports every coupon, whatever its status.
        holder.detailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onDetailClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Holds the views of one coupon card, looked up once when the holder is created.
     */
    static class CouponViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView money;
        private TextView name;
        private TextView time;
        private TextView useButton;
        private TextView school;
        private TextView type;
        private ImageView detailIcon;

        public CouponViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.coupon_container);
            money = itemView.findViewById(R.id.coupon_item_money);
            name = itemView.findViewById(R.id.coupon_item_name);
            time = itemView.findViewById(R.id.coupon_item_time);
            useButton = itemView.findViewById(R.id.coupon_item_use);
            school = itemView.findViewById(R.id.coupon_item_school);
            type = itemView.findViewById(R.id.coupon_item_type);
            detailIcon = itemView.findViewById(R.id.coupon_item_detail);
        }
    }

    public void setClickListener(CouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both methods receive the adapter position the card was bound at.
     */
    public interface CouponClickListener {
        void onUseClick(int position);
        void onDetailClick(int position);
       }
}
