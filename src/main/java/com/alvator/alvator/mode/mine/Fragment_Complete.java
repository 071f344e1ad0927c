/*
 * Shows the user's orders of status 3 in a pull-to-refresh list and lets the user open or delete
 * them. The view is inflated once and cached in rootView. The first inflation wires the list,
 * binds the adapter to the shared orders list and starts a load. Later loads come from becoming
 * visible, resuming while visible, pull-to-refresh, the retry text and a successful delete, and
 * each of these resets pageNo to 1 first. loadOrders either fills orders or swaps the list for the
 * empty-state panel, which also shows network errors.
 */
package com.alvator.alvator.mode.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.OrderDetailAdapter;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.bean.OrderDetailBean;
import com.alvator.alvator.mode.laundry.OrderStatusConfirm;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.BaseFragment;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 已完成订单
 */

public class Fragment_Complete extends BaseFragment implements View.OnClickListener,OnRefreshListener,OrderDetailAdapter.OnOrderActionListener {

    /**
     * Inflated view kept for the fragment's lifetime, so later onCreateView calls reuse it instead
     * of inflating again.
     */
    private View rootView;

    private SwipeToLoadLayout swipeLayout;
    private TextView noDataText;
    private ImageView noDataImage;
    /**
     * Panel shown in place of swipeLayout when there are no orders or the request failed.
     */
    private LinearLayout completeLayout;
    private LinearLayout container;
    private UserSession userSession;
    /**
     * Becomes true only after onCreateView has built the views and set userSession, so
     * setUserVisibleHint never loads before the token can be read.
     */
    private boolean viewReady=false;
    /**
     * Holds the latest visibility hint, so onResume reloads only the page the user is looking at.
     */
    private boolean visibleToUser=false;
    private OrderDetailAdapter adapter;
    /**
     * The same list instance the adapter was built with; it is cleared and refilled in place so
     * the adapter keeps seeing current data.
     */
    private List<OrderDetailBean.DataBean> orders = new ArrayList<>();
    /**
     * Reset to 1 by every load trigger; onSuccess reads this field when the response arrives to
     * choose between replacing and appending.
     */
    private int pageNo=1;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a cached rootView is detached from its previous
        // container before being returned again; adding it while still attached would throw.
        if(rootView!=null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }else {
            rootView = inflater.inflate(R.layout.fragment_complete, container, false);
            initViews(rootView);
            // userSession must be set before the load below, since the token is read from it.
            userSession = UserSession.getInstance(getActivity());
            viewReady =true;
            loadOrders(true, AppUtils.encodeToken(userSession.token), 3, pageNo);
            return rootView;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, so an offscreen page does not send a request on every resume.
        if (visibleToUser) {
            pageNo = 1;
            loadOrders(false, AppUtils.encodeToken(userSession.token), 3, pageNo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Stops the adapter's refresh timer so it does not keep running after the fragment is
            // gone.
            adapter.stopRefreshTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; in that case only the flag is stored and the
        // first load is left to onCreateView, because userSession is still null.
        if (isVisibleToUser) {
            visibleToUser = true;
            if (viewReady) {
                pageNo = 1;
                loadOrders(false, AppUtils.encodeToken(userSession.token), 3, pageNo);
            }
        } else {
            visibleToUser = false;
        }
    }

    private void initViews(View v) {
        container = (LinearLayout) v.findViewById(R.id.complete_container);
        noDataImage = (ImageView) v.findViewById(R.id.nodata_img);
        noDataText = (TextView) v.findViewById(R.id.nodata_tv);
        completeLayout = (LinearLayout) v.findViewById(R.id.complete_linear);
        TextView completeRefresh = (TextView) v.findViewById(R.id.complete_refresh);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) v.findViewById(R.id.swipeToLoadLayout);
        // Only pull-to-refresh is wired; the load-more gesture is turned off for this list.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OrderDetailAdapter(orders, getActivity());
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        completeRefresh.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        pageNo =1;
        loadOrders(false, AppUtils.encodeToken(userSession.token), 3, pageNo);
    }

    /**
     * The host is cast to OrderActivity, so this fragment only works inside that activity; the
     * callbacks touch views set by initViews.
     */
    private void loadOrders(boolean showLoading, String token, int status, int pageNo) {
        Logger.info("fragment_order","fragment_complete请求数据");
        Observable<OrderDetailBean> observable = RetrofitClient.getInstance()
                .create(ApiService.class)
                .queryOrders(token, status, 1);
        new RequestExecutor<OrderDetailBean>().requestWithLoading(showLoading, (OrderActivity) getActivity(),
                observable, new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Both indicators are cleared first so the spinner stops whether the reply
                        // holds data, no data or a server error.
                        stopRefreshing();
                        OrderDetailBean result = (OrderDetailBean) o;
                        if (result.getCode() == 0) {
                            if (result.getData()==null||result.getData().size()==0){
                                // With pageNo at 1, an empty reply means no orders at all and
                                // shows the empty panel on white; otherwise it only toasts that
                                // there is no more data.
                                if(Fragment_Complete.this.pageNo ==1){
                                    container.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                                    swipeLayout.setVisibility(View.GONE);
                                    noDataImage.setImageResource(R.drawable.order_icon);
                                    noDataText.setText(R.string.no_order);
                                    completeLayout.setVisibility(View.VISIBLE);
                                }else{
                                    UiUtils.showToast(getActivity().getApplicationContext(),"没有更多数据了");
                                }
                            }else{
                                container.setBackgroundColor(getActivity().getResources().getColor(R.color.bg));
                                List<OrderDetailBean.DataBean> data = result.getData();
                                completeLayout.setVisibility(View.GONE);
                                swipeLayout.setVisibility(View.VISIBLE);
                                // Page 1 replaces the list; any other page is appended after the
                                // existing orders.
                                if(Fragment_Complete.this.pageNo==1){
                                    orders.clear();
                                }
                                orders.addAll(data);
                                adapter.clearPendingHolders();
                            }
                        } else {
                            // A nonzero code keeps the current list and panels and shows the
                            // server message.
                            UiUtils.showToast(getActivity().getApplicationContext(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("what", e.getMessage());
                        stopRefreshing();
                        // Any failure hides the list and shows the network-error image and text in
                        // the empty panel, even if orders were already on screen.
                        swipeLayout.setVisibility(View.GONE);
                        container.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        VIPApplication.showNetworkError(noDataImage,noDataText);
                        completeLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void stopRefreshing() {
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The retry text reloads page 1 with the loading indicator shown.
        switch (v.getId()) {
            case R.id.complete_refresh:
                pageNo = 1;
                loadOrders(true, AppUtils.encodeToken(userSession.token),  3, pageNo);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes orders directly, so it relies on the adapter's rows following the same
        // list.
        OrderStatusConfirm.start(getActivity(), orders.get(position).getOrder_id());
    }

    @Override
    public void onSubOrderClick(int position, int subposition) {

    }

    @Override
    public void onPayClick(int position) {

    }

    @Override
    public void onDeleteClick(int position) {
       showDeleteDialog(position);
    }

    /**
     * 弹出删除订单确认框
     */
    private void showDeleteDialog(final int position) {
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // dismiss it.
        final Dialog dialog = new Dialog(getActivity(), R.style.time_dialog);
        dialog.setContentView(R.layout.dialog_address_delete);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.pop_scale_anim);
        TextView deleteTitle = (TextView) dialog.findViewById(R.id.delete_address_title);
        deleteTitle.setText("这个订单真的不要了吗？");
        TextView deleteCancel = (TextView) dialog.findViewById(R.id.delete_address_cancel);
        TextView deleteYes = (TextView) dialog.findViewById(R.id.delete_address_yes);
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        deleteYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteOrder(position);
            }
        });
        dialog.show();
    }

    /**
     * The order id is taken from orders at position when the user confirms.
     */
    private void deleteOrder(int position) {
        Observable<BaseBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .deleteOrder(AppUtils.encodeToken(userSession.token), orders.get(position).getOrder_id());
        new RequestExecutor<BaseBean>().requestWithLoading(true, (BaseActivity) getActivity(), observable,
                new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object o) {
                        BaseBean result = (BaseBean) o;
                        // On success, page 1 is reloaded without the loading overlay so the
                        // deleted order disappears; a nonzero code only shows the server message.
                        if (result.getCode() == 0) {
                            UiUtils.showToast(getActivity().getApplicationContext(), "删除成功");
                            pageNo =1;
                            loadOrders(false, AppUtils.encodeToken(userSession.token), 3, pageNo);
                        } else {
                            UiUtils.showToast(getActivity().getApplicationContext(), result.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows a generic error toast; the list is left as
                        // it was.
                        UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.request_error);
                        Logger.info("what", e.getMessage());
                    }
                });
    }

}
