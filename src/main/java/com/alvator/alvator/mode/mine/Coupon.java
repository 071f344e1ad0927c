/*
 * Shows the signed-in user's current coupons in a pull-to-refresh list and, when opened from the
 * order screen, returns the coupon the user picks. readIntent fills the flag, school id and cid
 * string before anything reads them; the first load then runs from onAttachedToWindow, after
 * onCreate has built the views. requestCoupons sends status 1 with the school id and cid string,
 * and its callbacks refill the coupons list that the adapter also holds, or switch to the empty or
 * error panel. Adapter clicks come back through onUseClick and onDetailClick, and the detail popup
 * is closed by a tap on the frame overlay or by a key press.
 */
package com.alvator.alvator.mode.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.alvator.alvator.mode.laundry.GoodsInfo;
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

public class Coupon extends BaseActivity implements View.OnClickListener, OnRefreshListener, CouponAdapter.CouponClickListener {
    /**
     * Key under which onUseClick puts the chosen coupon bean into the result intent; the caller
     * reads it back with this same constant.
     */
    public static final String EXTRA_COUPON_BEAN = "coupon_bean";//返回bundle
    public static final String EXTRA_FROM_TAKE_ORDER = "is_from_take_order";
    public static final String EXTRA_SCHOOL_ID = "school_id";
    public static final String EXTRA_CID_STRING = "cid_string";
    /**
     * Request code used by startForResult, so the calling activity must match it in
     * onActivityResult to pick up the returned coupon.
     */
    public static final int REQUEST_CODE = 3;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * This same list instance is given to the adapter in initViews, so requestCoupons changes it
     * in place (clear, then addAll) rather than replacing it; a new list would leave the adapter
     * showing the old one.
     */
    private List<CouponBean.DataBean> coupons = new ArrayList<>();
    private CouponAdapter adapter;

    private ImageView noDataImage;//无数据时显示的图片
    private TextView noDataText;
    /**
     * completeLayout is the empty or error panel with the retry button. tempLayout is hidden only
     * when the server returns no data at all, and is shown in every other case.
     */
    private LinearLayout completeLayout,tempLayout;
    private TextView completeRefresh;

    private PopupWindow popupWindow;//详细信息的pop
    private View popupView;
    private FrameLayout frameLayout;
    private TextView popupSchool, popupType;

