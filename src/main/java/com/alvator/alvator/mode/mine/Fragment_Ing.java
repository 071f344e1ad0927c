/*
 * Shows the user's orders of status 2 in a list with pull-to-refresh and load-more, and lets
 * sub-orders be confirmed by scanning a QR code. The view is inflated once and reused. reload()
 * resets to page 1 and fetches with a loading indicator; it runs on first creation, on becoming
 * visible, on resume while visible and after a successful scan. Load-more advances pageNo and
 * appends the returned page to the shared orders list. A sub-order tap stores its id in
 * scannedSubOrderId, gets camera permission where needed and opens CaptureActivity;
 * onActivityResult then sends the scanned text with that id to the server.
 */
package com.alvator.alvator.mode.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.OrderDetailAdapter;
import com.alvator.alvator.bean.OrderDetailBean;
import com.alvator.alvator.bean.ScannerResultBean;
import com.alvator.alvator.mode.laundry.OrderStatusConfirm;
import com.alvator.alvator.mode.laundry.OrderStatusUnConfirm;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.BaseFragment;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 进行中
 */

public class Fragment_Ing extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, OrderDetailAdapter.OnOrderActionListener {

    /**
     * Inflated view kept for the fragment's lifetime and reused by later onCreateView calls.
     */
    private View rootView;
    private SwipeToLoadLayout swipeLayout;
    private TextView noDataText;
    private ImageView noDataImage;
    private LinearLayout completeLayout;
    private LinearLayout container;
    private UserSession userSession;
    /**
     * True once views and userSession exist; setUserVisibleHint checks it so reload never reads a
     * null session.
     */
    private boolean viewReady=false;
    /**
     * Holds the latest visibility hint, so onResume reloads only when this page is on screen.
     */
    private boolean visibleToUser = false;
    private OrderDetailAdapter adapter;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<OrderDetailBean.DataBean> orders = new ArrayList<>();
    /**
     * Page most recently requested. onRefresh and reload set it to 1, and onLoadMore adds one
     * before requesting; for example, after two load-mores it is 3 and page 3 is requested.
     */
    private int pageNo = 1;

