package com.alvator.alvator.mode.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.bean.RechargeBean;
import com.alvator.alvator.bean.RechargePayBean;
import com.alvator.alvator.broadcast.WeChatPayReceiver;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.pay.AlipayPayTask;
import com.alvator.alvator.pay.PayResult;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.util.WeakHandler;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 代币充值
 */

public class Wallet_Dcoin extends BaseActivity implements
        View.OnClickListener, WeChatPayReceiver.PayCallback{

    private ImageView backButton;
    private TextView titleView;
    private WebView webView;
    private Dialog payDialog;
    private ImageView closeButton,weixinSelectIcon,aliSelectIcon;
    private RelativeLayout aliLayout,weixinLayout;
    private Button commitButton;
    /**
     * Amount parsed from the recharge URL's rechargeMoney parameter; the same value is passed to
     * createOrder.
     */
    private int rechargeMoney;
    /**
     * Order id from the last successful createOrder; the commit button reads it, so it stays 0
     * until an order has been created.
     */
    private int orderId;
    /**
     * Receives the Alipay result map from the worker thread started in aliPay.
     */
    private PayHandler payHandler;
    /**
     * Registered in requestPay just before a WeChat request is sent and unregistered in
     * onPayResult once any result broadcast arrives.
     */
    private WeChatPayReceiver payReceiver;
    private LinearLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    /**
     * Session values: uid goes into the page URL, token into every API call.
     */
    private UserSession userInfo;

    /**
     * Chosen payment method, Alipay by default; it decides both the payType sent to the server and
     * which SDK receives the server's answer.
     */
    private boolean aliSelected = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_dcoin);
        userInfo = UserSession.getInstance(this);
        payHandler = new PayHandler(this);
        // The handler and dialog are built before initView loads the page, because a page
        // navigation can call createOrder, whose success writes commitButton and shows payDialog.
        initPayDialog();
        initView();
        // The receiver comes from BaseActivity and reports to this activity through onPayResult;
        // it is not registered here, only when a WeChat payment starts.
        payReceiver = getWeChatPayReceiver();
        payReceiver.setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        //空页面
        errorLayout = (LinearLayout) findViewById(R.id.complete_linear);
        errorImage = (ImageView) findViewById(R.id.nodata_img);
        errorText = (TextView) findViewById(R.id.nodata_tv);
        TextView refresh = (TextView) findViewById(R.id.complete_refresh);
        refresh.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wallet_dcoin_web);
        WebSettings settings = webView.getSettings();
        configureWebSettings(settings);
        webView.setWebViewClient(webViewClient);
        // The base URL is read from the alvator.baseUrl system property with a built-in default;
        // the token parameter carries the encoded uid, not the session token used by the API
        // calls.
        String url = System.getProperty("alvator.baseUrl", "https://api.app.example/") + "index.php?r=m/recharge/recharge&" +
                "token=" + AppUtils.encodeToken(userInfo.uid);
        webView.loadUrl(url);
    }

    private void initPayDialog() {
        // Built once and reused for every order; only the commit button's text changes between
        // orders.
        payDialog = new Dialog(this,R.style.time_dialog);
        payDialog.setContentView(R.layout.pop_order_buytime);
        // Cancelable, so back or an outside tap closes it, as buy_close does.
        payDialog.setCancelable(true);
        Window window = payDialog.getWindow();
        window.setWindowAnimations(R.style.pop_translate_anim);
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Stretches the dialog to the full screen width so that, with bottom gravity, it spans the
        // bottom of the screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;
        window.setAttributes(params);

        closeButton = (ImageView) payDialog.findViewById(R.id.buy_close);
        weixinSelectIcon = (ImageView) payDialog.findViewById(R.id.buy_weixin_select);
        aliSelectIcon = (ImageView) payDialog.findViewById(R.id.buy_ali_select);
        aliLayout = (RelativeLayout) payDialog.findViewById(R.id.buy_ali);
        weixinLayout = (RelativeLayout) payDialog.findViewById(R.id.buy_weixin);
        commitButton = (Button) payDialog.findViewById(R.id.buy_commit);
        // All four dialog controls route to onClick, which switches on the view id.
        aliLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // Handles title, dialog and error-page controls in one switch; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.buy_close:
                dismissDialog(payDialog);
                break;
            case R.id.buy_ali:
                // Ticks Alipay and clears WeChat; only the flag matters at commit time, the icons
                // just mirror it.
                aliSelectIcon.setImageResource(R.drawable.icon_duigou);
                weixinSelectIcon.setImageResource(R.drawable.icon_circle);
                aliSelected = true;
                break;
            case R.id.buy_weixin:
                aliSelected = false;
                aliSelectIcon.setImageResource(R.drawable.icon_circle);
                weixinSelectIcon.setImageResource(R.drawable.icon_duigou);
                break;
            case R.id.buy_commit:
                int payType;
                // Alipay sends payType 2 and WeChat sends 1 to payRecharge.
                if(aliSelected){
                    payType = 2;
                }else{
                    // WeChat needs its client installed; without it a toast appears and the method
                    // returns, leaving the dialog open so Alipay can be chosen instead.
                    if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                        UiUtils.showToast(getApplicationContext(), "您暂未安装微信程序");
                        return;
                    }
                    payType = 1;
                }
                // orderId is whatever the last successful createOrder stored.
                requestPay(orderId,payType);
                break;
            case R.id.complete_refresh:
                // Restores the web view hidden by onReceivedError and reloads it; if the page
                // fails again, onReceivedError swaps the error layout back in.
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
                break;
        }
    }


    /**
     * Enables JavaScript for the recharge page, fits it to the screen width, allows pinch zoom
     * without on-screen buttons, and bypasses the cache so the reload after a payment fetches the
     * page again.
     */
    private void configureWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);// 设置js可用
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        /*
         * 支持缩放，默认为true。是下面那个的前提。
         */
        settings.setSupportZoom(true);// 设置可以支持缩放
        /*
         *设置内置的缩放控件。
         * 若为false，则该WebView不可缩放
         */
        settings.setBuiltInZoomControls(true);// 设置出现缩放工具
        /*
         * 隐藏原声缩放控件
         */
        settings.setDisplayZoomControls(false);
        //  启用或禁用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /*
         * 设置可以访问文件
         */
        settings.setAllowFileAccess(true);
        /*
         *可恶的东西，设置允许js弹出窗口
         */
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLoadsImagesAutomatically(true);

        settings.setDefaultTextEncodingName("utf-8");//设置文本编码
    }

    /**
     * Keeps the title in step with the page, cancels loads with certificate errors, shows the
     * error layout for a failed main page and intercepts the recharge scheme.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // At page start getTitle can still report the previous page's title; onPageFinished
            // sets it again once the new page has loaded.
            titleView.setText(view.getTitle());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            titleView.setText(view.getTitle());
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding, so that page is not
            // shown.
            handler.cancel();
        }
        //h5 网络请求错误回调方法
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload exists from API 23. It also fires for failed sub-resources such as
            // images; only a failed page itself swaps the whole page for the error layout.
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) return;
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            VIPApplication.showNetworkError(errorImage, errorText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //https://www.baidu.com/login?token=21321312321&url=xxx
            Log.e("html", "shouldOverrideUrlLoading: " + url);
            // Uri splits the URL so the scheme, authority and query parameters can be tested
            // separately below.
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();  //获取其请求协议，即 https
            String authority = uri.getAuthority();  //获取其请求服务器的主机名，即 www.baidu.com

            String token = uri.getQueryParameter("token");
            String targetUrl = uri.getQueryParameter("url");
            boolean handled ;
            //包括了所有请求参数的名称
            Set<String> stringSet = uri.getQueryParameterNames();
            for (String name : stringSet) {
                //遍历取出请求参数的名称
                Logger.info("html","queryName:" + name + "...value:" + uri.getQueryParameter(name));
            }
            if(scheme.equals("daishu9527") && authority.equals("recharge")){
                rechargeMoney = Integer.parseInt(uri.getQueryParameter("rechargeMoney"));
                createOrder(rechargeMoney);
                handled = true;
            } else {
                // Other URLs fall to the default, which returns false so the WebView loads them
                // itself.
                handled = super.shouldOverrideUrlLoading(view, url);

            }

            return handled;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//按返回键的时候判断是否有上一页
            // Back steps through web history first; only when there is none does the key go to the
            // activity's default handling.
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 充值生成订单
     */
    private void createOrder(final int money) {
        // Asks the server for a new order of the given amount; the request carries the encoded
        // session token.
        Observable<RechargeBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .requestRecharge(AppUtils.encodeToken(userInfo.token), money);
        new RequestExecutor<RechargeBean>().requestWithLoading(true, this, observable,
                new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        RechargeBean bean = (RechargeBean) result;
                        // Code 0 is the only success case; any other code shows the server's msg
                        // and the dialog stays hidden.
                        if (bean.getCode() == 0){
                            orderId = bean.getData().getOrder_id();
                            // Example: money 50 is formatted through %1s, which prints the boxed
                            // int as text, so the label shows 50.
                            commitButton.setText(String.format(Locale.getDefault(), "去支付￥%1s元", money));
                            showPayDialog();
                        } else {
                            UiUtils.showToast(getApplicationContext(),bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows a toast; orderId keeps its previous value.
                        UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                        Logger.info("what", e.getMessage());
                    }
                });
    }

    /**
     *获取支付参数并发起支付
     */
    private void requestPay(int id, int payType) {
        // Fetches pay parameters for the stored order; payType is 2 for Alipay or 1 for WeChat as
        // chosen in onClick.
        Observable<RechargePayBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .payRecharge(AppUtils.encodeToken(userInfo.token), id, payType);
        new RequestExecutor<RechargePayBean>().requestWithLoading(true, this, observable,
                new RequestExecutor.ResultListener() {
                    @Override
                    public void onSuccess(Object response) {
                        RechargePayBean bean = (RechargePayBean) response;
                        // Code 0 carries pay_result, a string whose form depends on the method: an
                        // Alipay order string or a WeChat JSON object.
                        if(bean.getCode()==0){
                            String result = bean.getData().getPay_result();
                            // aliSelected is read again when the response arrives, to pick the SDK
                            // that receives pay_result.
                            if(aliSelected){
                                aliPay(result);
                            }else {
                                // Registered with the app's broadcast permission just before the
                                // WeChat request so onPayResult can hear the result; onPayResult
                                // unregisters it after one broadcast.
                                registerReceiver(payReceiver,createWeChatPayFilter(), VIPApplication.BROADCAST_PERMISSION, null);
                                weChatPay(result);
                            }
                        }else {
                            // A rejected payment closes the dialog, so the user starts again from
                            // the page.
                            UiUtils.showToast(getApplicationContext(), bean.getMsg());
                            dismissDialog(payDialog);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On a network error the dialog stays open, so commit can be pressed
                        // again.
                        UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                        Logger.info("what", e.getMessage());
                    }
                });
    }

    /**
     * Does nothing when the dialog is null or already hidden, so callers need not check first.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showPayDialog() {
        payDialog.show();
    }

    //支付宝支付
    private void aliPay(final String orderString){
        // Runs payV2 off the main thread and hands its result map to payHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                AlipayPayTask alipay = new AlipayPayTask(Wallet_Dcoin.this);
                Map<String, String> result = alipay.payV2(orderString, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                // The message carries what 0, the only code PayHandler acts on, and the raw result
                // map as obj.
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用  开启一个线程调用网络
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     *微信支付
     */
    private void weChatPay(String result){
        // pay_result must be a JSON object with appid, partnerid, prepay_id, package, noncestr,
        // timestamp and sign; each value is copied unchanged into the PayReq.
        JSONObject jsonObj;
        try{
            jsonObj = new JSONObject(result);

            IWXAPI wXAPI = WXAPIFactory.createWXAPI(this,
                    jsonObj.getString("appid"), false);

            // The app id is registered with the SDK before the request is sent.
            wXAPI.registerApp(jsonObj.getString("appid"));

            PayReq payReq = new PayReq();

            payReq.appId = jsonObj.getString("appid");

            payReq.partnerId = jsonObj.getString("partnerid");

            payReq.prepayId = jsonObj.getString("prepay_id");

            payReq.packageValue = jsonObj.getString("package");

            payReq.nonceStr = jsonObj.getString("noncestr");

            payReq.timeStamp = jsonObj.getString("timestamp");

            payReq.sign = jsonObj.getString("sign");
            // The outcome arrives later as a broadcast handled by onPayResult, not as a return
            // value.
            wXAPI.sendReq(payReq);
        } catch (JSONException e) {
            // A missing key or malformed JSON ends here and is only printed: no request is sent
            // and no toast is shown.
            e.printStackTrace();
        }

    }

    /**
     * 微信支付回调结果
     * @param context
     * @param intent
     */
    @Override
    public void onPayResult(Context context, Intent intent) {
        // Reads the status the WeChat receiver puts in the intent; success closes the dialog,
        // reloads the page and shows a toast, while fail and cancel close the dialog with a
        // failure toast.
        String status = intent.getStringExtra("wechat_pay_status");
        if (status.equals("wechat_pay_success")) {
            dismissDialog(payDialog);
            webView.reload();
            UiUtils.showToast(getApplicationContext(), "支付成功");
        } else if (status.equals("wechat_pay_fail") || status.equals("wechat_pay_cancel")) {
            dismissDialog(payDialog);
            UiUtils.showToast(getApplicationContext(), "支付失败");
        }
        // Unregistered after every broadcast, whatever its status, matching the single
        // registration made in requestPay.
        unregisterReceiver(payReceiver);
    }

    /**
     * 回传支付结果
     * @param result
     * @param status
     */
    private void reportPayResult(String result,String status){
        // Called only after an Alipay success; sends the result text and status with the last
        // argument fixed at 1, and ignores both reply and error.
        Observable<BaseBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .reportRechargeResult(AppUtils.encodeToken(userInfo.token), result, status  , 1);
        // requestSilently is used here instead of requestWithLoading, and both listener methods
        // are left empty.
        new RequestExecutor<BaseBean>().requestSilently(this, observable, new RequestExecutor.ResultListener() {

            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }


    /**
     * 弱引用handler
     */
    private class PayHandler extends WeakHandler {

        public PayHandler(Object target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When getTarget returns null the message is dropped without touching any view.
            Wallet_Dcoin activity = (Wallet_Dcoin) payHandler.getTarget();
            if (activity != null) {
                switch (msg.what){
                    case 0:
                        /**
                         * 支付宝返回码 9000 代表支付成功
                         */
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // Both values come from the map payV2 returned, wrapped by PayResult.
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        Logger.info("what","resultStatus---->"+resultStatus);
                        Logger.info("what","resultInfo------>"+resultInfo);
                        if (TextUtils.equals(resultStatus, "9000")) {
                            dismissDialog(payDialog);
                            webView.reload();
                            // Only a success is reported to the server, after the page reload has
                            // been started.
                            reportPayResult(resultInfo,resultStatus);
                            UiUtils.showToast(getApplicationContext(), "支付成功");
                        } else {
                            // Any status other than 9000, including cancel, closes the dialog with
                            // a failure toast and is not reported.
                            dismissDialog(payDialog);
                            UiUtils.showToast(getApplicationContext(), "支付失败");
                        }
                        break;
                        default:
                            break;
                }
            }
        }
    }
}