    /**
     * The defaults here are replaced in readIntent. getStringExtra returns null for a missing
     * extra, so after start(), which sets only the flag, schoolId and cidString are null when they
     * reach queryCoupons.
     */
    private String cidString = "";              //传过来的cid
    private boolean fromTakeOrder = false;      //标识是否是从下单界面进来的
    private String schoolId = "";               //传过来的school_id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Must run before any request, because requestCoupons reads schoolId and cidString and
        // onUseClick reads fromTakeOrder.
        readIntent();
        initViews();
        initPopup();
    }

    private void initPopup() {
        //pop
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.pop_scale_anim);
        // Inflated with no parent so it can become the popup's content view later; the two text
        // views are found now so onDetailClick only has to set their text.
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_coupon_detail_view, null, false);

        popupSchool = (TextView) popupView.findViewById(R.id.coupon_pop_school);
        popupType = (TextView) popupView.findViewById(R.id.coupon_pop_type);
    }

    private void readIntent() {
        fromTakeOrder = getIntent().getBooleanExtra(EXTRA_FROM_TAKE_ORDER, false);
        schoolId=getIntent().getStringExtra(EXTRA_SCHOOL_ID);
        cidString=getIntent().getStringExtra(EXTRA_CID_STRING);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first load shows the loading indicator (show = true). Pull-to-refresh instead passes
        // false, because the swipe layout already shows its own spinner.
        requestCoupons(true);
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
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.coupon_swipetoload);
        // Only pull-to-refresh is enabled; the whole list comes back in one response, so there is
        // no paging.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        frameLayout = (FrameLayout) findViewById(R.id.coupon_frame);
        // frameLayout is an overlay made visible behind the detail popup; tapping it reaches the
        // coupon_frame case in onClick, which closes the popup.
        frameLayout.setOnClickListener(this);
        //控制头部显示
        ImageView backButton;
        TextView titleText, savebutton;
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        savebutton = (TextView) findViewById(R.id.title_save);
        savebutton.setVisibility(View.VISIBLE);
        savebutton.setText("历史优惠券");
        savebutton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("我的优惠券");
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponAdapter(coupons, this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                startActivity(new Intent(this, CouponHistory.class));
                break;
            case R.id.coupon_frame:
                // A tap on the overlay does nothing unless the popup is actually showing; closing
                // the popup also hides the overlay so the list can be touched again.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    frameLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.complete_refresh:
                // Retry from the error or empty panel does a full load with the loading indicator,
                // just like the first load.
                requestCoupons(true);
                break;

            default:
                break;
        }
    }

    private void requestCoupons(boolean show){
        // The session is read again on every request, so the token sent is the current one.
        // userInfo is declared outside this class.
        userInfo=UserSession.getInstance(getApplicationContext());
        ApiService apiService=RetrofitClient.getInstance().create(ApiService.class);
        Log.e("ooo", "requestUserCoupon: "+cidString );
        // Status 1 selects current coupons; CouponHistory sends 2 with empty school and cid values
        // for past coupons.
        Observable<CouponBean> call=apiService.queryCoupons(AppUtils.encodeToken(userInfo.token),1,schoolId,cidString);
        RequestExecutor<CouponBean> executor=new RequestExecutor<>();
        executor.requestWithLoading(show, this, call, new RequestExecutor.ResultListener() {
            @Override
            public void onError(Throwable e) {
                // finishRefresh runs first in both callbacks, so the pull-to-refresh spinner
                // always stops, whatever the result.
                finishRefresh();
                UiUtils.showToastResource(getApplicationContext(),R.string.request_error);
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
                // A code of 0 means success. Any non-null data, even an empty list, shows the
                // list; only null data shows the "no coupons" panel, and that panel also hides
                // tempLayout.
                if(bean.getCode()==0){
                    if(bean.getData()!=null){
                        swipeLayout.setVisibility(View.VISIBLE);
                        completeLayout.setVisibility(View.GONE);
                        tempLayout.setVisibility(View.VISIBLE);
                        // Clearing before addAll keeps a refresh from adding entries twice, and
                        // notifyDataSetChanged makes the adapter redraw from the changed shared
                        // list.
                        coupons.clear();
                        coupons.addAll(bean.getData());
                        adapter.notifyDataSetChanged();
                    }else{
                        completeLayout.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                        noDataImage.setImageResource(R.drawable.ticket_icon);
                        noDataText.setText("您还没有优惠券哦~");
                        tempLayout.setVisibility(View.GONE);
                    }
                }else{
                    // A non-zero code shows the same network-error panel as onError, but without
                    // the toast.
                    completeLayout.setVisibility(View.VISIBLE);
                    tempLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.GONE);
                    VIPApplication.showNetworkError(noDataImage, noDataText);
                }


            }
        });
    }
    /*
    * 启动优惠券页面*/
    public static void start(Context context,boolean fromTakeOrder){
        Intent intent=new Intent(context,Coupon.class);
        intent.putExtra(EXTRA_FROM_TAKE_ORDER,fromTakeOrder);
        context.startActivity(intent);
    }
    /**
     * The context is cast to Activity for startActivityForResult, so passing an application or
     * service context throws ClassCastException.
     */
    public static void startForResult(Context context,boolean fromTakeOrder,String schoolId,String cid){
        Intent intent=new Intent(context,Coupon.class);
        intent.putExtra(EXTRA_FROM_TAKE_ORDER,fromTakeOrder);
        intent.putExtra(EXTRA_SCHOOL_ID,schoolId);
        intent.putExtra(EXTRA_CID_STRING,cid);
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    public void onUseClick(int position) {
        // From the order screen, the tapped coupon goes back as RESULT_OK and this screen
        // finishes. Otherwise the use button opens GoodsInfo instead.
        if(fromTakeOrder){
            Intent intent=new Intent();
            // position indexes the shared coupons list, so it has to match what the adapter is
            // currently showing.
            intent.putExtra(EXTRA_COUPON_BEAN,coupons.get(position));
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else{
            startActivity(new Intent(this,GoodsInfo.class));
        }
    }

    @Override
    public void onDetailClick(final int position) {
        // The overlay is shown before the popup, so the rest of the screen is covered while the
        // details are open. The popup is centred on the window's decor view and its texts are
        // filled from coupons at the same position.
        frameLayout.setVisibility(View.VISIBLE);
        popupWindow.setContentView(popupView);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupSchool.setText("适用范围：" + coupons.get(position).getSchool_ids());
        popupType.setText("适用类目：" + coupons.get(position).getType());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Any key press while the popup is open only closes it and its overlay, and the event
        // counts as handled. With no popup showing, the key goes to the default handling, where
        // back finishes the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            frameLayout.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private int getScreenWidth(Activity context) {
        // Fills the metrics from the window's default display and returns the width in pixels;
        // getScreenHeight below does the same and returns the height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /*
     * 下拉刷新*/
    @Override
    public void onRefresh() {
        // A pull refresh reloads without the loading indicator.
        requestCoupons(false);
    }

    /**
     * Resets both the refreshing and the loading-more state, so the swipe layout is never left
     * spinning after either callback.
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
