/*
 * Shows category offers in a RecyclerView and reports taps on a row or its button through
 * LaundryGoodsListener. The item view type, and so the layout, is chosen from the size of the
 * whole list. bindView resets every optional view before deciding on it, because holders are
 * reused across positions. The category list is kept by reference and read again on each bind.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.BannerInfo;

import java.util.List;

public class LaundryGoodsAdapter extends RecyclerView.Adapter<LaundryGoodsAdapter.LaundryGoodsHolder> {

    private Context context;

    private List<BannerInfo.DataBean.CategoryBean> categories;

    private LayoutInflater inflater;

    private LaundryGoodsListener listener;

    /**
     * View type that selects item_laundrygoods_view_three; it is used only when the list has
     * exactly three entries.
     */
    private final int viewTypeThree = 0;

    /**
     * View type for every other list size; it selects item_laundrygoods_view.
     */
    private final int viewTypeNormal = 1;

    public LaundryGoodsAdapter(List<BannerInfo.DataBean.CategoryBean> categories, Context context) {
        this.categories = categories;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The type depends on the list size, not on the position. With exactly 3 categories every row
     * gets viewTypeThree; with 2 or 4 every row gets viewTypeNormal. A change in size therefore
     * switches the layout of all rows together.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.categories.size() == 3) {
            return viewTypeThree;
        }
        return viewTypeNormal;
    }

    @Override
    public LaundryGoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LaundryGoodsHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(LaundryGoodsHolder holder, int position) {
        bindView(holder, position);
    }

    /**
     * Inflates the layout that matches the view type from getItemViewType. Both layouts must
     * contain every id that LaundryGoodsHolder looks up.
     */
    public LaundryGoodsHolder createView(ViewGroup parent, int viewType) {
        View v;
        if (viewType == viewTypeThree) {
            v = inflater.inflate(R.layout.item_laundrygoods_view_three, parent, false);
        } else
            v = inflater.inflate(R.layout.item_laundrygoods_view, parent, false);
        LaundryGoodsHolder holder = new LaundryGoodsHolder(v);
        return holder;
    }

    public void bindView(LaundryGoodsHolder holder, final int position) {
        BannerInfo.DataBean.CategoryBean bean = this.categories.get(position);
        // Hidden first so a recycled row does not keep the previous item's old price.
        holder.oldPriceText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.getPrice())) {
            // The old price appears, struck through, only when price is non-empty and discount
            // parses to a value above zero. For example, price "20" with discount "5" shows it,
            // and discount "0" keeps it hidden. Whenever price is non-empty, discount must be a
            // parsable float, or parseFloat throws.
            if (Float.parseFloat(bean.getDiscount()) > 0) {
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oldPriceText.setText("￥" + bean.getPrice());
            }
        }
        // Defaults are restored before the preheat check, because a recycled row may still carry
        // the preheat icon and background.
        holder.waitIcon.setVisibility(View.GONE);
        holder.buyButton.setBackgroundResource(R.drawable.daixi);
        // A preheat value of exactly 1 shows the wait icon and swaps the button background. Any
        // other value keeps the defaults set just above.
        if (bean.getPreheat() == 1) {
            holder.waitIcon.setVisibility(View.VISIBLE);
            holder.buyButton.setBackgroundResource(R.drawable.hs);
        }
        // The placeholder drawable shows until Glide finishes loading getSrc.
        com.bumptech.glide.Glide.with(this.context).load(bean.getSrc()).placeholder(R.drawable.xzwt).into(holder.goodsImage);
        holder.priceText.setText(bean.getPrice_description());
        holder.descText.setText(bean.getDescription());
        holder.buyButton.setText(bean.getName());
        // The button and the whole container report the same position. Each listener checks for
        // null, so taps made before setListener are ignored.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }

            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return this.categories == null ? 0 : this.categories.size();
    }

    public void setListener(LaundryGoodsListener listener) {
        this.listener = listener;
    }

    public interface LaundryGoodsListener {
        void onItemClick(int position);
    }

    /**
     * Holds the row's views for either layout, looked up once by id.
     */
    static class LaundryGoodsHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;

        ImageView waitIcon;

        ImageView goodsImage;

        TextView priceText;

        TextView oldPriceText;

        TextView descText;

        Button buyButton;

        public LaundryGoodsHolder(View itemView) {
            super(itemView);
            waitIcon = (ImageView) itemView.findViewById(R.id.laundry_goods_wait);
            container = (RelativeLayout) itemView.findViewById(R.id.laundry_goods_container);
            goodsImage = (ImageView) itemView.findViewById(R.id.laundry_goods_img);
            priceText = (TextView) itemView.findViewById(R.id.laundry_goods_price);
            oldPriceText = (TextView) itemView.findViewById(R.id.laundry_goods_price_o);
            descText = (TextView) itemView.findViewById(R.id.laundry_goods_desc);
            buyButton = (Button) itemView.findViewById(R.id.laundry_goods_btn);
        }
    }
}
