/*
 * Shows each price range as a checkbox row, with the tick taken from the bean's isSelect and the
 * text from getPrice_range. A tap only calls the select listener; selection is kept in the beans,
 * which this adapter only reads, so the caller must update them and notify the adapter before
 * bindProtect redraws the ticks. setSelectListener must be called before the first tap, since the
 * handler calls it without a null check.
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
import com.alvator.alvator.bean.TakeOrderBean;

import java.util.List;

/**
 * Price ranges of one protection group. groupIndex is that group's index; it is set at
 * construction and passed back with every click.
 */
public class ProtectItemAdapter extends RecyclerView.Adapter {
    /**
     * Read only at bind time; this adapter never writes to it, so any rule on how many ranges may
     * be selected is left to whoever handles the clicks.
     */
    private List<TakeOrderBean.DataBean.OrderProtectBean.PriceRange> priceRanges;
    private Context context;
    private LayoutInflater inflater;
    private OnProtectSelectListener listener;
    private int groupIndex;

    public ProtectItemAdapter(List<TakeOrderBean.DataBean.OrderProtectBean.PriceRange> priceRanges, Context context, int groupIndex) {
        this.priceRanges = priceRanges;
        this.context = context;
        this.groupIndex = groupIndex;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProtectHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProtect((ProtectViewHolder) holder,position);
    }

    public ProtectViewHolder createProtectHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_protect_view, parent, false);
        return new ProtectViewHolder(view);
    }

    public void bindProtect(ProtectViewHolder holder, final int position) {
        // Set from isSelect in both branches below, so a recycled checkbox never keeps the tick
        // from its earlier row.
        holder.checkBox.setChecked(false);
        if (priceRanges.get(position).isSelect()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.priceView.setText(priceRanges.get(position).getPrice_range());

        // A click listener, not a checked-change listener, so setChecked during bind never reports
        // a selection; the CheckBox still flips its own tick when tapped.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the group index and the row position. The adapter
                // never changes isSlelect, so the shown tick follows it again only after a rebind.
                listener.onProtectSelected(groupIndex, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null priceRanges list counts as empty.
        return priceRanges == null ? 0 : priceRanges.size();
    }

    static class ProtectViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView priceView;

        public ProtectViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.protectItem_check);
            priceView = (TextView) itemView.findViewById(R.id.protectItem_price);
        }
    }

    public interface OnProtectSelectListener {
        void onProtectSelected(int groupIndex, int position);
    }

    public void setSelectListener(OnProtectSelectListener listener) {
        this.listener = listener;
    }
}
