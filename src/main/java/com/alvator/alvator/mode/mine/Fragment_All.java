/*
 * Shows the user's orders in a paged pull-to-refresh list and lets them open, delete, scan
 * packages for, or pay for an order. Every list load goes through loadOrders, which fills the
 * orders list given to OrderDetailAdapter, and the adapter's callbacks report back positions that
 * index into that list. Payment runs in steps: onPayClick stores the order id and opens the bottom
 * dialog, the user picks Alipay or WeChat, and the commit button calls checkAndPay, which asks the
 * server for permission and a payment payload. Alipay results come back through PayHandler from a
 * worker thread, and WeChat results arrive as a broadcast handled by onPayResult. Views, the
 * dialog, the handler and the receiver are built once, in the first onCreateView.
 */
package com.alvator.alvator.mode.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.pay.AlipayPayTask;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.OrderDetailAdapter;
import com.alvator.alvator.pay.PayResult;
import com.alvator.alvator.bean.AllowPayBean;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.bean.OrderDetailBean;
import com.alvator.alvator.bean.ScannerResultBean;
import com.alvator.alvator.broadcast.WeChatPayReceiver;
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
import com.alvator.alvator.util.WeakHandler;
import com.alvator.alvator.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class Fragment_All extends BaseFragment implements View.OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, OrderDetailAdapter.OnOrderActionListener, WeChatPayReceiver.PayCallback {
    /**
     * Kept across view recreation so that only the first onCreateView inflates the layout and runs
     * setup, and later calls return the same hierarchy.
     */
    private View rootView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Backing list passed to the adapter. Adapter callback positions are read from it, and it is
     * cleared only when a page-1 response carries data.
     */
    private List<OrderDetailBean.DataBean> orders = new ArrayList<>();
    private OrderDetailAdapter orderAdapter;
    /**
     * Current page number. The refresh paths reset it to 1, and onLoadMore increments it before
     * sending its request.
     */
    private int page = 1;
    private LinearLayout parentLayout, completeLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    /**
     * visibleToUser mirrors the latest setUserVisibleHint value. initialized becomes true only
     * after views and userSession exist, so a visibility hint cannot start a load before then.
     */
    private boolean visibleToUser = false, initialized = false;
    private UserSession userSession;
    /**
     * Holds the sub-order id between launching the scanner and onActivityResult, because the
     * scanner's result intent is only read for the scanned text.
     */
    private int scanSubOrderId;
    private Dialog payDialog;
    private ImageView weixinSelectIcon, aliSelectIcon;
    /**
     * True means Alipay (pay type 2) and false means WeChat (pay type 1). It is not reset when the
     * dialog reopens, so the last choice carries over to the next order.
     */
    private boolean aliPaySelected = true;
    /**
     * Set by onPayClick and read when the dialog's commit button is pressed.
     */
    private int payOrderId;

    /**
     * Parsed from the order price and used only to build the pay button label.
     */
    private double payAmount = 0;
    private Button payButton;
    /**
     * Receives the Alipay result message posted from the payment worker thread.
     */
    private PayHandler handler;
    /**
     * Taken from the host activity. It is registered only just before a WeChat payment and
     * unregistered in onPayResult.
     */
    private WeChatPayReceiver payReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused root is detached from its old container
        // before Android attaches it again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // initViews and userSession must be set before refreshOrders, because the request
            // reads the token and its callbacks touch the views. initialized is set so that later
            // visibility hints can also reload.
            rootView = inflater.inflate(R.layout.fragment_all, container, false);
            initViews(rootView);
            userSession = UserSession.getInstance(getActivity());
            initialized = true;
            refreshOrders();

            initPayDialog();
            handler = new PayHandler(this);
            // Casts the host to BaseActivity here, while loadOrders casts it to OrderActivity. The
            // host must satisfy both casts or a ClassCastException is thrown.
            payReceiver = ((BaseActivity) getActivity()).getWeChatPayReceiver();
            payReceiver.setCallback(this);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only while this fragment is marked visible, so a hidden fragment does
        // not send requests.
        if (visibleToUser) {
            refreshOrders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orderAdapter != null) {
            orderAdapter.stopRefreshTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. In that case initialized is false and no load
        // starts, and onCreateView's own refreshOrders performs the first load.
        if (isVisibleToUser) {
            visibleToUser = true;
            if (initialized) {
                refreshOrders();
            }
        } else {
            visibleToUser = false;
        }
    }

    private void initViews(View view) {
        parentLayout = (LinearLayout) view.findViewById(R.id.all_parent);
        noDataImage = (ImageView) view.findViewById(R.id.nodata_img);
        noDataText = (TextView) view.findViewById(R.id.nodata_tv);
        completeLayout = (LinearLayout) view.findViewById(R.id.complete_linear);
        TextView refresh = (TextView) view.findViewById(R.id.complete_refresh);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.all_swipeToLoad);
        // This fragment handles both gestures: refresh reloads page 1 and load-more requests the
        // next page.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        RecyclerView swipeTarget = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment registers as the adapter's listener for item, sub-order, delete and pay
        // actions, all of which receive positions into orders.
        orderAdapter = new OrderDetailAdapter(orders, getActivity());
        orderAdapter.setActionListener(this);
        swipeTarget.setAdapter(orderAdapter);
        // The refresh text in the empty or error state reloads page 1 with a loading dialog.
        refresh.setOnClickListener(this);
    }

    /**
     * Built once and reused for every order. onPayClick only updates the stored order id and the
     * button label.
     */
    private void initPayDialog() {
        payDialog = new Dialog(getActivity(), R.style.time_dialog);
        payDialog.setCancelable(true);
        payDialog.setContentView(R.layout.pop_order_buytime);
        Window window = payDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.pop_translate_anim);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the full screen width so the bottom-anchored sheet spans the display.
        params.width = dm.widthPixels;
        window.setAttributes(params);
        ImageView close = (ImageView) payDialog.findViewById(R.id.buy_close);
        weixinSelectIcon = (ImageView) payDialog.findViewById(R.id.buy_weixin_select);
        aliSelectIcon = (ImageView) payDialog.findViewById(R.id.buy_ali_select);
        RelativeLayout ali = (RelativeLayout) payDialog.findViewById(R.id.buy_ali);
        RelativeLayout weixin = (RelativeLayout) payDialog.findViewById(R.id.buy_weixin);
        payButton = (Button) payDialog.findViewById(R.id.buy_commit);
        // All four dialog controls are handled by onClick through their view ids.
        weixin.setOnClickListener(this);
        ali.setOnClickListener(this);
        close.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Always requests order status 4. The callbacks read the page argument, not the page field at
     * response time, so the page asked for decides between replacing and appending.
     */
    private void loadOrders(boolean loading, String token, int status, int page) {
        Logger.info("fragment_order", "fragment_all请求数据");
        Observable<OrderDetailBean> call = RetrofitClient.getInstance().create(ApiService.class).queryOrders(token, status, page);
        new RequestExecutor<OrderDetailBean>().requestWithLoading(loading, (OrderActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                OrderDetailBean bean = (OrderDetailBean) data;
                // Swipe indicators are stopped before the response code is checked, so they end on
                // every outcome.
                stopLoading();
                if (bean.getCode() == 0) {
                    // An empty page 1 switches to the empty state and hides the list. An empty
                    // later page only shows a toast, so requesting page 3 and getting nothing
                    // keeps the items from pages 1 and 2.
                    if (bean.getData() == null || bean.getData().size() == 0) {
                        if (page == 1) {
                            parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                            completeLayout.setVisibility(View.VISIBLE);
                            noDataImage.setImageResource(R.drawable.order_icon);
                            noDataText.setText(getResources().getText(R.string.no_order));
                            swipeLayout.setVisibility(View.GONE);
                        } else {
                            UiUtils.showToast(getActivity().getApplicationContext(), "没有更多数据了");
                        }
                    } else {
                        parentLayout.setBackgroundColor(getResources().getColor(R.color.bg));
                        completeLayout.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        // Page 1 replaces the contents and later pages append. Ten items on page 1
                        // followed by ten on page 2 give 20 entries.
                        if (page == 1) {
                            orders.clear();
                        }
                        orders.addAll(bean.getData());
                        orderAdapter.clearPendingHolders();
                    }
                } else {
                    // When the code is not 0, the list and views stay as they were and the server
                    // message is shown.
                    UiUtils.showToast(getActivity().getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.info("what", e.getMessage());
                stopLoading();
                parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                completeLayout.setVisibility(View.VISIBLE);
                VIPApplication.showNetworkError(noDataImage, noDataText);
                swipeLayout.setVisibility(View.GONE);

            }
        });
    }

    // pull to refresh: reload the first page
    @Override
    public void onRefresh() {
        page = 1;
        loadOrders(false, AppUtils.encodeToken(userSession.token), 4, page);
    }

    // load more: fetch the next page
    @Override
    public void onLoadMore() {
        page++;
        loadOrders(false, AppUtils.encodeToken(userSession.token), 4, page);
    }

    /**
     * Clears whichever swipe indicator is active. Both request callbacks call it, so the layout is
     * never left spinning.
     */
    private void stopLoading() {
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unlike the swipe paths, this refresh passes true so the request shows a loading
            // dialog, since the list is hidden in this state.
            case R.id.complete_refresh:
                page = 1;
                loadOrders(true, AppUtils.encodeToken(userSession.token), 4, page);
                break;
            // The two selection branches only swap icons and the flag, and checkAndPay reads the
            // flag later.
            case R.id.buy_weixin:
                aliPaySelected = false;
                aliSelectIcon.setImageResource(R.drawable.icon_circle);
                weixinSelectIcon.setImageResource(R.drawable.icon_duigou);
                break;
            case R.id.buy_ali:
                aliSelectIcon.setImageResource(R.drawable.icon_duigou);
                weixinSelectIcon.setImageResource(R.drawable.icon_circle);
                aliPaySelected = true;
                break;
            case R.id.buy_close:
                dismissPayDialog();
                break;
            case R.id.buy_commit:
                // Pays the order whose id onPayClick saved when it opened the dialog.
                checkAndPay(payOrderId);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(int position) {
        // Status 20 or 10 opens the unconfirmed-order screen, and any other status opens the
        // confirmed-order screen, both keyed by order id.
        if (orders.get(position).getStatus() == 20 || orders.get(position).getStatus() == 10) {
            OrderStatusUnConfirm.start(getActivity(), orders.get(position).getOrder_id());
        } else {
            OrderStatusConfirm.start(getActivity(), orders.get(position).getOrder_id());
        }
    }

    @Override
    public void onSubOrderClick(int orderPosition, int goodsPosition) {
        // A sub-order whose scan value is 0 only gets a toast. Any other value stores its id and
        // launches the scanner.
        if (orders.get(orderPosition).getOrder_suborder().get(goodsPosition).getScan() == 0) {
            UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.scanner_field);
        } else {
            scanSubOrderId = orders.get(orderPosition).getOrder_suborder().get(goodsPosition).getId();
            // Camera permission is checked at runtime from API 23 (Marshmallow) onward. Below
            // that, install-time permissions apply, so the scanner opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((BaseActivity) getActivity()).checkPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onAllGranted() {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        // Request code 2 is the value onActivityResult checks before reading the
                        // scan result.
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void onRationaleRequired(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onPermissionsDenied(List<String> deniedPermissions) {
                        ((BaseActivity) getActivity()).showPermissionDialog(getActivity());
                    }
                });
            } else {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void onDeleteClick(int position) {
        showDeleteDialog(position);
    }

    private void showDeleteDialog(final int position) {
        // A new dialog is created per request and made non-cancelable, so it closes only through
        // its cancel or confirm button.
        final Dialog dialog = new Dialog(getActivity(), R.style.time_dialog);// 创建自定义样式dialog
        dialog.setContentView(R.layout.dialog_address_delete);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.pop_scale_anim);
        TextView title = (TextView) dialog.findViewById(R.id.delete_address_title);
        title.setText("这个订单真的不要了吗？");
        TextView cancelView = (TextView) dialog.findViewById(R.id.delete_address_cancel);
        TextView confirmView = (TextView) dialog.findViewById(R.id.delete_address_yes);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion runs only after confirm, and the dialog is dismissed first.
                deleteOrder(position);
            }
        });
        dialog.show();
    }

    private void deleteOrder(int position) {
        // The server deletes by order id, read from orders at the moment of confirmation.
        Observable<BaseBean> call = RetrofitClient.getInstance().create(ApiService.class).deleteOrder(AppUtils.encodeToken(userSession.token), orders.get(position).getOrder_id());
        new RequestExecutor<BaseBean>().requestWithLoading(true, (BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                BaseBean bean = (BaseBean) data;
                if (bean.getCode() == 0) {
                    UiUtils.showToast(getActivity().getApplicationContext(), "删除成功");
                    // After a successful delete, the whole list reloads from page 1 instead of
                    // removing the entry locally.
                    refreshOrders();
                } else {
                    UiUtils.showToast(getActivity().getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.request_error);
                Logger.info("what", e.getMessage());
            }
        });
    }

    @Override
    public void onPayClick(int position) {
        // A negative pay_time shows a timeout toast and opens no dialog. Zero or above opens the
        // payment dialog.
        if (orders.get(position).getPay_time() < 0) {
            UiUtils.showToast(getActivity().getApplicationContext(), "支付时间已超时");
        } else {
            payOrderId = orders.get(position).getOrder_id();
            payDialog.show();
            // Parsed after the dialog is shown. A price of "12.5" makes the button read 去支付 12.5
            // 元, and a non-numeric price throws NumberFormatException.
            payAmount = Double.parseDouble(orders.get(position).getPrice());
            payButton.setText("去支付 " + payAmount + " 元");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with a non-null intent is handled. The result code is not checked,
        // so any returned intent is processed.
        if (requestCode == 2 && data != null) {
            Bundle bd = data.getExtras();
            String resultStr = bd.getString("qr_scan_result");
            // Pairs the scanned text with the sub-order id saved in onSubOrderClick.
            uploadScanResult(resultStr, scanSubOrderId);
        }
    }

    private void uploadScanResult(String result, int orderId) {
        Observable<ScannerResultBean> call = RetrofitClient.getInstance().create(ApiService.class).scanPackage(AppUtils.encodeToken(userSession.token), result, orderId);
        new RequestExecutor<ScannerResultBean>().requestWithLoading(true, (BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                ScannerResultBean bean = (ScannerResultBean) data;
                if (bean.getCode() == 0) {
                    // A successful scan reloads page 1 so the sub-order's new state shows up.
                    refreshOrders();
                    UiUtils.showToast(getActivity().getApplicationContext(), "扫码成功");
                } else {
                    UiUtils.showToast(getActivity().getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.info("what", e.getMessage());
                UiUtils.showToast(getActivity().getApplicationContext(), "扫描失败");
            }
        });
    }

    /**
     * Resets to page 1 and reloads with a loading dialog. The delete, scan and payment success
     * paths call it, as does the visibility logic.
     */
    public void refreshOrders() {
        page = 1;
        loadOrders(true, AppUtils.encodeToken(userSession.token), 4, page);
    }

    /**
     * The null check covers calls made before onCreateView has built the dialog.
     */
    public void dismissPayDialog() {
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
        }
    }

    private void checkAndPay(final int orderId) {
        // Alipay becomes type 2 with no further check. WeChat becomes type 1 only if the WeChat
        // app is installed; otherwise a toast is shown and no request is sent.
        int payType = 0;
        if (aliPaySelected) {
            payType = 2;
        } else {
            if (!UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                UiUtils.showToast(getActivity().getApplicationContext(), "您暂未安装微信程序");
                return;
            } else {
                payType = 1;
            }
        }
        Observable<AllowPayBean> call = RetrofitClient.getInstance().create(ApiService.class).checkAllowPay(AppUtils.encodeToken(userSession.token), orderId, payType);
        new RequestExecutor<AllowPayBean>().requestWithLoading(true, (BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                AllowPayBean bean = (AllowPayBean) data;
                if (bean.getCode() == 0) {
                    // The server must both return code 0 and set allow_pay. If allow_pay is false,
                    // only a toast is shown.
                    if (bean.getData().isAllow_pay()) {
                        if (aliPaySelected) {
                            startAliPay(bean.getData().getPay_result());
                        } else {
                            // Registers the receiver, with the app's broadcast permission, just
                            // before sending the WeChat request so its result broadcast reaches
                            // onPayResult.
                            getActivity().registerReceiver(payReceiver, ((BaseActivity) getActivity()).createWeChatPayFilter(), VIPApplication.BROADCAST_PERMISSION, null);
                            startWeChatPay(bean.getData().getPay_result());
                        }
                    } else {
                        UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.order_not_allow_pay);
                    }
                } else {
                    UiUtils.showToast(getActivity().getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getActivity().getApplicationContext(), R.string.request_error);
                Logger.info("what", e.getMessage());
            }
        });
    }

    /**
     * Reads each PayReq field from the server's JSON payload. If any key is missing, a
     * JSONException stops the method before sendReq, and the user sees no message.
     */
    private void startWeChatPay(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), jsonObject.getString("appid"), false);
            msgApi.registerApp(jsonObject.getString("appid"));
            PayReq request = new PayReq();
            request.appId = jsonObject.getString("appid");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepay_id");
            request.packageValue = jsonObject.getString("package");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");
            // Hands the request to the WeChat app. The outcome arrives later as a broadcast, not
            // as a return value.
            msgApi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payV2 returns its result map directly, so the call runs on a new thread. The map is posted
     * to handler with what 0, the only value PayHandler handles.
     */
    private void startAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                AlipayPayTask alipay = new AlipayPayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onPayResult(Context context, Intent data) {
        String status = data.getStringExtra("wechat_pay_status");
        if (status.equals("wechat_pay_success")) {
            dismissPayDialog();
            UiUtils.showToast(getActivity().getApplicationContext(), "支付成功");
            refreshOrders();
        } else if (status.equals("wechat_pay_fail") || status.equals("wechat_pay_cancel")) {
            dismissPayDialog();
            UiUtils.showToast(getActivity().getApplicationContext(), "支付失败");
        }
        getActivity().unregisterReceiver(payReceiver);
    }

    /**
     * Looks up the target before acting and does nothing once the target is gone.
     */
    private class PayHandler extends WeakHandler {

        public PayHandler(Object target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment_All fragment = (Fragment_All) handler.getTarget();
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // The code treats status "9000" as success: it closes the dialog, reloads
                        // the orders and reports the result to the server. Any other status only
                        // closes the dialog and shows a failure toast, with no report.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            dismissPayDialog();
                            UiUtils.showToast(getActivity().getApplicationContext(), "支付成功");
                            refreshOrders();
                            reportAliPayResult(resultStatus, resultInfo);
                        } else {
                            dismissPayDialog();
                            UiUtils.showToast(getActivity().getApplicationContext(), "支付失败");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends the Alipay status and result string together with the constant 1, without a loading
     * dialog. Both callbacks are empty, so the report's outcome changes nothing here.
     */
    private void reportAliPayResult(String code, String result) {
        Observable<BaseBean> call = RetrofitClient.getInstance().create(ApiService.class).reportAlipayResult(AppUtils.encodeToken(userSession.token), result, code, 1);
        new RequestExecutor<BaseBean>().requestSilently((BaseActivity) getActivity(), call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
