/*
 * Shows a read-only list of goods rows with image, name, unit price and count; the rows have no
 * tap handling. The name depends on the goods type: type 1 shows as a bag wash line with the cloth
 * count, and type 0 shows its own name.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;
import java.util.Locale;

/**
 * 封装商品 RecyclerView 的 Adapter
 */
public class GoodsAdapter extends RecyclerView.Adapter {

    private List<GoodsBean> goods;
    private Context context;
    private LayoutInflater inflater;

    public GoodsAdapter(List<GoodsBean> goods, Context context) {
        this.goods = goods;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; every row uses the goods list layout.
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGoods((GoodsViewHolder) holder,position);
    }

    public GoodsViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_goods_list_view,parent,false);
        return new GoodsViewHolder(view);
    }

    /**
     * 设置商品显示
     * @param holder GoodsViewHolder
     * @param position 位置
     */
    public void bindGoods(GoodsViewHolder holder, int position){
        // The name is cleared first, so a recycled row whose type is neither 0 nor 1 shows no name
        // instead of the previous row's.
        holder.name.setText("");
        GoodsBean bean = goods.get(position);
        // Glide loads the picture from the bean's source and ties the request to the context's
        // lifecycle.
        com.bumptech.glide.Glide.with(context)
                .load(bean.getSrc())
                .into(holder.image);
        if(bean.getType() == 1){
            // %1s prints the count's string form with a minimum width of one. For example, 3 gives
            // 按袋洗（共3件衣物）.
            holder.name.setText(String.format(Locale.getDefault(),"按袋洗（共%1s件衣物）",bean.getClothNums()));
        } else if(bean.getType() == 0){
            holder.name.setText(bean.getName());
        }

        float price = bean.getSell_price();
        // The float is formatted through its string form, so 12.5 shows as ￥12.5 and 12 as ￥12.0.
        holder.price.setText(String.format(Locale.getDefault(),"￥%1s",price));
        holder.nums.setText(String.format(Locale.getDefault(),"x%1s",bean.getGoodsNums()));
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return goods == null ? 0 : goods.size();
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        RoundImageView image;
        TextView name;
        TextView price;
        TextView nums;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.goodsList_img);
            name = itemView.findViewById(R.id.goodsList_name);
            price = itemView.findViewById(R.id.goodsList_price);
            nums = itemView.findViewById(R.id.goodsList_nums);
        }
    }
}
