/*
 * Lists package goods, each row with a check box and an add/delete stepper. Binding only reflects
 * each bean's check flag and count. Check, add and delete taps go to the listener by position, and
 * the listener must change the bean and rebind for the row to show the change.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.views.AddDeleteButton;
import com.alvator.alvator.views.RoundImageView;

import java.util.List;
import java.util.Locale;

/**
 * 封装套餐商品 RecyclerView 的 Adapter
 */
public class GoodsPackageAdapter extends RecyclerView.Adapter {

    private List<GoodsBean> goods;
    private Context context;
    private LayoutInflater inflater;
    private GoodsPackageListener clickListener;

    public GoodsPackageAdapter(List<GoodsBean> goods,Context context) {
        this.goods = goods;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; every row uses the package layout.
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGoodsPackage((GoodsPackageViewHolder) holder,position);
    }

    public GoodsPackageViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_goods_package_view,parent,false);
        return new GoodsPackageViewHolder(view);
    }

    /**
     * 设置商品显示
     * @param holder ViewHolder
     * @param position 位置
     */
    public void bindGoodsPackage(final GoodsPackageViewHolder holder, final int position){
        // Text and check state are reset for recycled rows. A type other than 0 or 1 leaves the
        // name empty.
        holder.name.setText("");
        holder.checkBox.setChecked(false);
        final GoodsBean bean = goods.get(position);
        com.bumptech.glide.Glide.with(context)
                .load(bean.getSrc())
                .into(holder.image);
        if(bean.getType() == 1){
            holder.name.setText(String.format(Locale.getDefault(),"按袋洗（共%1s件）",bean.getClothNums()));
        } else if(bean.getType() == 0){
            holder.name.setText(bean.getName());
        }

        // An isCheck of 0 means unchecked; any other value means checked.
        if(bean.getIsCheck() == 0){
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }

        // This is a click handler, so the setChecked calls made while binding do not report
        // anything.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CompoundButton toggles before the click listener runs, so the negation gives the
                // state before the tap. For example, tapping an unchecked box reports false.
                clickListener.onCheckChanged(position,!holder.checkBox.isChecked());
            }
        });

        // The price is joined as text, so 12.5 shows as ￥12.5.
        holder.price.setText("￥"+bean.getSell_price());
        // The stepper is set from the bean's count on every bind; the taps below are only
        // forwarded.
        holder.addDeleteButton.setContentNums(bean.getGoodsNums());
        holder.addDeleteButton.setOnButtonClick(new AddDeleteButton.OnButtonClickListener() {
            @Override
            public void onAdd() {
                clickListener.onAddClick(position);
            }

            @Override
            public void onDelete() {
                clickListener.onRemoveClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return goods == null ? 0 : goods.size();
    }

    static class GoodsPackageViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        RoundImageView image;
        TextView name;
        TextView price;
        AddDeleteButton addDeleteButton;

        public GoodsPackageViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.package_item_check);
            image = itemView.findViewById(R.id.package_item_img);
            name = itemView.findViewById(R.id.package_item_name);
            price = itemView.findViewById(R.id.package_item_price);
            addDeleteButton = itemView.findViewById(R.id.package_item_button);
        }
    }

    public void setClickListener(GoodsPackageListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * All three callbacks receive the adapter position the row was bound at.
     */
    public interface GoodsPackageListener {
        void onAddClick(int position);
        void onRemoveClick(int position);
        void onCheckChanged(int position,boolean wasChecked);
    }
}