    /**
     * Id of the sub-order being scanned. It is saved at tap time and read back in
     * onActivityResult, because the scanner returns only the scanned text.
     */
    private int scannedSubOrderId;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached rootView is detached from its old
        // container before reuse; otherwise adding it again would throw.
        if(rootView!=null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }else{
            rootView = inflater.inflate(R.layout.fragment_ing, container, false);
            initViews(rootView);
            viewReady=true;
            // Set before reload, which reads the token from it.
            userSession = UserSession.getInstance(getActivity());
            reload();
            return rootView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hidden pages skip the request on resume.
        if(visibleToUser) reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopRefreshTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            // If the hint arrives before onCreateView, only the flag is stored and onCreateView
            // does the first load.
            if(viewReady) reload();
        } else {
            visibleToUser = false;
        }
    }

    private void initViews(View v) {
        container = (LinearLayout) v.findViewById(R.id.ing_container);
        noDataImage = (ImageView) v.findViewById(R.id.nodata_img);
        noDataText = (TextView) v.findViewById(R.id.nodata_tv);
        completeLayout = (LinearLayout) v.findViewById(R.id.complete_linear);
        TextView completeRefresh = (TextView) v.findViewById(R.id.complete_refresh);
        swipeLayout = (SwipeToLoadLayout) v.findViewById(R.id.ing_swipeToLoad);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        swipeLayout.setOnRefreshListener(this);
        // Both pull-to-refresh and load-more call back into this fragment.
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OrderDetailAdapter(orders, getActivity());
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        completeRefresh.setOnClickListener(this);

    }

    private void loadOrders(boolean showLoading, String token, int status, int pageNo) {
        Logger.info("fragment_order","fragment_ing请求数据");
        Observable<OrderDetailBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .queryOrders( token, status, pageNo);
        // The host is cast to OrderActivity, so the fragment must live inside that activity.
        new RequestExecutor<OrderDetailBean>().requestWithLoading(showLoading, (OrderActivity) getActivity(),
                observable, new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Clears whichever indicator is active, whatever the outcome.
                        stopRefreshing();
                        OrderDetailBean result = (OrderDetailBean) o;
                        if (result.getCode() == 0) {
                            // This reads the page that was asked for, not the field at response
                            // time. An empty page 1 shows the empty-state view, and an empty later
                            // page only shows a toast.
                            if (result.getData()==null||result.getData().size()==0){
                                if(pageNo ==1){
                                    container.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                                    completeLayout.setVisibility(View.VISIBLE);
                                    swipeLayout.setVisibility(View.GONE);
                                    noDataImage.setImageResource(R.drawable.order_icon);
                                    noDataText.setText(R.string.no_order);
                                }else{
                                    UiUtils.showToast(getActivity().getApplicationContext(),"没有更多数据了");
                                }
                            }else{
                                container.setBackgroundColor(getActivity().getResources().getColor(R.color.bg));
                                completeLayout.setVisibility(View.GONE);
                                swipeLayout.setVisibility(View.VISIBLE);
                                List<OrderDetailBean.DataBean> data = result.getData();
                                // Page 1 replaces the list; a later page is appended, so page 2's
                                // orders follow page 1's.
                                if(pageNo ==1){
                                    orders.clear();
                                }
                                orders.addAll(data);
                                adapter.clearPendingHolders();
                            }


                        } else {
                            // A nonzero code keeps the current list and shows the server message.
                            UiUtils.showToast(getActivity().getApplicationContext(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("what", e.getMessage());
                        // Any failure swaps the list for the empty panel with the network-error
                        // image and text.
                        completeLayout.setVisibility(View.VISIBLE);
                        VIPApplication.showNetworkError(noDataImage,noDataText);
                        container.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        swipeLayout.setVisibility(View.GONE);
                        stopRefreshing();
                    }
                });
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadOrders(false, AppUtils.encodeToken(userSession.token), 2, pageNo);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request, so each load-more asks for the page after the last one
        // requested.
        pageNo++;
        loadOrders(false, AppUtils.encodeToken(userSession.token), 2, pageNo);
    }

    private void stopRefreshing() {
        if (swipeLayout.isLoadingMore()) swipeLayout.setLoadingMore(false);
        if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_refresh:
                pageNo = 1;
                loadOrders(true, AppUtils.encodeToken(userSession.token), 2, pageNo);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Status 20 opens OrderStatusUnConfirm; every other status opens OrderStatusConfirm, both
        // with the order's id.
        if (orders.get(position).getStatus() == 20) {
            OrderStatusUnConfirm.start(getActivity(), orders.get(position).getOrder_id());
        } else {
            OrderStatusConfirm.start(getActivity(), orders.get(position).getOrder_id());
        }
    }

    @Override
    public void onSubOrderClick(int position, int subposition) {
        // A sub-order with scan 0 cannot be scanned, so only a toast is shown.
        if (orders.get(position).getOrder_suborder().get(subposition).getScan() == 0) {//不需扫码
            UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.scanner_field);
        } else {//需要扫码
            // Saved before the scanner opens, because the result arrives later in onActivityResult
            // with no sub-order id of its own.
            scannedSubOrderId = orders.get(position).getOrder_suborder().get(subposition).getId();
            // Runtime camera permission is asked only on API 23 and above; older versions grant it
            // at install and open the scanner directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((BaseActivity) getActivity()).checkPermissions(
                        getActivity(), new String[]{Manifest.permission.CAMERA} , new BaseActivity.PermissionCallback() {
                            @Override
                            public void onAllGranted() {
                                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                                // Started from the fragment, so the result comes back to this
                                // fragment's onActivityResult with request code 2.
                                startActivityForResult(openCameraIntent, 2);
                            }

                            // A denial does nothing further, so the scanner is not opened.
                            @Override
                            public void onPermissionsDenied(List<String> deniedPermissions) {

                            }

                            @Override
                            public void onRationaleRequired(List<String> rationalePermissions) {
                                ((BaseActivity)getActivity()).showPermissionDialog(getActivity());
                            }
                        }
                );
            } else {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(openCameraIntent, 2);
            }
        }
    }
    @Override
    public void onPayClick(int position) {}
    @Override
    public void onDeleteClick(int position) {}

    /**
     * Public entry point that restarts from page 1 with the loading indicator shown.
     */
    public void reload() {
        pageNo = 1;
        loadOrders(true, AppUtils.encodeToken(userSession.token), 2, pageNo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present; a return without data is
        // ignored.
        if (requestCode == 2 && data != null) {
            Bundle bundle = data.getExtras();
            // The scanned text comes from the qr_scan_result extra of the returned intent.
            String scanResult = bundle.getString("qr_scan_result");
            submitScanResult(scanResult, scannedSubOrderId);
        }
    }

    private void submitScanResult(final String scanResult, int scannedSubOrderId) {
        Observable<ScannerResultBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .scanPackage(AppUtils.encodeToken(userSession.token), scanResult, scannedSubOrderId);
        new RequestExecutor<ScannerResultBean>().requestWithLoading(true, (BaseActivity) getActivity(), observable,
                new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ScannerResultBean result = (ScannerResultBean) o;
                        if (result.getCode() == 0) {
                            // A successful scan reloads page 1 so the sub-order's new state is
                            // shown.
                            reload();
                            UiUtils.showToast(getActivity().getApplicationContext(), "扫码成功");
                        } else {
                            UiUtils.showToast(getActivity().getApplicationContext(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("what", e.getMessage());
                        // A failed request only toasts; the list is not reloaded.
                        UiUtils.showToast(getActivity().getApplicationContext(), "扫描失败");
                    }
                });
    }

}
