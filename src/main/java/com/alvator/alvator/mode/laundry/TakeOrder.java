/*
 * Builds and submits a laundry pickup order from the goods list passed in by start(), then runs
 * payment when the server reports an amount due. onCreate reads the goods into the totals, cid set
 * and photo categories, then builds the shared popups and the views. loadOrderInfo runs once the
 * window is attached and fills in the coin balance, service fee, insurance groups, pickup slots,
 * address and coupons. Address, coupon, insurance and coin choices each end in refreshTotal, which
 * recomputes the amount shown. submitOrder posts a multipart request that includes compressed
 * photos; if money is owed, the pay popup picks WeChat or Alipay, and each route's result ends on
 * the success screen or sends the user to MainActivity.
 */
package com.alvator.alvator.mode.laundry;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.GoodsAdapter;
import com.alvator.alvator.adapter.GoodsPhotoAdapter;
import com.alvator.alvator.adapter.OrderCouponAdapter;
import com.alvator.alvator.adapter.PickupTimeAdapter;
import com.alvator.alvator.adapter.ProtectAdapter;
import com.alvator.alvator.bean.AddressDataBean;
import com.alvator.alvator.bean.AllowPayBean;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.bean.CouponBean;
import com.alvator.alvator.bean.CouponByAddressBean;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.bean.GoodsPhotoBean;
import com.alvator.alvator.bean.LoadGoodsBean;
import com.alvator.alvator.bean.OrderCouponBean;
import com.alvator.alvator.bean.TakeOrderBean;
import com.alvator.alvator.bean.UserTakeOrderBean;
import com.alvator.alvator.broadcast.WeChatPayReceiver;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.act.ActWebview;
import com.alvator.alvator.mode.mine.Coupon;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.pay.AlipayPayTask;
import com.alvator.alvator.pay.PayResult;
import com.alvator.alvator.photopicker.AlbmActivity;
import com.alvator.alvator.photopicker.ImgBean;
import com.alvator.alvator.photopicker.PhotoDetail;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.util.WeakHandler;
import com.alvator.alvator.views.RecyclerViewNoTouch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Activity that serves as the view for the order presenter and as the listener for coupon taps,
 * insurance selection, photo actions and WeChat pay broadcasts; all of these update the shared
 * fields below.
 */
public class TakeOrder extends BaseActivity implements View.OnClickListener, GoodsPhotoAdapter.GoodsPhotoListener,
        OrderCouponAdapter.OnCouponClickListener, ProtectAdapter.OnProtectSelectListener, WeChatPayReceiver.PayCallback,
