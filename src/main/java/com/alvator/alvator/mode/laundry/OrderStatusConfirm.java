/*
 * Shows the detail page for one laundry order: it reads an order id from the launching Intent,
 * fetches the order from the server, and fills the views from the response. start() packs the id
 * into the Intent, onCreate() reads it and binds every view and adapter, and onAttachedToWindow()
 * sends the request. Its success callback rewrites the shared lists that back four RecyclerViews
 * and calls showStatus() to light a five-step progress strip. Clicks on remnant, attention and
 * unfit images open PhotoDetail with the URL list of the list or item that was tapped.
 */
package com.alvator.alvator.mode.laundry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.OrderAttentionAdapter;
import com.alvator.alvator.adapter.OrderGoodsAdapter;
import com.alvator.alvator.adapter.OrderLeaveAdapter;
import com.alvator.alvator.adapter.OrderUnFitAdapter;
import com.alvator.alvator.bean.OrderAttention;
import com.alvator.alvator.bean.OrderGoodsBean;
import com.alvator.alvator.bean.OrderImgBean;
import com.alvator.alvator.bean.OrderStatusUnConfirmBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.photopicker.PhotoDetail;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.views.RecyclerViewNoTouch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * The activity is its own listener for the back button and for the leave, attention and unfit
 * adapters, so each image tap lands in one of the callback methods at the bottom.
 */
public class OrderStatusConfirm extends BaseActivity implements View.OnClickListener, OrderAttentionAdapter.AttentionListener, OrderLeaveAdapter.OnLeaveClickListener, OrderUnFitAdapter.OnImageClickListener {

    /**
     * Intent extra key. start() writes it and readOrderId() reads it back, so both must use
     * this same constant.
     */
    private static final String EXTRA_ORDER_ID = "order_status";
    /**
     * Amount and order text fields, filled only in the success callback of loadOrderDetail();
     * until then they show whatever the layout defines.
     */
    private TextView cancelTimeView, pickTimeView, orderSnView, moneyView;
    private TextView couponView, leftMoneyView, allMoneyView;
    private RecyclerViewNoTouch goodsRecycler, problemRecycler;
    private RecyclerView goodsPhotoRecycler, leaveRecycler;
    private LinearLayout clothStatusLayout;
    private RelativeLayout cancelLayout;
    private TextView attentionView, statusView, leaveInfoView, problemView;
    private View attentionLineView, leaveLineView, greyView;
    private OrderAttentionAdapter attentionImageAdapter;
    private OrderUnFitAdapter unfitAdapter;

    /**
     * Five step nodes (icon and label) and the four arrow images between them form the progress
     * strip that showStatus() lights from left to right.
     */
    private TextView statusOneText, statusTwoText, statusThreeText, statusFourText, statusFiveText, timeView, nameView, phoneView, addressView;
    private ImageView statusOneImg, statusTwoImg, statusThreeImg, statusFourImg, statusFiveImg, backButton;
    private ImageView statusRightOne, statusRightTwo, statusRightThree, statusRightFour;
    private TextView titleView;
    private OrderLeaveAdapter remnantImageAdapter;

    /**
     * Backs the horizontal remnant-image list; onLeaveClick() passes this same list to
     * PhotoDetail, so the tapped position indexes into it directly.
     */
    private ArrayList<String> remnantImages = new ArrayList<>();


