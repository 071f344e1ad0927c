/*
 * Shows the user's unpaid orders in a pull-to-refresh, load-more list and lets them pay one order
 * through Alipay or WeChat Pay from a bottom dialog. Orders are fetched page by page into a list
 * that the adapter also holds. Refresh, retry, becoming visible and a successful payment all go
 * back to page 1, while load-more moves to the next page. Tapping pay on a row records that order
 * and opens the dialog; commit asks the server whether payment is allowed, then passes the
 * server's payment string to Alipay or to the WeChat SDK. The Alipay result comes back through a
 * weak handler and the WeChat result through a broadcast receiver, and a successful Alipay result
 * is also reported to the server.
 */
package com.alvator.alvator.mode.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.alvator.alvator.broadcast.WeChatPayReceiver;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 待支付
 */
public class Fragment_Wait extends BaseFragment implements View.OnClickListener,com.aspsine.swipetoloadlayout.OnLoadMoreListener,com.aspsine.swipetoloadlayout.OnRefreshListener,OrderDetailAdapter.OnOrderActionListener,WeChatPayReceiver.PayCallback{
    /**
     * Inflated once and kept across view recreation, so the list, adapter and dialog survive when
     * the fragment is detached and reattached.
     */
    private View rootView;
    private FrameLayout waitParent;
	private ImageView noDataImage;
	private TextView noDataText;
	private LinearLayout completeLayout;
	private SwipeToLoadLayout swipeToLoadLayout;
    private UserSession userInfo;
	private OrderDetailAdapter orderAdapter;
	/**
	 * Set only after the views exist, so a visibility change that arrives before onCreateView does
	 * not start a request that would touch null views.
	 */
	private boolean initialized = false;
	private boolean userVisible = false;
	private Dialog payDialog;
	private ImageView aliSelectImage;
	private ImageView weixinSelectImage;
	/**
	 * Chosen pay method, true for Alipay; toggled by the two dialog rows and read both when
	 * building the request and when the server answers.
	 */
	private boolean payByAli = true;
	private Button commitButton;
	private double price = 0;
	/**
	 * Order picked by the last pay tap; the dialog's commit button pays this id, so it must be set
	 * before the dialog is shown.
	 */
	private int currentOrderId = 0;
	private PayHandler payHandler;
	private WeChatPayReceiver wechatPayReceiver;
	
