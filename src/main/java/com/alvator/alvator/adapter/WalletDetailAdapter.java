/*
 * Lists wallet balance entries, each showing its type, time, signed amount and description; the
 * rows have no tap handling. The sign string picks the amount's colour: exactly "+" shows in red,
 * and any other sign shows in blue.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.WalletDetailBean;

import java.util.List;

/**
 * 余额明细列表的适配器
 */

public class WalletDetailAdapter extends RecyclerView.Adapter {

    /**
     * Every row reads type, time, sign, money and description from this list.
     */
    private List<WalletDetailBean.DataBean> walletDetails;
    private Context context;
    private LayoutInflater inflater;

    public WalletDetailAdapter(List<WalletDetailBean.DataBean> walletDetails, Context context) {
        this.walletDetails = walletDetails;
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
        bindItem((WalletDetailViewHolder) holder,position);
    }

    public WalletDetailViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_walletdetail_view,parent,false);
        return new WalletDetailViewHolder(view);
    }

    public void bindItem(WalletDetailViewHolder holder, int position){
        holder.name.setText(walletDetails.get(position).getType());
        holder.time.setText(walletDetails.get(position).getCreate_time());
        // This compares strings. A sign of "-" with money 5 shows -5 in blue, while "+" with money
        // 5 shows +5 in red.
        if(walletDetails.get(position).getSign().equals("+")){
            holder.money.setTextColor(context.getResources().getColor(R.color.text_color_red));
        } else {
            holder.money.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        }
        // The sign is put in front of the money's string form, so the sign sets both the colour
        // and the prefix.
        holder.money.setText(walletDetails.get(position).getSign() + walletDetails.get(position).getMoney());
        holder.detail.setText(walletDetails.get(position).getDesc());
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return walletDetails == null ? 0 : walletDetails.size();
    }

    /**
     * Holds the four text views of one entry, looked up once when the holder is created.
     */
    static class WalletDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView money;
        private TextView name;
        private TextView time;
        private TextView detail;

        public WalletDetailViewHolder(View itemView) {
            super(itemView);

            money = itemView.findViewById(R.id.detail_money);
            name = itemView.findViewById(R.id.detail_name);
            time = itemView.findViewById(R.id.detail_time);
            detail = itemView.findViewById(R.id.detail_detail);
        }
    }
}