    /**
     * Replaced in readOrderId() before any request is sent, so the 0 here is never used as the
     * query value.
     */
    private int orderId = 0;
    private TextView serviceFeeView, protectFeeView;
    /**
     * These lists are passed to their adapters in initViews(); loadOrderDetail() changes them in
     * place and then calls notifyDataSetChanged() rather than assigning new lists.
     */
    private List<OrderGoodsBean> goodsList = new ArrayList<>();
    private List<OrderAttention> attentionList = new ArrayList<>();
    private List<OrderStatusUnConfirmBean.DataBean.OrderUnFit> unfitList = new ArrayList<>();
    private RelativeLayout protectLayout;
    private OrderGoodsAdapter goodsAdapter;

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        // Must run before loadOrderDetail(), because orderId is sent as the query parameter.
        readOrderId();
        // Must finish before any request result arrives, because the callbacks in
        // loadOrderDetail() write to the fields bound here.
        initViews();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The request is started here, after onCreate(), not in onCreate() itself; if the window
        // is attached again it runs again, and the clear() calls in the callback stop attention
        // and goods rows from piling up.
        loadOrderDetail();
    }

    private void readOrderId() {
        Intent intent = getIntent();
        // With no extra present, orderId becomes 40, not the field's initial 0.
        orderId = intent.getIntExtra(EXTRA_ORDER_ID, 40);
    }

    /**
     * Binds every view and wires each RecyclerView to its own layout manager and adapter; the
     * adapters receive the field lists, which is why later updates only need to mutate those
     * lists.
     */
    private void initViews() {
        greyView = findViewById(R.id.confirm_grey);
        protectLayout = (RelativeLayout) findViewById(R.id.confirm_protect);
        protectFeeView = (TextView) findViewById(R.id.confirm_protect_fee);
        serviceFeeView = (TextView) findViewById(R.id.confirm_service_fee);
        problemRecycler = (RecyclerViewNoTouch) findViewById(R.id.confirm_problem_recycler);
        problemRecycler.setLayoutManager(new LinearLayoutManager(this));
        problemView = (TextView) findViewById(R.id.confirm_problem_tv);
        unfitAdapter = new OrderUnFitAdapter(unfitList, this);
        unfitAdapter.setListener(this);
        problemRecycler.setAdapter(unfitAdapter);
        goodsPhotoRecycler = (RecyclerView) findViewById(R.id.confirm_goods_photo);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Smooth scrollbar is turned off only for the attention photo list.
        manager.setSmoothScrollbarEnabled(false);
        goodsPhotoRecycler.setLayoutManager(manager);
        attentionImageAdapter = new OrderAttentionAdapter(attentionList, this, 0);
        attentionImageAdapter.setListener(this);
        goodsPhotoRecycler.setAdapter(attentionImageAdapter);
        goodsRecycler = (RecyclerViewNoTouch) findViewById(R.id.confirm_goods_recycler);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsAdapter = new OrderGoodsAdapter(goodsList, this);
        goodsRecycler.setAdapter(goodsAdapter);
        pickTimeView = (TextView) findViewById(R.id.confirm_pick_time);
        leaveInfoView = (TextView) findViewById(R.id.confirm_leave_info);
        leaveLineView = findViewById(R.id.confirm_leave_line);
        leaveRecycler = (RecyclerView) findViewById(R.id.confirm_leave_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The remnant images scroll sideways; every other list here uses the default vertical
        // layout.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        leaveRecycler.setLayoutManager(layoutManager);
        remnantImageAdapter = new OrderLeaveAdapter(remnantImages, this);
        remnantImageAdapter.setListener(this);
        leaveRecycler.setAdapter(remnantImageAdapter);
        attentionView = (TextView) findViewById(R.id.confirm_attention);
        attentionLineView = findViewById(R.id.confirm_attention_line);
        cancelLayout = (RelativeLayout) findViewById(R.id.confirm_cancel_linear);
        cancelTimeView = (TextView) findViewById(R.id.confirm_cancel_time);
        clothStatusLayout = (LinearLayout) findViewById(R.id.confirm_cloth_status);
        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("订单详情");
        statusOneImg = (ImageView) findViewById(R.id.status_one_img);
        statusOneText = (TextView) findViewById(R.id.status_one_tv);
        statusRightOne = (ImageView) findViewById(R.id.status_right_one);
        statusTwoImg = (ImageView) findViewById(R.id.status_two_img);
        statusTwoText = (TextView) findViewById(R.id.status_two_tv);
        statusRightTwo = (ImageView) findViewById(R.id.status_right_two);
        statusThreeImg = (ImageView) findViewById(R.id.status_three_img);
        statusThreeText = (TextView) findViewById(R.id.status_three_tv);
        statusRightThree = (ImageView) findViewById(R.id.status_right_three);
        statusFourImg = (ImageView) findViewById(R.id.status_four_img);
        statusFourText = (TextView) findViewById(R.id.status_four_tv);
        statusRightFour = (ImageView) findViewById(R.id.status_right_four);
        statusFiveImg = (ImageView) findViewById(R.id.status_five_img);
        statusFiveText = (TextView) findViewById(R.id.status_five_tv);

        nameView = (TextView) findViewById(R.id.confirm_name);
        phoneView = (TextView) findViewById(R.id.confirm_phone);
        addressView = (TextView) findViewById(R.id.confirm_address);

        timeView = (TextView) findViewById(R.id.confirm_time);
        orderSnView = (TextView) findViewById(R.id.confirm_order);
        moneyView = (TextView) findViewById(R.id.confirm_money);
        couponView = (TextView) findViewById(R.id.confirm_coupon);
        leftMoneyView = (TextView) findViewById(R.id.confirm_leftmoney);
        allMoneyView = (TextView) findViewById(R.id.confirm_allmoney);
        statusView = (TextView) findViewById(R.id.confirm_status);
    }

    private void loadOrderDetail() {
        // userInfo is refreshed from the session on each load, so the token sent is the current
        // one.
        userInfo = UserSession.getInstance(getApplicationContext());
        Observable<OrderStatusUnConfirmBean> queryOrderStatus = RetrofitClient.getInstance().create(ApiService.class)
                .queryOrderStatus(AppUtils.encodeToken(userInfo.token), orderId);
        // The true flag and this activity are passed to requestWithLoading() together with the
        // observable; the listener handles the result as an Object and casts it back in
        // onSuccess().
        new RequestExecutor<OrderStatusUnConfirmBean>().requestWithLoading(true, this, queryOrderStatus, new RequestExecutor.ResultListener() {
            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                // A failed request closes the screen after the toast, so the user never sees the
                // empty layout; the log call still runs because finish() does not return early.
                finish();
                Logger.info("what", e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                OrderStatusUnConfirmBean data = (OrderStatusUnConfirmBean) o;
                // Only code 0 fills the page; any other code shows the server's msg as a toast and
                // leaves all views untouched.
                if (data.getCode() == 0) {
                    List<OrderStatusUnConfirmBean.DataBean.OrderUnFit> order_unfit = data.getData().getOrder_unfit();
                    // A null or empty unfit list hides both the recycler and its heading;
                    // otherwise the list is replaced and the adapter refreshed.
                    if (order_unfit == null || order_unfit.size() == 0) {
                        problemRecycler.setVisibility(View.GONE);
                        problemView.setVisibility(View.GONE);
                    } else {
                        unfitList.clear();
                        unfitList.addAll(order_unfit);
                        unfitAdapter.notifyDataSetChanged();
                    }
                    // The attention list is cleared before the null/empty check, so the adapter is
                    // always notified with the list's current contents.
                    attentionList.clear();
                    if (data.getData().getOrder_attentions() == null || data.getData().getOrder_attentions().size() == 0) {
                        attentionView.setVisibility(View.GONE);
                        attentionLineView.setVisibility(View.GONE);
                    } else {
                        attentionList.addAll(data.getData().getOrder_attentions());
                    }
                    attentionImageAdapter.notifyDataSetChanged();
                    goodsList.clear();
                    // A null goods list leaves goodsList empty after the clear, and the adapter is
                    // still notified.
                    if (data.getData().getGoods() != null) {
                        goodsList.addAll(data.getData().getGoods());
                    }
                    goodsAdapter.notifyDataSetChanged();
                    pickTimeView.setText(data.getData().getOrder_info().getPickup_section());
                    List<OrderStatusUnConfirmBean.DataBean.UserAddressBean> user_address = data.getData().getUser_address();
                    // Only the first address entry is shown; with no entries the name, phone and
                    // address views keep their layout text.
                    if (user_address != null && user_address.size() != 0) {
                        nameView.setText(user_address.get(0).getLinkman());
                        phoneView.setText(user_address.get(0).getMobile());
                        // Concatenates detail then address; %1s and %2s are minimum widths, so
                        // they pad only short values, e.g. detail "A" and address "B" give "A B".
                        addressView.setText(String.format(Locale.getDefault(), "%1s%2s", user_address.get(0).getDetail(), user_address.get(0).getAddress()));
                    }
                    OrderStatusUnConfirmBean.DataBean.OrderInfoBean order_info = data.getData().getOrder_info();

                    // The protection row is shown only when is_protect is exactly 1; any other
                    // value hides it.
                    if (order_info.getIs_protect() == 1) {
                        protectLayout.setVisibility(View.VISIBLE);
                    } else {
                        protectLayout.setVisibility(View.GONE);
                    }
                    // Amounts are shown as the server sends them with a currency prefix; coupon
                    // and balance get a leading minus sign, and the total view shows getPrice() as
                    // is, without arithmetic here.
                    serviceFeeView.setText("￥" + order_info.getService_price());
                    protectFeeView.setText("￥" + order_info.getProtect_price());
                    timeView.setText(order_info.getCreate_time());
                    orderSnView.setText(order_info.getOrder_sn());
                    moneyView.setText("￥" + order_info.getAmount());
                    couponView.setText("-￥" + order_info.getCoupon_amount());
                    leftMoneyView.setText("-￥" + order_info.getBalance_amount());
                    allMoneyView.setText("￥" + order_info.getPrice());
                    // Sets the status text and lights the progress strip; the values are read from
                    // order_info.
                    showStatus(data.getData().getOrder_info().getStatus(), statusView, order_info);
                    // Null and empty remnant lists are handled the same way: the divider, label
                    // and recycler are all hidden; only a non-empty list shows them and refills
                    // remnantImages.
                    if (data.getData().getRemnant_imgs() == null) {
                        leaveLineView.setVisibility(View.GONE);
                        leaveInfoView.setVisibility(View.GONE);
                        leaveRecycler.setVisibility(View.GONE);
                    } else {
                        if (data.getData().getRemnant_imgs().size() != 0) {
                            leaveInfoView.setVisibility(View.VISIBLE);
                            leaveLineView.setVisibility(View.VISIBLE);
                            leaveRecycler.setVisibility(View.VISIBLE);
                            remnantImages.clear();
                            remnantImages.addAll(data.getData().getRemnant_imgs());
                            remnantImageAdapter.notifyDataSetChanged();
                        } else {
                            leaveLineView.setVisibility(View.GONE);
                            leaveInfoView.setVisibility(View.GONE);
                            leaveRecycler.setVisibility(View.GONE);
                        }
                    }

                } else {
                    UiUtils.showToast(getApplicationContext(), data.getMsg());
                }
            }
        });
    }

    // 按订单状态设置状态文字，并点亮对应的进度节点
    private void showStatus(int status, TextView textView, OrderStatusUnConfirmBean.DataBean.OrderInfoBean order) {
        // Status 0 hides the grey view and the progress strip and shows the cancel row with its
        // cancel time instead.
        if (status == 0) {
            greyView.setVisibility(View.GONE);
            clothStatusLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            cancelTimeView.setText(order.getCancel_time());
            textView.setText(R.string.status_cancel);
        } else if (status == 10) {
            // Statuses 10 and 20 only change the status text and leave the strip in its layout
            // state.
            textView.setText(R.string.status_wait);
        } else if (status == 20) {
            textView.setText(R.string.status_check);
        } else if (status == 21) {
            // From 21 upward each branch repeats the previous branch's steps and lights one more
            // node, so e.g. 32 turns blue nodes one to four and all four arrows.
            textView.setText(R.string.status_take);
            statusOneImg.setImageResource(R.drawable.order);
            statusOneText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusRightOne.setImageResource(R.drawable.xiyi_jiantou);
            statusTwoImg.setImageResource(R.drawable.lzxz);
            statusTwoText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusTwoText.setText(R.string.zhandianyishou);
        } else if (status == 30 || status == 31) {
            // 30 and 31 share one branch and the same display.
            textView.setText(R.string.status_in);
            statusOneImg.setImageResource(R.drawable.order);
            statusOneText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusRightOne.setImageResource(R.drawable.xiyi_jiantou);
            statusTwoImg.setImageResource(R.drawable.lzxz);
            statusTwoText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusTwoText.setText(R.string.zhandianyishou);
            statusRightTwo.setImageResource(R.drawable.xiyi_jiantou);
            statusThreeImg.setImageResource(R.drawable.storage);
            statusThreeText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusThreeText.setText(R.string.yiruku);
            statusRightThree.setImageResource(R.drawable.xiyi_jiantou);
        } else if (status == 32) {
            textView.setText(R.string.status_out);
            statusOneImg.setImageResource(R.drawable.order);
            statusOneText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusRightOne.setImageResource(R.drawable.xiyi_jiantou);
            statusTwoImg.setImageResource(R.drawable.lzxz);
            statusTwoText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusTwoText.setText(R.string.zhandianyishou);
            statusRightTwo.setImageResource(R.drawable.xiyi_jiantou);
            statusThreeImg.setImageResource(R.drawable.storage);
            statusThreeText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusThreeText.setText(R.string.yiruku);
            statusRightThree.setImageResource(R.drawable.xiyi_jiantou);
            statusFourImg.setImageResource(R.drawable.deliver);
            statusFourText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusFourText.setText(R.string.yichuku);
            statusRightFour.setImageResource(R.drawable.xiyi_jiantou);
        } else if (status == 40) {
            // 40 is the only value that lights the fifth node; a status matching none of these
            // branches leaves both the text and the strip unchanged.
            textView.setText(R.string.status_complete);
            statusOneImg.setImageResource(R.drawable.order);
            statusOneText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusRightOne.setImageResource(R.drawable.xiyi_jiantou);
            statusTwoImg.setImageResource(R.drawable.lzxz);
            statusTwoText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusTwoText.setText(R.string.zhandianyishou);
            statusRightTwo.setImageResource(R.drawable.xiyi_jiantou);
            statusThreeImg.setImageResource(R.drawable.storage);
            statusThreeText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusThreeText.setText(R.string.yiruku);
            statusRightThree.setImageResource(R.drawable.xiyi_jiantou);
            statusFourImg.setImageResource(R.drawable.deliver);
            statusFourText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusFourText.setText(R.string.yichuku);
            statusRightFour.setImageResource(R.drawable.xiyi_jiantou);
            statusFiveImg.setImageResource(R.drawable.give);
            statusFiveText.setTextColor(getResources().getColor(R.color.text_color_blue));
            statusFiveText.setText(R.string.yiqianshou);
        }

    }

    /**
     * Entry point for opening this screen. The orderId given here becomes the query parameter
     * for the detail request.
     */
    public static void start(Context context, int orderId) {
        // The id is stored under EXTRA_ORDER_ID, the key readOrderId() reads back.
        Intent intent = new Intent(context, OrderStatusConfirm.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onLeaveClick(int position) {
        // Opens the viewer at the tapped index within the full remnant image list.
        PhotoDetail.start(true, this, remnantImages, position);
    }

    @Override
    public void onAddClick(int position) {

    }

    @Override
    public void onPhotoDeleted(int position, int photoPosition) {

    }

    @Override
    public void onPhotoSelected(int position, int photoPosition) {
        // Builds the URL list from the attention item at position, then opens the viewer at image
        // photoPosition within that list.
        ArrayList<String> attentionImages = new ArrayList<>();
        // Iteration keeps the order of getAttention_img(), so photoPosition points to the same
        // image in attentionImages as in the adapter row.
        for (OrderImgBean img : attentionList.get(position).getAttention_img()){
            attentionImages.add(img.getImg_url());
        }
        PhotoDetail.start(true, this, attentionImages, photoPosition);
    }

    @Override
    public void onImageClick(int position, int pos) {
        // The unfit image list is passed through a raw cast; the cast succeeds only if the object
        // returned by getUnfit_imgs() is an ArrayList at runtime.
        PhotoDetail.start(true, this, (ArrayList) unfitList.get(position).getUnfit_imgs(), pos);
    }
}
