/*
 * Shows the user's past coupons (status 2) in a pull-to-refresh list, with a detail popup for each
 * one. onCreate builds the views and the popup; the first load runs from onAttachedToWindow, and
 * later loads come from the retry button or a pull refresh. requestHistory fills the coupons list
 * shared with the adapter, or switches to the "no history" or error panel. Unlike Coupon it reads
 * no intent extras, has no action button in the title bar, and onUseClick does nothing.
 */
package com.alvator.alvator.mode.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.CouponAdapter;
import com.alvator.alvator.bean.CouponBean;
import com.alvator.alvator.mvpbase.BaseActivity;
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

public class CouponHistory extends BaseActivity implements View.OnClickListener, OnRefreshListener, CouponAdapter.CouponClickListener {
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<CouponBean.DataBean> coupons = new ArrayList<>();
    private CouponAdapter adapter;

    private ImageView noDataImage;//无数据时显示的图片
    private TextView noDataText;
    /**
     * completeLayout is the empty or error panel. tempLayout is hidden only for the "no history"
     * case and shown for error responses.
     */
    private LinearLayout completeLayout,tempLayout;
    private TextView completeRefresh;
    private ImageView backButton;
    private TextView titleText;

    private PopupWindow popupWindow;//详细信息的pop
    private View popupView;
    private FrameLayout frameLayout;
    private TextView popupSchool, popupType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponhistory);
        initViews();
        initPopup();
    }

    private void initPopup() {
        //pop
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.pop_scale_anim);
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_coupon_detail_view, null, false);
        popupSchool = (TextView) popupView.findViewById(R.id.coupon_pop_school);
        popupType = (TextView) popupView.findViewById(R.id.coupon_pop_type);
    }
    private void initViews() {
        //没有优惠券布局的控件初始化
        noDataImage = (ImageView) findViewById(R.id.nodata_img);
        noDataText = (TextView) findViewById(R.id.nodata_tv);
        completeLayout = (LinearLayout) findViewById(R.id.complete_linear);
        completeRefresh = (TextView) findViewById(R.id.complete_refresh);
        completeRefresh.setOnClickListener(this);
        tempLayout= (LinearLayout) findViewById(R.id.temp);

        //以下是有数据的列表控件
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.coupon_history_swipetoload);
        // The whole history comes back in one response, so load more is off and only
        // pull-to-refresh is used.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        frameLayout = (FrameLayout) findViewById(R.id.coupon_history_frame);
        // Overlay shown behind the popup; tapping it hits the coupon_history_frame case in
        // onClick, which closes the popup.
        frameLayout.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setText("历史优惠券");
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponAdapter(coupons, this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first load shows the loading indicator; pull-to-refresh passes false instead.
        requestHistory(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.complete_refresh:
                requestHistory(true);
                break;
            case R.id.coupon_history_frame:
                // Closes the popup only if it is showing, and hides the overlay with it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    frameLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void requestHistory(boolean show){
        // The session is read again for every request, so the current token is sent.
        userInfo=UserSession.getInstance(getApplicationContext());
        ApiService apiService=RetrofitClient.getInstance().create(ApiService.class);
        // Status 2 with empty school and cid values asks for past coupons, unlike the status-1
        // query in Coupon, which is filtered by school and cid.
        Observable<CouponBean> call=apiService.queryCoupons(AppUtils.encodeToken(userInfo.token),2,"","");
        RequestExecutor<CouponBean> executor=new RequestExecutor<>();
        executor.requestWithLoading(show, this, call, new RequestExecutor.ResultListener() {
            @Override
            public void onError(Throwable e) {
                // Stops any refresh spinner, shows the error toast, and replaces the list with the
                // network-error panel.
                finishRefresh();
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                completeLayout.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                tempLayout.setVisibility(View.VISIBLE);
                VIPApplication.showNetworkError(noDataImage, noDataText);
                Logger.info("what",e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                finishRefresh();
                CouponBean bean= (CouponBean) o;
                if(bean.getCode()==0){
                    // Unlike Coupon, both null and empty data lead to the "no history" panel, so
                    // an empty list is never shown. For example, a code of 0 with a data list of
                    // size 0 takes this branch.
                    if(bean.getData()==null || bean.getData().size()==0){
                        completeLayout.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                        noDataImage.setImageResource(R.drawable.ticket_icon);
                        noDataText.setText("您还没有历史优惠券哦~");
                        tempLayout.setVisibility(View.GONE);
                    }else {
                        // This branch leaves tempLayout as it was, so it stays hidden if an
                        // earlier load had hidden it.
                        completeLayout.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        coupons.clear();
                        coupons.addAll(bean.getData());
                        adapter.notifyDataSetChanged();
                    }


                }else{
                    // A non-zero code shows the network-error panel without a toast.
                    completeLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.GONE);
                    tempLayout.setVisibility(View.VISIBLE);
                    VIPApplication.showNetworkError(noDataImage, noDataText);
                }


            }
        });
    }
    @Override
    public void onUseClick(int position) {

    }

    @Override
    public void onDetailClick(int position) {
        frameLayout.setVisibility(View.VISIBLE);
        popupWindow.setContentView(popupView);
        // Anchored to the recycler view rather than the decor view; with Gravity.CENTER and zero
        // offsets the popup is centred in the window.
        popupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        popupSchool.setText("适用范围：" + coupons.get(position).getSchool_ids());
        popupType.setText("适用类目：" + coupons.get(position).getType());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Any key press while the popup is open only closes it and its overlay and is treated as
        // handled; otherwise the key gets the default handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            frameLayout.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /*
     * 下拉刷新*/
    @Override
    public void onRefresh() {
        // A pull refresh reloads without the loading indicator.
        requestHistory(false);
    }

    /**
     * Called at the start of both callbacks so the swipe layout's spinner never stays on.
     */
    private void finishRefresh(){
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
    }


}
