/*
 * A one-second java.util.Timer lowers pay_time on unpaid orders, then sends REFRESH_MESSAGE to a
 * RefreshHandler, whose handleMessage calls refreshCountdowns to rewrite the pay text of each
 * holder in pendingHolders. bindOrderItem fills that set and records each holder's position, which
 * refreshCountdowns uses to find the order. A bind runs showUnpaidItem or showPaidItem, then
 * updateStatusButtons, whose settings override theirs, then builds a fresh OrderGoodsAdapter2 for
 * the nested list. setActionListener must be called before any row, delete, pay or scan tap, since
 * the handlers call the listener without a null check.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.OrderDetailBean;
import com.alvator.alvator.util.WeakHandler;
import com.alvator.alvator.views.RecyclerViewNoTouch;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a list of orders, each with its own nested goods list. Until stopRefreshTimer, it counts
 * down the payment time of unpaid orders (status 10) once a second.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter {
    private List<OrderDetailBean.DataBean> orders;
    private Context context;
    private LayoutInflater inflater;
    private OnOrderActionListener listener;
    /**
     * Holders bound to a status-10 order; bindOrderItem adds them and only clearPendingHolders
     * removes them.
     */
    private List<OrderViewHolder> pendingHolders = new ArrayList<>();
    private RefreshHandler handler;
    /**
     * A cancelled java.util.Timer cannot be rescheduled, and nothing here restarts it, so after
     * stopRefreshTimer the countdown stays stopped for this adapter.
     */
    private Timer timer;

    public OrderDetailAdapter(List<OrderDetailBean.DataBean> orders, Context context) {
        this.orders = orders;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Built before startRefreshTimer because the first run has delay 0, starts at once on the
        // timer thread and uses handler.
        handler = new RefreshHandler(context);

        // The countdown starts as soon as the adapter is built; no caller has to start it, and the
        // screen stops it when it is destroyed.
        startRefreshTimer();
    }

    //启动定时器
    private void startRefreshTimer() {
        timer = new Timer();
        // schedule with delay 0 and period 1000 runs the task at once, then about every 1000 ms on
        // the Timer's own background thread; it uses fixed delay, so a late run pushes later runs
        // back instead of catching up.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The null check in the loop condition lets ticks run with a null list. Example:
                // an unpaid order with pay_time 3 reaches 0 after three ticks and then stays at 0,
                // because only positive values are lowered.
                for (int i = 0; orders != null && i < orders.size(); i++) {
                    if (orders.get(i).getStatus() == 10 && orders.get(i).getPay_time() > 0) {
                        orders.get(i).setPay_time(orders.get(i).getPay_time() - 1);
                    }
                }
                // No view is touched here; the message hands the repaint to handler, whose
                // handleMessage calls refreshCountdowns.
                handler.sendEmptyMessage(RefreshHandler.REFRESH_MESSAGE);
            }
        }, 0, 1000);
    }

    /** Stops the countdown; the screen that shows the list calls it when it is destroyed. */
    public void stopRefreshTimer() {
        // Timer.cancel drops future runs, but a run already in progress finishes, so one more
        // REFRESH_MESSAGE may still arrive; calling it again has no further effect.
        timer.cancel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderItem((OrderViewHolder) holder,position);
    }

    public OrderViewHolder createOrderHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_view, parent, false);
        return new OrderViewHolder(view);
    }

    public void bindOrderItem(OrderViewHolder holder, final int position) {
        // Updated on every bind, so refreshCountdowns looks up the order this holder shows now.
        holder.setPosition(position);
        // Set before the rows' clickability below: setting a click listener makes a view clickable.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });
        holder.payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPayClick(position);
            }
        });

        // Status 10 is the unpaid case: it gets the countdown and the pay view, and its holder
        // joins the set the timer refreshes.
        if (orders.get(position).getStatus() == 10) {
            showUnpaidItem(orders, holder, position);
            // The contains check stops a rebound holder from being added twice, so each tick
            // updates it once.
            if (!pendingHolders.contains(holder)) {
                pendingHolders.add(holder);
            }
        } else {
            showPaidItem(orders, holder, position);
        }

        // Runs after the show methods so its settings win; for type "0" orders it makes the
        // container clickable again after they turned it off.
        updateStatusButtons(orders, holder, position);

        // A new layout manager and goods adapter are made on every bind, so the nested list shows
        // this order's sub-orders and status, and its scan taps report this order's position along
        // with the goods position.
        holder.goodsList.setLayoutManager(new LinearLayoutManager(context));
        OrderGoodsAdapter2 goodsAdapter = new OrderGoodsAdapter2(orders.get(position).getStatus(), orders.get(position).getOrder_suborder(), context);
        goodsAdapter.setListener(new OrderGoodsAdapter2.OnGoodsScanListener() {
            @Override
            public void onGoodsScan(int goodsPosition) {
                listener.onSubOrderClick(position, goodsPosition);
            }
        });
        holder.goodsList.setAdapter(goodsAdapter);
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView amountLabel;
        private TextView payView;
        private RecyclerViewNoTouch goodsList;
        private ImageView deleteView;
        private TextView statusView;
        private TextView timeView;
        private TextView amountView;
        private LinearLayout containerView;
        /**
         * Position from the latest bind; refreshCountdowns indexes orders with it.
         */
        private int position;

        public OrderViewHolder(View itemView) {
            super(itemView);

            amountLabel = (TextView) itemView.findViewById(R.id.cloth_should_money);
            payView = (TextView) itemView.findViewById(R.id.cloth_leave_time);
            goodsList = (RecyclerViewNoTouch) itemView.findViewById(R.id.cloth_goods_list);
            deleteView = (ImageView) itemView.findViewById(R.id.cloth_delte);
            statusView = (TextView) itemView.findViewById(R.id.cloth_status);
            timeView = (TextView) itemView.findViewById(R.id.cloth_time);
            amountView = (TextView) itemView.findViewById(R.id.cloth_money);
            containerView = (LinearLayout) itemView.findViewById(R.id.order_item_container);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    //非待付款订单
    private void showPaidItem(List<OrderDetailBean.DataBean> orders, OrderViewHolder holder, int position) {
        // Both show methods make the container unclickable; updateStatusButtons may turn it back
        // on.
        holder.containerView.setClickable(false);
        holder.payView.setVisibility(View.GONE);
        holder.amountLabel.setText("实付金额：");
        // Paid orders show pay_amount, while unpaid ones show price.
        String amount = "￥" + orders.get(position).getPay_amount();
        holder.amountView.setText(amount);
        String time = orders.get(position).getCreate_time();
        holder.timeView.setText(time);
    }

    //待付款
    private void showUnpaidItem(List<OrderDetailBean.DataBean> orders, OrderViewHolder holder, int position) {
        holder.containerView.setClickable(false);
        holder.payView.setVisibility(View.VISIBLE);
        holder.amountLabel.setText("待付金额：");
        String amount = "￥" + orders.get(position).getPrice();
        holder.amountView.setText(amount);
        String time = orders.get(position).getCreate_time();
        holder.timeView.setText(time);
        // While pay_time is positive it is shown through AppUtils.formatCountdown; at 0 or below
        // the pay view shows the timed-out text.
        if (orders.get(position).getPay_time() > 0) {
            String countdown = AppUtils.formatCountdown(orders.get(position).getPay_time());
            holder.payView.setText("立即支付：" + countdown);
        } else {
            holder.payView.setText("已超时");
            // Runs after bindOrderItem's setOnClickListener, which had made payView clickable, so
            // a timed-out pay view stops taking taps.
            holder.payView.setClickable(false);
        }
    }

    //更新订单状态显示
    private void updateStatusButtons(List<OrderDetailBean.DataBean> orders, OrderViewHolder holder, int position) {
        // Hidden first so each branch only has to show it; a recycled row would otherwise keep the
        // icon from its earlier order.
        holder.deleteView.setVisibility(View.GONE);
        // Only type "0" orders get text for each status and a clickable row; any other type shows
        // as complete with the delete icon. getType must not be null here.
        if (orders.get(position).getType().equals("0")) {
            holder.containerView.setClickable(true);

            if (orders.get(position).getStatus() == 0) {
                // For status 0, refund_status decides: "0" shows no delete icon, while "1" and any
                // other value show one.
                if (orders.get(position).getRefund_status().equals("0")) {
                    holder.statusView.setText(R.string.status_backing_money);
                } else if (orders.get(position).getRefund_status().equals("1")) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(R.string.status_back_money);
                } else {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(R.string.status_cancel);
                }
            } else if (orders.get(position).getStatus() == 10) {
                holder.statusView.setText(R.string.status_wait);
            } else if (orders.get(position).getStatus() == 20) {
                // Status 20 hides the pay view; OrderGoodsAdapter2 also shows scan buttons only
                // for status 20.
                holder.payView.setVisibility(View.GONE);
                holder.statusView.setText(R.string.status_check);
            } else if (orders.get(position).getStatus() == 21) {
                holder.statusView.setText(R.string.status_take);
            } else if (orders.get(position).getStatus() == 30 || orders.get(position).getStatus() == 31) {
                holder.statusView.setText(R.string.status_in);
            } else if (orders.get(position).getStatus() == 32) {
                holder.statusView.setText(R.string.status_out);
            } else if (orders.get(position).getStatus() == 40) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.status_complete);
            }
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.containerView.setClickable(false);
            holder.statusView.setText(R.string.status_complete);
        }
    }

    //订单点击监听器
    public interface OnOrderActionListener {
        void onItemClick(int position);

        void onSubOrderClick(int orderPosition, int goodsPosition);

        void onDeleteClick(int position);

        void onPayClick(int position);
    }

    public void setActionListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    private class RefreshHandler extends WeakHandler {
        /**
         * The only msg.what value handleMessage acts on; any other value is ignored.
         */
        public final static int REFRESH_MESSAGE = 0;

        public RefreshHandler(Object target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The refresh runs only while handler.getTarget() returns a non-null target.
            if (handler.getTarget() != null) {
                switch (msg.what) {
                    case REFRESH_MESSAGE:
                        refreshCountdowns();
                        break;
                }
            }
        }
    }

    //刷新倒计时
    private void refreshCountdowns() {
        // Runs on every tick and only rewrites text, and a timed-out pay view stops taking clicks;
        // it does not rebind rows.
        for (int i = 0; i < pendingHolders.size(); i++) {
            // The order is found through the position setPosition saved at the holder's last bind.
            if (orders.get(pendingHolders.get(i).position).getPay_time() > 0) {
                pendingHolders.get(i).payView.setText("立即支付：" + AppUtils.formatCountdown(orders.get(pendingHolders.get(i).position).getPay_time()));
            } else {
                pendingHolders.get(i).payView.setText("已超时");
                pendingHolders.get(i).payView.setClickable(false);
            }
        }
    }


    /**
     * Empties the refresh set; notifyDataSetChanged then makes RecyclerView rebind its rows, and
     * bindOrderItem adds back the holders whose order still has status 10.
     */
    public void clearPendingHolders(){
        pendingHolders.clear();

        notifyDataSetChanged();
    }
}