OrderContract.OrderView{
    /**
     * Extra keys read from the address picker's result: the boolean says whether an address was
     * chosen, and the bean carries it.
     */
    public static final String ADDRESS_BEAN_KEY = "address_bean";
    public static final String HAS_ADDRESS_KEY = "is_has_address";

    //服务协议
    private CheckBox agreementCheck;
    private TextView serviceFeeView;
    //修改地址
    private TextView selectAddressView;
    private TextView nameView;//姓名
    private TextView phoneView;//电话号码
    private TextView addressView;//地址(带学校)
    /**
     * Distinct cids of every passed-in good, checked or not; they feed cidsJson and the filter on
     * insurance groups.
     */
    private Set<String> goodsCids = new HashSet<>();
    /**
     * Bracketed, comma-joined cid list such as "[1,2]", sent with the preview, coupon and
     * coupon-picker requests; HashSet iteration sets the order, so "[2,1]" is equally possible.
     */
    private String cidsJson;
    /**
     * Distinct goods types; each becomes one photo category in goodsPhotoBeans.
     */
    private Set<Integer> goodsTypes = new HashSet<>();
    private RecyclerView goodsPhotoList;
    private TextView couponCountView;
    private GoodsPhotoAdapter goodsPhotoAdapter;
    private List<GoodsPhotoBean> goodsPhotoBeans = new ArrayList<>();
    /**
     * Index of the photo category whose album was opened last, so the album result goes back into
     * the right category.
     */
    private int photoPosition;
    private CheckBox dcoinCheck;
    private TextView dcoinView;
    private TextView dcoinDeductView;
    /**
     * Coin balance from the preview; zero or less hides the deduction hint and blocks ticking the
     * coin box.
     */
    private int dcoinBalance;
    /**
     * Coins per unit of money; refreshTotal divides the balance by it.
     */
    private int dcoinRatio;
    private TextView protectStatusView;
    private TextView protectFeeView;
    private TextView couponMoneyView;
    /**
     * Amount of the selected coupon, or 0 when none is selected; it is subtracted in every total.
     */
    private float couponPrice;
    /**
     * Prices of the picks in the first and second insurance groups, tracked live by onSelect; they
     * reach the order total only through protectTotal.
     */
    private float basicProtectPrice;
    private float extraProtectPrice;
    /**
     * Insurance amount counted in the order total; it is set only when the insurance popup is
     * confirmed with its agreement ticked.
     */
    private float protectTotal;
    private TextView useMoneyView;
    //popup
    private PopupWindow popupWindow;//pop
    private View protectPopupView;
    private CheckBox protectAgreeCheck;

    // 预计取件时间
    private TextView pickupTimeView;//时间段
    private RecyclerView timeRecycler;
    private PickupTimeAdapter pickupTimeAdapter;
    private ArrayList<String> pickupSections = new ArrayList<>();//预计取件时间段
    private View timePopupView;
    private View payPopupView;
    private TextView protectPopupFeeView;
    //bottom
    private Button commitButton;
    private ImageView aliCheckImage;
    private ImageView weixinCheckImage;
    private Button payButton;

    /**
     * True once an order with an amount due is created; while it is set, back and outside taps
     * cannot close the pay popup.
     */
    private boolean isPaying = false;
    private FrameLayout popupFrame;
    private PopupWindow loadingPopup;//订单提交加载动画
    private WeChatPayReceiver payReceiver;
    /**
     * Payment route picked in the pay popup; Alipay is the default, matching the icons the popup
     * starts with.
     */
    private boolean useAliPay = true;
    private PayResultHandler payHandler;

    private List<GoodsBean> goodsList = new ArrayList<>();
    private List<TakeOrderBean.DataBean.OrderProtectBean> protectList = new ArrayList<>();

    private RecyclerView couponRecycler;
    private OrderCouponAdapter couponAdapter;

    private OrderContract.OrderPresenter presenter;
    /**
     * Id of the created order, kept for the allow-pay check and the success screen after payment.
     */
    private int orderId;

    private List<OrderCouponBean> coupons = new ArrayList<>();
    private float goodsTotal = 0;
    private float serviceFee = 0;
    //当前选择的地址和优惠券
    private final int addressRequestCode = 2;
    private AddressDataBean address;
    /**
     * 0 means no address; both submitOrder and the pickup-time picker refuse to go on while it is
     * 0.
     */
    private int addressId = 0;
    /**
     * Id of the selected coupon, 0 for none; it is sent as coupon_id and lets a repeated pick from
     * the coupon screen be ignored.
     */
    private int couponId = 0;

    /**
     * School of the current address; it goes to the coupon screen and is "0" or "" when there is
     * no address.
     */
    private String schoolId = "";

    //所选保价
    private String extraProtectId = "0";
    /**
     * Protect ids of the first and second insurance groups, "0" meaning none; postOrder joins them
     * into protect_id.
     */
    private String basicProtectId = "0";


    /**
     * initData must come before initViews, which reads goodsTotal and goodsPhotoBeans, and
     * initPopups must create protectAdapter before loadOrderInfo notifies it once the window is
     * attached.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OrderPresenterImpl(this, this);
        setContentView(R.layout.activity_takeorder);
        payHandler = new PayResultHandler(this);
        payReceiver = getWeChatPayReceiver();
        payReceiver.setCallback(this);
        initData();
        initPopups();
        initViews(null);

    }

    /**
     * Only goods with isCheck 1 count toward goodsTotal, e.g. two checked items of price 15 and
     * quantity 2 give 30, while the types and cids of every good are collected.
     */
    private void initData() {
        ArrayList<GoodsBean> data = getIntent().getParcelableArrayListExtra("takeOrderList");
        goodsList.clear();
        if(data != null){
            goodsList.addAll(data);
        }
        float total = 0;
        for(GoodsBean bean : goodsList){
            if(bean.getIsCheck() == 1)
                total += bean.getSell_price() * bean.getGoodsNums();
            goodsTypes.add(bean.getType());
            goodsCids.add(bean.getCid());
        }
        goodsTotal = total;

        // Type 1 becomes photo category cid "1" and type 0 cid "2"; any other type still gets a
        // category, but with no name or cid set.
        for(Integer type : goodsTypes){
            GoodsPhotoBean bean = new GoodsPhotoBean();
            if(type == 1){
                bean.setName("按袋洗");
                bean.setCid("1");
            }else if(type == 0){
                bean.setName("床单被罩");
                bean.setCid("2");
            }
            bean.setType(type);
            goodsPhotoBeans.add(bean);
        }

        // The trailing comma is cut before the closing bracket, so cids "1" and "2" give "[1,2]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for(String cid : goodsCids){
            builder.append(cid).append(",");
        }
        String cids = builder.substring(0, builder.length() - 1);
        cidsJson = new StringBuilder(cids).append("]").toString();
    }

    /**
     * The list is cast to ArrayList for the intent extra, so callers must pass an ArrayList of
     * Parcelable beans.
     */
    public static void start(Context context,List<GoodsBean> goods){
        Intent intent = new Intent(context, TakeOrder.class);
        intent.putParcelableArrayListExtra("takeOrderList", (ArrayList<? extends Parcelable>) goods);
        context.startActivity(intent);
    }

    /**
     * The preview request is started here instead of in onCreate, so every view and adapter it
     * updates already exists.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadOrderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the presenter that onCreate built.
     */
    @Override
    public void setPresenter(OrderContract.OrderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Binds the layout, attaches the goods, coupon and photo adapters to lists the activity keeps,
     * and routes every click to onClick; the goods total shown is fixed at the value from
     * initData.
     */
    @Override
    public void initViews(View parentView) {
        agreementCheck = (CheckBox) findViewById(R.id.takeorder_agreement_check);
        TextView agreement = (TextView) findViewById(R.id.takeorder_agreement);
        agreement.setOnClickListener(this);
        dcoinView = (TextView) findViewById(R.id.takeorder_dcoin);
        dcoinDeductView = (TextView) findViewById(R.id.takeorder_dcoin_docou);
        dcoinCheck = (CheckBox) findViewById(R.id.takeorder_dcoin_check);
        dcoinCheck.setOnClickListener(this);
        protectStatusView = (TextView) findViewById(R.id.takeorder_protect);
        protectFeeView = (TextView) findViewById(R.id.takeorder_protect_fee);
        protectStatusView.setOnClickListener(this);
        serviceFeeView = (TextView) findViewById(R.id.takeorder_service_fee);
        RecyclerViewNoTouch goodsRecyclerView = (RecyclerViewNoTouch)
                findViewById(R.id.takeorder_goods_list);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        GoodsAdapter goodsAdapter = new GoodsAdapter(goodsList, this);
        goodsRecyclerView.setAdapter(goodsAdapter);
        useMoneyView = (TextView) findViewById(R.id.takeorder_use_money);
        couponMoneyView = (TextView) findViewById(R.id.takeorder_coupon_money);
        couponRecycler = (RecyclerView) findViewById(R.id.takeorder_coupon_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        couponRecycler.setLayoutManager(manager);
        couponAdapter = new OrderCouponAdapter(coupons, this);
        couponAdapter.setListener(this);
        couponRecycler.setAdapter(couponAdapter);

        // Uses the "%1s" string format, so the float prints in its default text form, e.g. 30.0
        // shows as "￥30.0".
        TextView totalView = (TextView) findViewById(R.id.takeorder_amount);
        totalView.setText(String.format(Locale.getDefault(), "￥%1s", goodsTotal));
        popupFrame = (FrameLayout) findViewById(R.id.takeorder_frame);
        //title bar
        ImageView back = (ImageView) findViewById(R.id.title_back);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("下订单");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        //bottom
        commitButton = (Button) findViewById(R.id.takeorder_commit);
        RelativeLayout addressEdit = (RelativeLayout) findViewById(R.id.takeorder_address_edit);
        pickupTimeView = (TextView) findViewById(R.id.takeorder_time);
        goodsPhotoList = (RecyclerView) findViewById(R.id.takeorder_goods_photo);
        goodsPhotoList.setLayoutManager(new LinearLayoutManager(this));
        goodsPhotoAdapter = new GoodsPhotoAdapter(goodsPhotoBeans, this);
        goodsPhotoAdapter.setListener(this);
        goodsPhotoList.setAdapter(goodsPhotoAdapter);
        couponCountView = (TextView) findViewById(R.id.takeorder_coupon);
        nameView = (TextView) findViewById(R.id.takeorder_name);
        phoneView = (TextView) findViewById(R.id.takeorder_phone);
        addressView = (TextView) findViewById(R.id.takeorder_address);
        selectAddressView = (TextView) findViewById(R.id.takeorder_select_address);

        pickupTimeView.setOnClickListener(this);
        addressEdit.setOnClickListener(this);
        popupFrame.setOnClickListener(this);
        couponCountView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * One click handler for the page and for all three popup views, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.takeorder_address_edit:
                Intent intent = new Intent(this, SelectAddress.class);
                intent.putExtra("current_address_id", addressId);
                startActivityForResult(intent, addressRequestCode);
                break;
            case R.id.takeorder_coupon:
                Coupon.startForResult(this, true, schoolId, cidsJson);
                break;
            case R.id.takeorder_agreement://服务协议
                String url = "https://api.laundry.example/index.php?r=m/wheel/announce ";
                ActWebview.start(TakeOrder.this, url);
                break;

            case R.id.takeorder_dcoin_check:
                //判断是否使用袋鼠币。是的话就刷新商品价格
                //仅在订单金额大于0时才可选择使用
                float totalMoney = goodsTotal + serviceFee + protectTotal - couponPrice;
                // Ticking coins is only allowed when there is a balance and something left to pay,
                // e.g. goods 10 with a coupon of 10 leaves 0, so the box is unticked; refreshTotal
                // reads the box state, which also covers unticking.
                if (dcoinBalance > 0 && totalMoney > 0)
                    refreshTotal(couponPrice);
                else {
                    dcoinCheck.setChecked(false);
                }
                break;
            case R.id.takeorder_commit://提交订单
                submitOrder();
                break;
            // Pickup slots come from the preview, and a new adapter is built on each open; picking
            // a slot closes the popup and shows the slot text, which submitOrder then sends.
            case R.id.takeorder_time://预计取件时间
                if (addressId == 0) {//未添加地址情况下
                    UiUtils.showToast(getApplicationContext(), "请选择收货地址");
                    return;
                }
                pickupTimeAdapter = new PickupTimeAdapter(pickupSections, this);
                pickupTimeAdapter.setOnTimeSlotSelectedListener(new PickupTimeAdapter.OnTimeSlotSelectedListener() {
                    @Override
                    public void onTimeSlotSelected(int position) {
                        closePopup(popupWindow);
                        pickupTimeView.setText(pickupSections.get(position));
                    }
                });
                timeRecycler.setAdapter(pickupTimeAdapter);
                showPopup(timePopupView, Gravity.BOTTOM, R.style.pop_translate_anim);
                break;
            // The dim frame behind popups closes the current one, except while an order is
            // awaiting payment.
            case R.id.takeorder_frame://pop父布局
                if (!isPaying) {
                    closePopup(popupWindow);
                }
                break;
            case R.id.protectView_agreement://协议
                url = "https://api.laundry.example/index.php?r=m/wheel/support";
                ActWebview.start(TakeOrder.this, url);
                break;
            // 价格对话框
            case R.id.takeorder_protect:
                //添加保价
                showPopup(protectPopupView, Gravity.BOTTOM, R.style.pop_translate_anim);
                break;
            // Confirming needs the agreement box; the loops only decide the status label, while
            // the amount comes from the prices onSelect kept.
            case R.id.protectView_commit://保价
                //判断checked
                if (protectAgreeCheck.isChecked()) {
                    closePopup(popupWindow);
                    //设置保价
                    boolean hasChecked = false;
                    for (int i = 0; i < protectList.size(); i++) {
                        for (int j = 0; j < protectList.get(i).getProtect().size(); j++) {
                            TakeOrderBean.DataBean.OrderProtectBean.PriceRange range = protectList.get(i).getProtect().get(j);
                            if (range.isSelect()) {
                                hasChecked = true;
                                break;
                            }
                        }
                    }
                    protectTotal = basicProtectPrice + extraProtectPrice;
                    protectFeeView.setText("￥" + protectTotal);
                    if (hasChecked) {
                        protectStatusView.setText("已保价");
                        protectFeeView.setVisibility(View.VISIBLE);
                    } else {
                        protectStatusView.setText("未保价");
                        protectFeeView.setVisibility(View.GONE);
                    }

                    refreshTotal(couponPrice);
                } else {
                    UiUtils.showToast(getApplicationContext(), "请阅读并同意服务协议");
                }
                break;
            // The two pay rows swap check icons and set useAliPay, which requestAllowPay reads.
            case R.id.buy_weixin://微信
                useAliPay = false;
                aliCheckImage.setImageResource(R.drawable.icon_circle);
                weixinCheckImage.setImageResource(R.drawable.icon_duigou);
                break;
            case R.id.buy_ali://支付宝
                aliCheckImage.setImageResource(R.drawable.icon_duigou);
                weixinCheckImage.setImageResource(R.drawable.icon_circle);
                useAliPay = true;
                break;
            // Closing the pay popup leaves the created order unpaid and goes back to MainActivity.
            case R.id.buy_close:
                closePopup(popupWindow);
                UiUtils.showToast(getApplicationContext(), "支付未完成，请到我的订单内查看");
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.buy_commit:
                requestAllowPay(orderId);
                break;
            default:
                break;
        }
    }

    /**
     * Results are handled only on RESULT_OK; cancelled pickers leave the current state as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case addressRequestCode:
                    if (data != null) {
                        AddressDataBean address = null;
                        if (data.getBooleanExtra(HAS_ADDRESS_KEY, false)) {
                            address = (AddressDataBean) data.getSerializableExtra(ADDRESS_BEAN_KEY);
                            schoolId = address.getSchool_id();
                            // A new address reloads coupons for its school; no address reloads
                            // them for school 0. The local address hides the field, so the field
                            // keeps what loadOrderInfo set.
                            addressId = Integer.parseInt(address.getId());
                            loadCouponsByAddress(Integer.parseInt(address.getSchool_id()));
                        } else {
                            schoolId = "0";//空地址
                            addressId = 0;
                            loadCouponsByAddress(0);
                        }
                        showAddress(address);
                        // Resetting the slot text to the placeholder makes submitOrder ask for a
                        // pickup time again after any address change.
                        pickupTimeView.setText("请选择");
                    }
                    break;
                case Coupon.REQUEST_CODE://优惠券
                    if (data != null) {
                        CouponBean.DataBean exChangeBean = (CouponBean.DataBean) data.getSerializableExtra(Coupon.EXTRA_COUPON_BEAN);
                        // Picking the coupon already in use returns at once, skipping the list
                        // change and total refresh.
                        if (Integer.parseInt(exChangeBean.getId()) == couponId) //优惠券没有改变时
                        {
                            return;
                        }
                        // The picked coupon replaces the first entry of the list and becomes the
                        // only selected one; with an empty list it is just added.
                        if (coupons.size() > 0) {
                            for (int i = 0; i < coupons.size(); i++)
                                coupons.get(i).setSelect(false);
                            OrderCouponBean orderCoupon = new OrderCouponBean();
                            orderCoupon.setSelect(true);
                            orderCoupon.setId(Integer.parseInt(exChangeBean.getId()));
                            orderCoupon.setPrice(exChangeBean.getPrice());
                            couponId = Integer.parseInt(exChangeBean.getId());
                            coupons.remove(0);
                            coupons.add(0, orderCoupon);
                            couponAdapter.notifyDataSetChanged();
                            showCouponDeduction(true, exChangeBean.getPrice());
                            couponPrice = Float.parseFloat(exChangeBean.getPrice());
                        } else {
                            OrderCouponBean orderCoupon = new OrderCouponBean();
                            orderCoupon.setSelect(true);
                            orderCoupon.setId(Integer.parseInt(exChangeBean.getId()));
                            orderCoupon.setPrice(exChangeBean.getPrice());
                            couponId = Integer.parseInt(exChangeBean.getId());
                            couponPrice = Float.parseFloat(exChangeBean.getPrice());
                            coupons.add(orderCoupon);
                            couponAdapter.notifyDataSetChanged();
                            showCouponDeduction(true, exChangeBean.getPrice());

                        }
                        refreshTotal(couponPrice);
                    }
                    break;
                // The album is opened with the category's current photos, so its result is taken
                // as the full new set and replaces the old list in place.
                case AlbmActivity.REQUEST_CODE_PICK://订单照片
                    if (data != null) {
                        //先获取已存在图片
                        List<ImgBean> selectedPhotos = (List<ImgBean>) data.getSerializableExtra(AlbmActivity.selectPhotoListExtra);
                        List<ImgBean> imgs = goodsPhotoBeans.get(photoPosition).getImgBeans();
                        if (imgs == null) {
                            imgs = new ArrayList<>();
                        }
                        imgs.clear();
                        imgs.addAll(selectedPhotos);
                        goodsPhotoBeans.get(photoPosition).setImgBeans(imgs);
                        goodsPhotoAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * A showing popup swallows every key while paying and closes on back otherwise; back is also
     * ignored while the submit loading popup is up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (isPaying) {//支付中不能退出pop窗口
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                closePopup(popupWindow);
                popupFrame.setVisibility(View.GONE);
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup != null && loadingPopup.isShowing()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On API 23 and above, storage and camera permission must be granted before the album opens; a
     * denial shows the permission dialog and a rationale request does nothing.
     */
    private void openAlbum(final int maxCount, final List<ImgBean> imgs, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    new PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            AlbmActivity.startForResult(TakeOrder.this, maxCount, imgs, requestCode);
                        }

                        @Override
                        public void onRationaleRequired(List<String> requestPermissions) {

                        }

                        @Override
                        public void onPermissionsDenied(List<String> requestPermissions) {
                            showPermissionDialog(TakeOrder.this);
                        }
                    });
        } else {
            AlbmActivity.startForResult(this, maxCount, imgs, requestCode);
        }
    }

    /**
     * One PopupWindow is shared; showPopup swaps in the insurance, pickup-time or pay view, so
     * only one can show at a time and closePopup closes whichever it is.
     */
    private void initPopups() {
        //公用的PopupWindow
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.pop_translate_anim);
        //服务保价
        protectPopupView = LayoutInflater.from(this).inflate(R.layout.pop_protect_fee, null, false);
        protectPopupFeeView = (TextView) protectPopupView.findViewById(R.id.protectView_fee);
        RecyclerViewNoTouch recyclerView = (RecyclerViewNoTouch) protectPopupView.findViewById(R.id.protectView_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        protectAdapter = new ProtectAdapter(protectList, this);
        protectAdapter.setListener(this);
        recyclerView.setAdapter(protectAdapter);

        protectAgreeCheck = (CheckBox) protectPopupView.findViewById(R.id.protectView_check);
        TextView agreementText = (TextView) protectPopupView.findViewById(R.id.protectView_agreement);
        agreementText.setOnClickListener(this);
        Button commitButton = (Button) protectPopupView.findViewById(R.id.protectView_commit);
        commitButton.setOnClickListener(this);
        //取件时间
        timePopupView = LayoutInflater.from(this).inflate(R.layout.pop_ordertime, null, false);
        timeRecycler = (RecyclerView) timePopupView.findViewById(R.id.takeorder_item_recycler);
        timeRecycler.setLayoutManager(new LinearLayoutManager(this));
        //支付方式
        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_order_buytime, null, false);
        ImageView close = (ImageView) payPopupView.findViewById(R.id.buy_close);
        weixinCheckImage = (ImageView) payPopupView.findViewById(R.id.buy_weixin_select);
        aliCheckImage = (ImageView) payPopupView.findViewById(R.id.buy_ali_select);
        RelativeLayout ali = (RelativeLayout) payPopupView.findViewById(R.id.buy_ali);
        RelativeLayout weixin = (RelativeLayout) payPopupView.findViewById(R.id.buy_weixin);
        payButton = (Button) payPopupView.findViewById(R.id.buy_commit);

        ali.setOnClickListener(this);
        weixin.setOnClickListener(this);
        close.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Also sets userInfo, whose token every later request in this activity reads, so this must
     * finish being called before them.
     */
    private void loadOrderInfo() {
        userInfo = UserSession.getInstance(getApplicationContext());
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        Observable<TakeOrderBean> observable = service.queryOrderPreview(AppUtils.encodeToken(userInfo.token), cidsJson);
        new RequestExecutor<TakeOrderBean>().requestWithLoading(true, this, observable, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                TakeOrderBean bean = (TakeOrderBean) result;
                if (bean.getCode() == 0) {
                    // The red span runs from index 4 to one before the end, covering from the
                    // fifth character through the number and leaving the closing bracket plain.
                    dcoinBalance = bean.getData().getBlance();
                    String dcoinText = "袋鼠币（总数 " + dcoinBalance + "）";
                    SpannableString dcoinSpan = new SpannableString(dcoinText);
                    dcoinSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_red)),
                            4, dcoinText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dcoinView.setText(dcoinSpan);
                    dcoinRatio = bean.getData().getRatio();
                    serviceFee = bean.getData().getTotal_fee();
                    serviceFeeView.setText(String.format(Locale.getDefault(), "￥%1s", serviceFee));
                    //保价
                    protectList.clear();
                    // Only insurance groups whose cid is among the ordered goods are kept, in cid
                    // set order; onSelect treats position 0 as the first group and position 1 as
                    // the second.
                    List<TakeOrderBean.DataBean.OrderProtectBean> list = bean.getData().getOrder_protect();
                    for(String cid : goodsCids){
                        for(int i = 0; i<list.size(); i++){
                            if(cid.equals(list.get(i).getCid())){
                                protectList.add(list.get(i));
                            }
                        }
                    }
                    protectAdapter.notifyDataSetChanged();

                    //预计取件时间
                    pickupSections.clear();
                    pickupSections.addAll(bean.getData().getPickup_section());
                    // The coupon total arrives as a string and is parsed to an int; a non-numeric
                    // value throws here.
                    int couponsCount = Integer.parseInt(bean.getData().getCoupons_total());
                    couponCountView.setText(String.format(Locale.getDefault(), "共%1s张", couponsCount));
                    //地址信息
                    if (bean.getData().getUser_address() == null) {
                        address = null;
                        schoolId = "";
                        addressId = 0;
                        showAddress(address);
                    } else {
                        // A server-side address replaces whatever was shown and sets the school
                        // used for coupon lookups.
                        schoolId = bean.getData().getUser_address().getSchool_id();
                        address = bean.getData().getUser_address();
                        addressId = Integer.parseInt(address.getId());
                        showAddress(address);
                    }

                    //优惠券
                    if (bean.getData().getUser_coupons() == null ||
                            bean.getData().getUser_coupons().size() == 0) {
                        showCouponDeduction(false, "0");
                        couponPrice = 0;
                        couponId = 0;
                        refreshTotal(couponPrice);
                    } else {
                        //优惠券处理
                        coupons.clear();
                        // The first coupon is preselected, and its id and price become the current
                        // deduction.
                        bean.getData().getUser_coupons().get(0).setSelect(true);//默认使用第一张

                        couponId = bean.getData().getUser_coupons().get(0).getId();
                        coupons.addAll(bean.getData().getUser_coupons());
                        couponAdapter.notifyDataSetChanged();
                        showCouponDeduction(true, bean.getData().getUser_coupons().get(0).getPrice());
                        couponPrice = Float.parseFloat(bean.getData().getUser_coupons().get(0).getPrice());
                        refreshTotal(couponPrice);
                    }
                } else {
                    UiUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                Logger.info("what", e.getMessage());
                finish();
            }
        });
    }

    /**
     * Null shows only the select-address prompt; otherwise name, phone and detail plus address
     * show, and for a default address the first six characters of the text are colored blue.
     */
    private void showAddress(AddressDataBean address) {
        if (address == null) {
            selectAddressView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            selectAddressView.setVisibility(View.GONE);
            nameView.setText(address.getLinkman());
            phoneView.setText(address.getMobile());
            if (address.getIsdefault().equals("1")) {//默认地址，前面加上默认地址标识
                SpannableString default_address = new SpannableString(getText(R.string.default_address) + address.getDetail() + address.getAddress());
                default_address.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)),
                        0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                addressView.setText(default_address);
            } else {
                addressView.setText(address.getDetail() + address.getAddress());
            }
        }
    }

    /**
     * Tapping the selected coupon clears it, giving couponId 0 and a deduction of "-￥0.0"; tapping
     * another selects it and clears all the rest.
     */
    @Override
    public void onCouponClick(int position) {
        for (int i = 0; i < coupons.size(); i++) {
            if (position == i) {
                if (coupons.get(i).isSelect()) {
                    coupons.get(i).setSelect(false);
                    couponId = 0;
                    couponPrice = 0;
                } else {
                    coupons.get(i).setSelect(true);
                    couponId = coupons.get(i).getId();
                    couponPrice = Float.parseFloat(coupons.get(position).getPrice());
                }
            } else {
                coupons.get(i).setSelect(false);
            }
        }
        couponAdapter.notifyDataSetChanged();
        couponMoneyView.setText(String.format(Locale.getDefault(), "-￥%1s", couponPrice));
        refreshTotal(couponPrice);
    }

    /**
     * Replaces the coupon list for a school and, like loadOrderInfo, preselects the first one; an
     * empty result clears the list and the deduction; a request error closes the activity.
     */
    private void loadCouponsByAddress(int schoolId) {
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        Observable<CouponByAddressBean> observable = service.queryOrderInfo(AppUtils.encodeToken(userInfo.token), schoolId, cidsJson);
        new RequestExecutor<CouponByAddressBean>().requestWithLoading(true, this, observable, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                CouponByAddressBean bean = (CouponByAddressBean) result;
                if (bean.getCode() == 0) {
                    if (bean.getData().getUser_coupons() == null ||
                            bean.getData().getUser_coupons().size() == 0) {
                        showCouponDeduction(false, "0");
                        coupons.clear();
                        couponAdapter.notifyDataSetChanged();
                        couponPrice = 0;
                        couponId = 0;

                    } else {
                        coupons.clear();
                        coupons.addAll(bean.getData().getUser_coupons());
                        coupons.get(0).setSelect(true);
                        couponId = coupons.get(0).getId();
                        couponAdapter.notifyDataSetChanged();
                        showCouponDeduction(true, coupons.get(0).getPrice());
                        couponPrice = Float.parseFloat(bean.getData().getUser_coupons().get(0).getPrice());
                    }
                    couponCountView.setText(String.format(Locale.getDefault(), "共%1s张", bean.getData().getCoupons_total()));
                    refreshTotal(couponPrice);
                } else {
                    UiUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                finish();
                Logger.info("what", e.getMessage());
            }
        });
    }

    /**
     * Checks run in order, address then pickup time then agreement, and the first failure shows a
     * toast and stops before the loading popup appears.
     */
    private void submitOrder() {
        if (addressId == 0) {
            UiUtils.showToast(getApplicationContext(), "请选择收货地址");
            return;
        }
        // The placeholder text counts as empty, so it cannot be sent as a slot.
        String selectedTime = pickupTimeView.getText().toString();
        selectedTime = selectedTime.equals("请选择") ? "" : selectedTime;
        if (TextUtils.isEmpty(selectedTime)) {
            UiUtils.showToast(getApplicationContext(), "请选择取件时间");
            return;
        }
        if (!agreementCheck.isChecked()) {
            UiUtils.showToast(getApplicationContext(), "请阅读并同意服务声明");
            return;
        }
        loadingPopup = UiUtils.createLoadingPopup(this);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.showAtLocation(commitButton, Gravity.CENTER, 0, 0);
        //根据是否使用袋鼠币调整
        String selectedSection = pickupTimeView.getText().toString();
        // usedBalance is 1 when coins are ticked and 0 otherwise; the server gets only this flag,
        // not the amount from refreshTotal.
        if (dcoinCheck.isChecked()) {
            submitOrderAsync(selectedSection, 1);
        } else {
            submitOrderAsync(selectedSection, 0);
        }
    }

    /**
     * Photo compression and the request are started on a new thread, so bitmap decoding stays off
     * the UI thread.
     */
    private void submitOrderAsync(final String pickupSection, final int usedBalance) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postOrder(addressId, pickupSection, couponId, usedBalance, buildImageParts());
            }
        }).start();
    }

    /**
     * Adds the text fields to the map that already holds the photo parts; the insurance ids come
     * from the current onSelect picks.
     */
    private void postOrder(int addressId, String pickupSection, int couponId, int usedBalance,
                           Map<String, RequestBody> body) {
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        body.put("token", AppUtils.toTextBody(AppUtils.encodeToken(userInfo.token)));
        body.put("address_id", AppUtils.toTextBody(String.valueOf(addressId)));
        body.put("pickup_section", AppUtils.toTextBody(pickupSection));
        body.put("coupon_id", AppUtils.toTextBody(String.valueOf(couponId)));
        body.put("used_blance", AppUtils.toTextBody(String.valueOf(usedBalance)));
        // order_id is always "0" here.
        body.put("order_id", AppUtils.toTextBody(String.valueOf(0)));
        // The goods go as one JSON array part built by goodsToJson.
        body.put("goods", AppUtils.toJsonBody(goodsToJson(goodsList)));
        //保价选择
        StringBuilder sb = new StringBuilder();
        // protect_id joins the selected basic and extra ids, where "0" means none was chosen. The
        // comma goes in after the basic id when both are chosen. Basic "3" with extra "17" gives
        // "3,17", one of them alone gives "3" or "17", and neither gives "".
        if(!basicProtectId.equals("0"))
            sb.append(basicProtectId);
        if(!extraProtectId.equals("0"))
            sb.append(extraProtectId);

        if(!basicProtectId.equals("0") && !extraProtectId.equals("0"))//如果都选，需添加逗号
           sb.insert(basicProtectId.length(), ",");
        body.put("protect_id", AppUtils.toTextBody(sb.toString()));
        Observable<UserTakeOrderBean> observable = service.submitOrder(body);
        new RequestExecutor<UserTakeOrderBean>().requestWithLoading(false, this, observable, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                dismissPopup(loadingPopup);
                clearImageCache();
                UserTakeOrderBean bean = (UserTakeOrderBean) result;
                // The cached compressed photos are deleted on success and on error; a positive
                // pay_amount keeps the user here in the pay popup, while zero goes straight to the
                // success screen.
                if (bean.getCode() == 0) {
                    if (bean.getData() != null) {
                        if (bean.getData().getPay_amount() != null &&
                                Double.parseDouble(bean.getData().getPay_amount()) > 0) {
                            isPaying = true;//标记当前状态为支付中，该状态下如果弹出pop则不能退出
                            orderId = bean.getData().getOrder_id();
                            showPopup(payPopupView, Gravity.BOTTOM, R.style.pop_translate_anim);
                            payButton.setText(String.format(Locale.getDefault(), "去支付 ￥ %1s 元",
                                    bean.getData().getPay_amount()));
                        } else {
                            OrderCommitSuccess.launch(TakeOrder.this, bean.getData().getOrder_id(), false);
                            finish();
                        }
                    } else {
                        UiUtils.showToast(getApplicationContext(), bean.getMsg());
                    }
                } else {
                    UiUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                Logger.info("what", e.getMessage());
                clearImageCache();
                dismissPopup(loadingPopup);
            }
        });
    }

    /**
     * Each good becomes one LoadGoodsBean of goods id, count and quantity; the count is clothNums
     * for type 1, max_num for type 0 and 1 otherwise, and the items are joined with commas, e.g.
     * two goods give "[{...},{...}]".
     */
    private String goodsToJson(List<GoodsBean> list) {
        Gson gson = new Gson();
        StringBuilder result = new StringBuilder();
        result.append("[");
        for (int x = 0; x < list.size(); x++) {
            GoodsBean bean = list.get(x);
            int nums = 1;
            if (bean.getType() == 1) {
                nums = bean.getClothNums();
            } else if(bean.getType() == 0){
                nums = bean.getMax_num();
            }
            LoadGoodsBean goodsBean = new LoadGoodsBean(bean.getGoods_id(), nums, bean.getGoodsNums());
            if (x == list.size() - 1) {
                result.append(gson.toJson(goodsBean));
            } else {
                result.append(gson.toJson(goodsBean));
                result.append(",");
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * Collects the photo parts for every category that has a photo list; categories with none add
     * nothing.
     */
    private Map<String, RequestBody> buildImageParts() {
        Map<String, RequestBody> bodyMap = new HashMap<>();

        for(int i = 0; i < goodsPhotoBeans.size(); i++){
            if(goodsPhotoBeans.get(i).getImgBeans() != null){
                compressAndAddImages(goodsPhotoBeans.get(i).getImgBeans(),
                        goodsPhotoBeans.get(i).getCid(), bodyMap, null);
            }
        }
        return bodyMap;
    }

    /**
     * fos is reassigned for each photo, so the value passed in is never read; each photo is saved
     * as JPEG at quality 50 in the cache folder under its own file name.
     */
    private void compressAndAddImages(List<ImgBean> list, String cid,
                                      Map<String, RequestBody> bodyMap, FileOutputStream fos) {
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i).getFilePath();
            File imgFile = new File(path);
            Bitmap bmp = BitmapFactory.decodeFile(path);
            // A photo that is gone or cannot be decoded is left out of the order.
            if (bmp == null) continue;
            // Two photos with the same file name under one cid share both the cache file and the
            // map key, so the later one replaces the earlier.
            File compressedImg = getImageFile(imgFile.getName());
            try {
                fos = new FileOutputStream(compressedImg);
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With cid "1" and a photo "a.jpg", the map key becomes attention_imgs[]";
            // filename="c_1_aa.jpg.
            RequestBody photo = RequestBody.create(MediaType.parse("image/jpeg"), compressedImg);
            // 文件名拼在key里，作为multipart的文件部分上传
            bodyMap.put("attention_imgs[]\"; filename=\"c_" + cid + "_a" + compressedImg.getName(), photo);
        }
    }

    /**
     * The pay_result is a JSON object whose fields fill the WeChat PayReq; a missing key throws
     * JSONException, which is printed, and then no request is sent. The outcome arrives as a
     * broadcast to onPayResult.
     */
    private void payWithWeChat(String info) {
        try {
            JSONObject json = new JSONObject(info);
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, json.getString("appid"), false);
            wxapi.registerApp(json.getString("appid"));
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepay_id");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            wxapi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands the result
     * map to payHandler as message 0.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                AlipayPayTask alipay = new AlipayPayTask(TakeOrder.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private ProtectAdapter protectAdapter;


    /**
     * Single choice within a group: tapping an item toggles it and clears the others, e.g. in
     * group 0 with A at 5 and B at 8, tapping B sets the basic price to 8 and its id, and tapping
     * B again resets them to 0 and "0".
     */
    @Override
    public void onSelect(int parentPosition, int position) {
        for (int i = 0; i < protectList.get(parentPosition).getProtect().size(); i++) {
            TakeOrderBean.DataBean.OrderProtectBean.PriceRange range = protectList.get(parentPosition).getProtect().get(i);
            if (position == i) {
                range.setSelect(!range.isSelect());
            }else {
                range.setSelect(false);
            }
        }

        //刷新金额
        if (protectList.get(parentPosition).getProtect().get(position).isSelect())
        {
            // Only the first two groups set prices and ids; selections in any later group change
            // the list but not the amounts.
            if (parentPosition == 0){
                basicProtectPrice = protectList.get(parentPosition).getProtect().get(position).getPrice();
                basicProtectId = protectList.get(parentPosition).getProtect().get(position).getProtect_id();
            }

            else if (parentPosition == 1) {
                extraProtectPrice = protectList.get(parentPosition).getProtect().get(position).getPrice();
                extraProtectId = protectList.get(parentPosition).getProtect().get(position).getProtect_id();
            }

        } else {
            if (parentPosition == 0)
            {
                basicProtectPrice = 0;
                basicProtectId = "0";
            }
            else if (parentPosition == 1)
            {
                extraProtectPrice = 0;
                extraProtectId = "0";
            }
        }
        // The popup shows the live sum of both groups, but the order total changes only when the
        // popup is confirmed.
        protectAdapter.notifyDataSetChanged();
        float money = basicProtectPrice + extraProtectPrice;

        //设置金额
        protectPopupFeeView.setText(String.format(Locale.getDefault(), "保价金额：￥%1s", money));
    }

    /**
     * Opens the photo viewer on the category's file paths, starting at the tapped photo.
     */
    @Override
    public void onGoodsPhotoClick(int subPosition, int resPosition) {
        GoodsPhotoBean bean = goodsPhotoBeans.get(subPosition);
        ArrayList<String> list = new ArrayList<>();
        for(ImgBean img : bean.getImgBeans()){
            list.add(img.getFilePath());
        }
        PhotoDetail.start(false, this, list, resPosition);
    }

    /**
     * Removes the photo from its category's list in place; the adapter reads the same list.
     */
    @Override
    public void onGoodsPhotoDelete(int subPosition, int resPosition) {
        goodsPhotoBeans.get(subPosition).getImgBeans().remove(resPosition);
        goodsPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Records which category the album result belongs to; a category holds at most 10 photos.
     */
    @Override
    public void onAddPhotoClick(int position) {
        this.photoPosition = position;
        openAlbum(10, goodsPhotoBeans.get(position).getImgBeans(), AlbmActivity.REQUEST_CODE_PICK);
    }

    /**
     * Success goes to the success screen; fail or cancel returns to MainActivity with the order
     * unpaid. The receiver is unregistered on every broadcast, matching the registration made
     * before each WeChat payment.
     */
    @Override
    public void onPayResult(Context context, Intent intent) {
        String status = intent.getStringExtra("wechat_pay_status");
        if (status.equals("wechat_pay_success")) {
            closePopup(popupWindow);
            OrderCommitSuccess.launch(this, orderId, false);
            finish();
        } else if (status.equals("wechat_pay_fail")
                || status.equals("wechat_pay_cancel")) {
            closePopup(popupWindow);
            UiUtils.showToast(getApplicationContext(), "支付未完成，请到我的订单内查看");
            startActivity(new Intent(this, MainActivity.class));
        }
        unregisterReceiver(payReceiver);
    }

    /**
     * payMethod 2 is Alipay and 1 is WeChat; WeChat is refused with a toast when its app is not
     * installed, and no request is sent then.
     */
    private void requestAllowPay(int orderId) {
        int payMethod;
        if (useAliPay) {
            payMethod = 2;
        } else {
            UMShareAPI share = UMShareAPI.get(this);
            if (!share.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                UiUtils.showToast(getApplicationContext(), "您暂未安装微信程序");
                return;
            } else
                payMethod = 1;
        }
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        Observable<AllowPayBean> observable = service.checkAllowPay(AppUtils.encodeToken(userInfo.token),
                orderId, payMethod);
        new RequestExecutor<AllowPayBean>().requestWithLoading(true, this, observable, new RequestExecutor.ResultListener() {

            @Override
            public void onSuccess(Object result) {
                AllowPayBean allowPay = (AllowPayBean) result;
                if (allowPay.getCode() == 0) {
                    // The pay popup stays open while the payment app runs; its result closes it
                    // later through onPayResult or payHandler.
                    if (allowPay.getData().isAllow_pay()) {
                        if (useAliPay) {
                            payWithAlipay(allowPay.getData().getPay_result());
                        } else {
                            registerReceiver(payReceiver, createWeChatPayFilter(), VIPApplication.BROADCAST_PERMISSION, null);
                            payWithWeChat(allowPay.getData().getPay_result());
                        }
                    } else {
                        UiUtils.showToastResource(getApplicationContext(), R.string.order_not_allow_pay);
                    }
                } else {
                    // A non-zero code closes the pay popup and shows the server's message.
                    closePopup(popupWindow);
                    UiUtils.showToast(getApplicationContext(), allowPay.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                closePopup(popupWindow);
                Logger.info("what", e.getMessage());
            }
        });
    }

    /**
     * Shows the dim frame first, then puts the given view in the shared window anchored on the
     * decor view.
     */
    private void showPopup(View contentView, int gravity, int animationStyle) {
        popupFrame.setVisibility(View.VISIBLE);
        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(animationStyle);
        popupWindow.showAtLocation(this.getWindow().getDecorView(), gravity, 0, 0);
    }

    /**
     * Hides the dim frame even when no popup is showing.
     */
    private void closePopup(PopupWindow popup) {
        popupFrame.setVisibility(View.GONE);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Dismisses without touching the dim frame, so it fits the loading popup, which never shows
     * the frame.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Where the compressed copy of an order photo goes: the app's cache, under its own name. */
    private File getImageFile(String name) {
        File dir = new File(getCacheDir(), "order_images");
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Deletes every file in the order image folder; a missing folder gives a null list, which the
     * loop condition covers.
     */
    private void clearImageCache() {
        File[] files = new File(getCacheDir(), "order_images").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Shows or hides the coupon row and amount together; the price text is shown as given, without
     * being parsed.
     */
    private void showCouponDeduction(boolean show, String price) {
        if (show) {
            couponRecycler.setVisibility(View.VISIBLE);
            couponMoneyView.setVisibility(View.VISIBLE);
            couponMoneyView.setText("-￥" + price);
        } else {
            couponRecycler.setVisibility(View.GONE);
            couponMoneyView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity through a WeakHandler, so a message that comes after the activity is gone
     * is dropped.
     */
    private class PayResultHandler extends WeakHandler {
        public PayResultHandler(Object target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (payHandler.getTarget() == null)
                return;
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        closePopup(popupWindow);
                        // A successful Alipay result is reported to the server before the success
                        // screen opens, and the report's outcome is ignored.
                        confirmPayment(resultStatus, resultInfo);
                        OrderCommitSuccess.launch(TakeOrder.this, orderId, false);
                        finish();
                        return;
                    } else {
                        closePopup(popupWindow);
                        UiUtils.showToast(getApplicationContext(), "支付未完成，请到我的订单内查看");
                        startActivity(new Intent(TakeOrder.this, MainActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the Alipay status and result string in the background; both callbacks are left empty,
     * so the user flow never waits on this report.
     */
    private void confirmPayment(String resultStatus, String resultInfo) {
        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        Observable<BaseBean> observable = service.reportAlipayResult(AppUtils.encodeToken(userInfo.token), resultInfo, resultStatus,1);
        new RequestExecutor<BaseBean>().requestSilently(this, observable, new RequestExecutor.ResultListener() {

            @Override
            public void onSuccess(Object baseBean) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Coins cover at most the amount left, e.g. balance 500 with ratio 100 gives 5.0; goods 20
     * plus fee 3 plus insurance 2 minus coupon 5 leaves 20, so 5.0 is deducted by 500 coins and
     * 15.0 is shown when coins are ticked.
     */
    private void refreshTotal(float couponPrice) {
        float dcoinPrice = 0;
        if (dcoinBalance > 0) {
            //折算
            float max = (float) dcoinBalance / dcoinRatio;
            // If only 3 were left, the deduction would be 3 and the hint would show 300 coins; at
            // 0 or below the hint hides.
            float needMoney = goodsTotal + serviceFee + protectTotal - couponPrice;
            if (needMoney > 0) {
                dcoinPrice = max > needMoney ? needMoney : max;
                dcoinDeductView.setVisibility(View.VISIBLE);
                dcoinDeductView.setText(String.format(Locale.getDefault(),
                        "可用%1s袋鼠币抵扣%2s元", dcoinRatio * dcoinPrice, dcoinPrice));
            } else {
                dcoinDeductView.setVisibility(View.GONE);
            }
        } else {
            dcoinDeductView.setVisibility(View.GONE);
        }
        // With coins unticked the hint still shows, but the total leaves it out; both branches
        // clamp the total at 0.
        if (dcoinCheck.isChecked()) {//刷新消费金额
            float last = goodsTotal + serviceFee + protectTotal - couponPrice - dcoinPrice;
            last = Math.max(last, 0);
            useMoneyView.setText("￥" + last);
        } else {
            float last = goodsTotal + serviceFee + protectTotal - couponPrice;
            useMoneyView.setText("￥" + Math.max(last, 0));
        }
    }

}