	/**
	 * The same list instance is passed to the adapter, so clearing or appending here changes what
	 * the adapter shows.
	 */
	private List<OrderDetailBean.DataBean> orders = new ArrayList<>();
	private int page = 1;//分页请求

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists it is detached from its old parent, because a view that
        // still has a parent cannot be added to a new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation only: build views, load page 1, build the pay dialog and hook this
            // fragment up as the host activity's WeChat pay callback; the host must be a
            // BaseActivity.
            rootView = inflater.inflate(R.layout.fragment_wait, container, false);
            initViews(rootView);
            initialized = true;
            userInfo = UserSession.getInstance(getActivity());
            refreshOrders();
            initDialog();
            payHandler = new PayHandler(this);
            wechatPayReceiver = ((BaseActivity) getActivity()).getWeChatPayReceiver();
            wechatPayReceiver.setCallback(this);
        }
        return rootView;
	}

	/**
	 * Builds the pay dialog once and reuses it for every order; it sits at the bottom of the
	 * screen and is stretched to the full screen width read from the display metrics.
	 */
	private void initDialog() {
		payDialog = new Dialog(getActivity(), R.style.time_dialog);
		payDialog.setCancelable(true);
		payDialog.setContentView(R.layout.pop_order_buytime);
		Window dialogWindow = payDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.pop_translate_anim);
		WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕宽、高用
		DisplayMetrics dm = new DisplayMetrics();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(dm);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = dm.widthPixels;// 设置宽度
		dialogWindow.setAttributes(lp);
		ImageView buyClose = (ImageView)payDialog.findViewById(R.id.buy_close);
		weixinSelectImage = (ImageView)payDialog.findViewById(R.id.buy_weixin_select);
		aliSelectImage = (ImageView)payDialog.findViewById(R.id.buy_ali_select);
		RelativeLayout aliLayout = (RelativeLayout)payDialog.findViewById(R.id.buy_ali);
		RelativeLayout weixinLayout = (RelativeLayout)payDialog.findViewById(R.id.buy_weixin);
		commitButton = (Button) payDialog.findViewById(R.id.buy_commit);
		
		weixinLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		buyClose.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on return only when this tab is the visible one, so hidden tabs in the same
		// pager do not all request at once.
		if (userVisible) {
			refreshOrders();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fetches page 1 each time the tab becomes visible, but only after the views exist.
		if (isVisibleToUser) {
			userVisible = true;
			if (initialized) {
				refreshOrders();
			}
		} else {
			userVisible = false;
		}
	}

	/**
	 * Wires the swipe layout's refresh and load-more gestures and the empty-state retry text to
	 * this fragment, and attaches the adapter, with this fragment as its action listener, to the
	 * RecyclerView.
	 */
	private void initViews(View view) {
		waitParent = (FrameLayout) view.findViewById(R.id.wait_parent);
		completeLayout = (LinearLayout) view
				.findViewById(R.id.complete_linear);
		TextView refresh = (TextView) view.findViewById(R.id.complete_refresh);
		noDataImage = (ImageView) view.findViewById(R.id.nodata_img);
		noDataText = (TextView) view.findViewById(R.id.nodata_tv);
		

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.wait_swipeToLoad);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        refresh.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        orderAdapter = new OrderDetailAdapter(orders,getActivity());
        orderAdapter.setActionListener(this);
        recyclerView.setAdapter(orderAdapter);
	}

	@Override
	public void onLoadMore() {
        // The page is advanced before the request, and the response handler reads the page asked
        // for to decide whether to append or replace.
        page++;
        requestOrders(false,AppUtils.encodeToken(userInfo.token),1,page);
    }

	@Override
	public void onRefresh() {
		page = 1;
        requestOrders(false,AppUtils.encodeToken(userInfo.token),1,page);
    }


	/**
	 * The host activity must be an OrderActivity for the cast below. Errors replace the list with
	 * a network-error view. An empty first page shows the no-order view, while an empty later page
	 * only shows a toast. A non-zero code shows the server message and leaves the list untouched.
	 */
	private void requestOrders(final boolean showLoading, String token,int type,int page) {
        Logger.info("fragment_order","fragment_wait请求数据");
		Observable<OrderDetailBean> observable = RetrofitClient.getInstance().create(ApiService.class)
				.queryOrders(token,type,page);
		// Skipped when the fragment is no longer attached, since the request and its handlers need
		// the activity.
		if (getActivity() != null) {
			new RequestExecutor<OrderDetailBean>()
					.requestWithLoading(showLoading, (OrderActivity) getActivity(), observable, new RequestExecutor.ResultListener() {
						@Override
						public void onError(Throwable e) {
                            Logger.info("what",e.getMessage());
							// Both callbacks stop the spinner first, so the gesture that started
							// the request always ends whatever the outcome.
							stopRefreshing();
							completeLayout.setVisibility(View.VISIBLE);
							waitParent.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
							VIPApplication.showNetworkError(noDataImage,noDataText);
							swipeToLoadLayout.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(Object response) {
							stopRefreshing();
							OrderDetailBean result = (OrderDetailBean) response;
							if (result.getCode()==0){
								if (result.getData() != null && result.getData().size() != 0) {
									//取消背景色白色设置
									waitParent.setBackgroundColor(getActivity().getResources().getColor(R.color.bg));
									completeLayout.setVisibility(View.GONE);
									swipeToLoadLayout.setVisibility(View.VISIBLE);
									List<OrderDetailBean.DataBean> data = result.getData();
									// This reads the page parameter, not the field: page 1
									// replaces the list and later pages append to it.
									if (page == 1){
										orders.clear();
									}
									orders.addAll(data);
									orderAdapter.clearPendingHolders();
								} else {
									if (page == 1){
										waitParent.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
										completeLayout.setVisibility(View.VISIBLE);
										noDataImage.setImageResource(R.drawable.order_icon);
										noDataText.setText(R.string.no_order);
										swipeToLoadLayout.setVisibility(View.GONE);
									}else {
										UiUtils.showToast(getActivity().getApplicationContext(),"没有更多数据了");
									}
								}
							}else {
								UiUtils.showToast(getActivity().getApplicationContext(),result.getMsg());
							}
						}
					});
		}
	}
	
	/**
	 * Clears whichever swipe state is active, since this one method ends both refresh and
	 * load-more requests.
	 */
	private void stopRefreshing() {
        if (swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
        if (swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
    }

	@Override
	public void onClick(View view) {
		// The two pay rows act as a radio pair: each one sets its own tick image, clears the other
		// one and updates payByAli.
		switch (view.getId()) {
		case R.id.buy_close:
			dismissPayDialog();
			break;
		case R.id.buy_ali:
			aliSelectImage.setImageResource(R.drawable.icon_duigou);
			weixinSelectImage.setImageResource(R.drawable.icon_circle);
			payByAli = true;
			break;
		case R.id.buy_weixin:
			payByAli = false;
			aliSelectImage.setImageResource(R.drawable.icon_circle);
			weixinSelectImage.setImageResource(R.drawable.icon_duigou);
			break;
		case R.id.buy_commit:
			Logger.info("what","currentOrderId--->"+currentOrderId);
			//支付
			requestPay(currentOrderId);
			break;
		case R.id.complete_refresh:
			// Retry from the empty or error view resets to page 1 and shows the loading indicator,
			// like the first load.
			page = 1;
            requestOrders(true,AppUtils.encodeToken(userInfo.token),1,page);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Public entry point that always restarts from page 1 with the loading indicator; payment
	 * success paths call it to drop the order that was just paid.
	 */
	public void refreshOrders() {
        page = 1;
        requestOrders(true,AppUtils.encodeToken(userInfo.token),1,page);
    }
	
	public void dismissPayDialog() {
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		}
	}

	/**
	 * Maps the choice to payType 2 for Alipay and 1 for WeChat. For WeChat, a missing WeChat app
	 * ends here with a toast and no request. Only when the server's code is 0 and allow_pay is
	 * true does the payment string go to the chosen SDK.
	 */
	private void requestPay(int orderId) {
		int payType;
		if (payByAli){
			payType = 2;
		}else {
			payType = 1;
			if (!UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)){
				UiUtils.showToast(getActivity().getApplicationContext(),"您暂未安装微信程序");
				return;
			}
		}
		Observable<AllowPayBean> observable = RetrofitClient.getInstance().create(ApiService.class)
				.checkAllowPay(AppUtils.encodeToken(userInfo.token),orderId,payType);
		new RequestExecutor<AllowPayBean>().requestWithLoading(true, (BaseActivity) getActivity(), observable, new RequestExecutor.ResultListener() {
			@Override
			public void onError(Throwable e) {
				UiUtils.showToastResource(getActivity().getApplicationContext(),R.string.request_error);
				Logger.info("what",e.getMessage());
			}

			@Override
			public void onSuccess(Object response) {
				AllowPayBean result = (AllowPayBean) response;
				if (result.getCode() == 0){
					if (result.getData().isAllow_pay()){
						if (payByAli){
							startAliPay(result.getData().getPay_result());
						}else {
							// The receiver is registered just before the WeChat request and
							// unregistered in onPayResult, so each WeChat payment has exactly one
							// registration to match that unregister.
							getActivity().registerReceiver(wechatPayReceiver,((BaseActivity)getActivity()).createWeChatPayFilter(), VIPApplication.BROADCAST_PERMISSION, null);
							startWechatPay(result.getData().getPay_result());
						}
					}else {
						UiUtils.showToastResource(getActivity().getApplicationContext(),R.string.order_not_allow_pay);
					}
				}else {
					UiUtils.showToast(getActivity().getApplicationContext(),result.getMsg());
				}
			}
		});

	}

	/**
	 * Stops the adapter's refresh timer so it no longer runs after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        if (orderAdapter != null) {
            orderAdapter.stopRefreshTimer();
        }
}

	/**
	 * Builds a WeChat PayReq from the server's JSON string, using the appid both to create and
	 * register the API. A missing key throws before sendReq, so nothing is sent and only the stack
	 * trace is printed.
	 */
	private void startWechatPay(String payInfo) {
		// 微信支付
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(payInfo);
			IWXAPI api = WXAPIFactory.createWXAPI(
					getActivity(), jsonObject.getString("appid"), false);
			api.registerApp(jsonObject.getString("appid"));
			PayReq payReq = new PayReq();
			payReq.appId = jsonObject.getString("appid");
			payReq.partnerId = jsonObject.getString("partnerid");
			payReq.prepayId = jsonObject.getString("prepay_id");
			payReq.packageValue = jsonObject.getString("package");
			payReq.nonceStr = jsonObject.getString("noncestr");
			payReq.timeStamp = jsonObject.getString("timestamp");
			payReq.sign = jsonObject.getString("sign");
			api.sendReq(payReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map goes
	 * back through payHandler as message 0 instead of touching views from that thread.
	 */
	private void startAliPay(final String payInfo) {
		// 启动支付宝支付
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				AlipayPayTask alipay = new AlipayPayTask(getActivity());
				Map<String, String> result = alipay.payV2(payInfo, true);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onPayResult(Context context, Intent intent) {
		String status = intent.getStringExtra("wechat_pay_status");
		if (status.equals("wechat_pay_success")) {
			dismissPayDialog();
			UiUtils.showToast(getActivity().getApplicationContext(), "支付成功");
			refreshOrders();
		} else if (status.equals("wechat_pay_fail")
				|| status.equals("wechat_pay_cancel")) {
			dismissPayDialog();
			UiUtils.showToast(getActivity().getApplicationContext(), "支付失败");
		}
		// Unregisters for every status, pairing the registration made in requestPay.
		getActivity().unregisterReceiver(wechatPayReceiver);
	}
	
	/**
	 * Holds the fragment weakly, so a pending Alipay result does not keep a destroyed fragment
	 * alive; a null target means the message is ignored.
	 */
	private class PayHandler extends WeakHandler {
		public PayHandler(Object target) {
			super(target);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads the target through the outer payHandler field, which is this same handler
			// instance.
			Fragment_Wait fragment = (Fragment_Wait) payHandler.getTarget();
			if (fragment != null) {
				switch (msg.what) {
				case 0:
					PayResult payResult = new PayResult((Map) msg.obj);
					String memo = payResult.getMemo();
					String resultStatus = payResult.getResultStatus();
					Logger.info("what","resultStatus---->"+resultStatus);
					Logger.info("what",payResult.toString());
					// Only result status "9000" counts as success; on success the list reloads and
					// the status and result are reported to the server, and any other status is
					// shown as failure.
					if (TextUtils.equals(resultStatus, "9000")) {
						dismissPayDialog();
						UiUtils.showToast(getActivity().getApplicationContext(), "支付成功");
						refreshOrders();
						// Passes the status and raw result string from the Alipay result map to
						// updateOrderStatus.
						updateOrderStatus(resultStatus, payResult.getResult());
					} else {
						dismissPayDialog();
						UiUtils.showToast(getActivity().getApplicationContext(), "支付失败");
					}
				default:
					break;
				}
			}
		}
	}

    //待支付中的各处操作

    @Override
    public void onDeleteClick(final int position) {
        //因为待支付没有删除操作
    }

    /**
     * Opens the order detail screen for the order id at the tapped position.
     */
    @Override
    public void onItemClick(int position) {
		OrderStatusUnConfirm.start(getActivity(),orders.get(position).getOrder_id());
    }

    @Override
    public void onSubOrderClick(int position, int goodsPosition) {

    }

    /**
     * A negative pay_time blocks payment with a timeout toast. Otherwise the order id is stored
     * for commit and the button shows the parsed price, so a price of "12.5" gives the label "去支付
     * 12.5 元".
     */
    @Override
    public void onPayClick(int position) {
		if (orders.get(position).getPay_time() < 0){
			UiUtils.showToast(getActivity().getApplicationContext(),"支付时间已超时");
		}else {
			currentOrderId = orders.get(position).getOrder_id();
			payDialog.show();
			price = Double.parseDouble(orders.get(position).getPrice());
			commitButton.setText("去支付 " + price + " 元");
		}
    }

	/**
	 * Reports an Alipay outcome without a loading indicator; both callbacks are empty, so a failed
	 * report has no visible effect and the list has already been reloaded.
	 */
	private void updateOrderStatus(String resultStatus, String result) {
		Observable<BaseBean> observable = RetrofitClient.getInstance().create(ApiService.class)
				.reportAlipayResult(AppUtils.encodeToken(userInfo.token),result,resultStatus,1);
		new RequestExecutor<BaseBean>().requestSilently((BaseActivity) getActivity(), observable, new RequestExecutor.ResultListener() {
			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onSuccess(Object response) {

			}
		});
	}
}
