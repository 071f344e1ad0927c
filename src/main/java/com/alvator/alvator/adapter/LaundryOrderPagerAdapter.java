/*
 * Feeds a ViewPager with one page per laundry order, showing its number, type and progress label,
 * and reports page taps through LaundryOrderListener. The page count is effectively unbounded, and
 * each pager position is mapped onto the order list with modulo, so pages repeat the orders in a
 * cycle. Each page view is created in instantiateItem, added to the container, and used as its own
 * key. destroyItem removes it again.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.LaundryOrderBean;

import java.util.List;

public class LaundryOrderPagerAdapter extends PagerAdapter {

    private Context context;

    private List<LaundryOrderBean> items;

    private LayoutInflater inflater;

    private LaundryOrderListener listener;

    public LaundryOrderPagerAdapter(List<LaundryOrderBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // Endless paging: positions wrap around the order list.
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent because the view is attached explicitly by container.addView
        // below.
        View v = inflater.inflate(R.layout.laundry_order_vp_item, null, false);
        TextView orderNumText = (TextView) v.findViewById(R.id.laundry_order_num);
        TextView orderTypeText = (TextView) v.findViewById(R.id.laundry_order_type);
        TextView orderInfoText = (TextView) v.findViewById(R.id.laundry_order_info);
        // Pager positions fold onto the list: with 3 orders, page 7 shows order 7 % 3 = 1. The
        // list must hold at least one item, since a zero size makes the modulo throw.
        LaundryOrderBean bean = items.get(position % items.size());
        orderNumText.setText("订单编号：" + bean.getOrder_sn());
        orderTypeText.setText(bean.getOrder_type());
        // This text is written again right after by setStatusText, which builds the same prefix
        // followed by a status label.
        orderInfoText.setText("洗衣进程：" + bean.getOrder_status());
        setStatusText(bean.getOrder_status(), orderInfoText);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The folded index is reported, so the listener receives a valid list index
                    // rather than the raw pager position.
                    listener.onPageClick(position % items.size());
                }
            }
        });
        // The page must be added to the container here, and the same view returned, so that
        // destroyItem can remove it by casting the key back to a View.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(LaundryOrderListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the fixed prefix, then appends the string resource chosen by the status code. Codes
     * 30 and 31 share one resource. Any code not listed, such as 50, leaves only the prefix.
     */
    private void setStatusText(int status, TextView statusText) {
        StringBuilder builder = new StringBuilder();
        builder.append("洗衣进程：");
        if (status == 0) {
            builder.append(this.context.getResources().getString(R.string.status_cancel));
        } else if (status == 10) {
            builder.append(this.context.getResources().getString(R.string.status_wait));
        } else if (status == 20) {
            builder.append(this.context.getResources().getString(R.string.status_check));
        } else if (status == 21) {
            builder.append(this.context.getResources().getString(R.string.status_take));
        } else if (status == 30 || status == 31) {
            builder.append(this.context.getResources().getString(R.string.status_in));
        } else if (status == 32) {
            builder.append(this.context.getResources().getString(R.string.status_out));
        } else if (status == 40) {
            builder.append(this.context.getResources().getString(R.string.status_complete));
        }
        statusText.setText(builder.toString());
    }

    public interface LaundryOrderListener {
        void onPageClick(int position);
    }
}
