/*
 * Drives the item-selection screen of a laundry order: two pages in a ViewPager, a sliding tab
 * indicator, a cart summary and an order button. On attach, one category request fills both pages,
 * the service fee, the notice text, the per-entry item limit and the template used for first-page
 * cart entries. The first page adds entries by piece count through an input dialog, and the second
 * page adds entries by goods id with a flying-ball animation. Both paths merge into the shared
 * cartGoods list and then refresh the summary. The cart can be edited in GoodsPackage, whose
 * returned list replaces cartGoods, and only checked entries are passed to TakeOrder.
 */
package com.alvator.alvator.mode.laundry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.FragmentAdapter;
import com.alvator.alvator.anim.BezierEvaluator;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.bean.GoodsInfoBean;
import com.alvator.alvator.bean.GoodsInfoBean.DataBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * 送洗-物品选择界面
 */
public class GoodsInfo extends BaseActivity implements OnClickListener
{

    /**
     * Request code that onActivityResult matches, so only results from the GoodsPackage launch
     * replace the cart.
     */
    private static final int         REQUEST_GOODS_PACKAGE = 1;
    /** 主容器 */
    private LinearLayout             mainLayout;
    /** 弹出软键盘的handler */
    private KeyboardHandler          handler;
    /** 标题条返回按钮 */
    private ImageView                ivBack;
    /** 广播内容 */
    private TextView                 tvBroadcast;
    /** 第一个TAB */
    private TextView                 tvGoodsOne;
    /** 第二个TAB */
    private TextView                 tvGoodsTwo;
    /** Tab页指示器 */
    private FrameLayout              indicatorLayout;
    /** ViewPager */
    private ViewPager                viewPager;
    /** 购物车容器 */
    private RelativeLayout           packageLayout;
    /** 购物车件数 */
    private TextView                 tvGoodsNums;
    /** 总价 */
    private TextView                 tvAllMoney;
    /** 服务费 */
    private TextView                 tvServiceFee;
    /** 提交订单 */
    private TextView                 btnCommitOrder;
    /** Fragment容器 */
    private List<Fragment>           fragments            = new ArrayList<>();
    /** 第一个Fragment */
    private GoodsOne                 goodsOneFragment;
    /** 第二个Fragment */
    private GoodsTwo                 goodsTwoFragment;
    /** 屏幕宽度 */
    private int                      screenWidth;
    /** Fragment切换时记录当前页面 */
    private int                      currentTab           = 0;
    /** 洗衣袋物品 */
    private List<GoodsBean>          cartGoods            = new ArrayList<>();
    /** 物品模板 */
    private GoodsBean                goodsTemplate        = new GoodsBean();
    /** 输入件数的弹窗 */
    private Dialog                   numsDialog;
    /** 件数输入框 */
    private EditText                 numsInput;
    /** 单次最大输入件数 */
    private int                      maxNums;
    /** 初始化显示的页面 0 - 第一页，1 - 第二页 */
    private int                      initialPage          = 0;
    /** 服务费 */
    private float                    serviceFee           = 0.0F;
    /** 是否可送洗，0 - 不可，1 - 可 */
    private int                      allowAddOne          = 0, allowAddTwo = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The window, the handler and the views below all depend on the superclass setup and the
        // inflated layout, so these calls run after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsinfo);
        // Loads the session before the category request reads its token in requestGoodsInfo.
        userInfo = UserSession.getInstance(this);
        /** 安全的handler */
        handler = new KeyboardHandler(this);
        // Must run before initViews, because initViewPager uses initialPage to choose the starting
        // page.
        readExtras();
        initViews();
    }

    /** 获得页面被启动时传递过来的数据 */
    private void readExtras()
    {
        initialPage = getIntent().getIntExtra("currentPage", 0);
    }

    /**
     * 初始化界面
     */
    private void initViews()
    {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        ivBack = (ImageView) findViewById(R.id.title_back);
        tvBroadcast = (TextView) findViewById(R.id.goods_broadcast);
        tvGoodsOne = (TextView) findViewById(R.id.goods_one);
        tvGoodsTwo = (TextView) findViewById(R.id.goods_two);
        indicatorLayout = (FrameLayout) findViewById(R.id.goods_indicate);
        viewPager = (ViewPager) findViewById(R.id.goods_vp);
        packageLayout = (RelativeLayout) findViewById(R.id.goods_package);
        tvAllMoney = (TextView) findViewById(R.id.goods_all_money);
        tvServiceFee = (TextView) findViewById(R.id.goods_service_fee);
        btnCommitOrder = (TextView) findViewById(R.id.goods_commit_order);
        tvGoodsNums = (TextView) findViewById(R.id.goods_nums);
        /** 初始化TAB指示器位置 */
        DisplayMetrics dm = new DisplayMetrics();
        // Measures the full display width; screenWidth later drives both the indicator width and
        // its scroll offsets.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorLayout.getLayoutParams();
        // The indicator covers one of the two tabs, so it is half the screen wide; on a 1080 px
        // screen that is 540 px.
        lp.width = screenWidth / 2;
        indicatorLayout.setLayoutParams(lp);
        // The indicator must be sized before the pager is built, because setCurrentItem can fire
        // scroll callbacks that move it.
        initViewPager();
        ivBack.setOnClickListener(this);
        tvGoodsOne.setOnClickListener(this);
        tvGoodsTwo.setOnClickListener(this);
        packageLayout.setOnClickListener(this);
        btnCommitOrder.setOnClickListener(this);
    }

    /** 初始化VP */
    private void initViewPager()
    {
        // The fragments are created once and kept in fields so that requestGoodsInfo can hand each
        // of them its category data.
        if (goodsOneFragment == null)
        {
            goodsOneFragment = new GoodsOne();
        }
        if (goodsTwoFragment == null)
        {
            goodsTwoFragment = new GoodsTwo();
        }
        // The list order fixes the pages: the count-based page is index 0 and the goods-list page
        // is index 1.
        fragments.add(goodsOneFragment);
        fragments.add(goodsTwoFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentAdapter adapter = new FragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Moves the indicator by its left margin while the user swipes; currentTab is the
                // page that was selected before the swipe began.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorLayout.getLayoutParams();
                if (currentTab == 0 && position == 0)
                {
                    // With a 1080 px screen, swiping from page 0 at offset 0.5 gives 0 + 540 * 0.5
                    // = 270 px, which is halfway toward the second tab.
                    lp.leftMargin = (int) (((screenWidth / 2) * currentTab) + (screenWidth / 2) * (positionOffset));
                } else if (currentTab == 1 && position == 0)
                {
                    // When swiping back from page 1, position becomes 0 and the offset falls from
                    // 1 toward 0; at offset 0.5 this gives 540 + 540 * (0.5 - 1) = 270 px.
                    lp.leftMargin = (int) (((screenWidth / 2) * currentTab) + (screenWidth / 2)
                            * (positionOffset - 1));
                } else if (currentTab == 1 && position == 1)
                {
                    // When settled on page 1 the offset is 0, so the margin stays at 540 px, which
                    // is the second half of the screen.
                    lp.leftMargin = (int) (((screenWidth / 2) * currentTab) + screenWidth * positionOffset / 4);
                }
                indicatorLayout.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position)
            {
                // Records the new page, and onPageScrolled reads it to pick the margin formula for
                // the next swipe.
                currentTab = position;
                switch (position)
                {
                case 0:
                    resetTabColors();
                    tvGoodsOne.setTextColor(getResources().getColor(R.color.text_color_blue));
                    break;
                case 1:
                    resetTabColors();
                    tvGoodsTwo.setTextColor(getResources().getColor(R.color.text_color_blue));
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // Opens the page requested by the launching intent; 0 is the first page and 1 is the
        // second.
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Requests the categories once the window is attached, so the first page's views already
        // exist when showGoodsInfo writes to them.
        requestGoodsInfo();
    }

    /** 重置TAB */
    private void resetTabColors()
    {
        // Turns both tabs black so that the caller can then mark only the active tab blue.
        tvGoodsOne.setTextColor(getResources().getColor(R.color.text_color_black));
        tvGoodsTwo.setTextColor(getResources().getColor(R.color.text_color_black));
    }

    /** 更新购物车汇总 */
    private void updateCartSummary()
    {
        // Recomputes the badge, the total and the button colour from scratch each time, so entries
        // changed in GoodsPackage are counted the same way as newly added ones.
        if (cartGoods.size() > 0)
        {
            float allCost = 0.0f;
            int allNums = 0;
            for (GoodsBean goodsBean : cartGoods)
            {
                // Entries unchecked in the cart are skipped for both the count and the total.
                if (goodsBean.getIsCheck() != 1)
                {
                    continue;
                }
                allNums += goodsBean.getGoodsNums();
                float sellPrice = goodsBean.getSell_price();
                // For example, two checked entries, one at 10.0 x 2 and one at 5.0 x 1, give
                // allNums 3 and allCost 25.0.
                allCost = allCost + sellPrice * goodsBean.getGoodsNums();
            }
            // A cart whose entries are all unchecked hides the badge and greys the button, just
            // like an empty cart does.
            if (allNums > 0)
            {
                tvGoodsNums.setVisibility(View.VISIBLE);
                tvGoodsNums.setText(allNums + "");
                btnCommitOrder.setBackgroundColor(getResources().getColor(R.color.text_color_blue));
            } else
            {
                tvGoodsNums.setVisibility(View.GONE);
                btnCommitOrder.setBackgroundColor(getResources().getColor(R.color.text_color_grey_light));
            }
            // The %1s format renders the float through its string form, so a total of 25.0 shows
            // as "25.0".
            tvAllMoney.setText(String.format(Locale.getDefault(), "总计  ￥%1s", allCost));
        } else
        {
            tvGoodsNums.setVisibility(View.GONE);
            btnCommitOrder.setBackgroundColor(getResources().getColor(R.color.text_color_grey_light));
            tvAllMoney.setText(String.format(Locale.getDefault(), "总计  ￥%1s", 0.00));
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.title_back:
            finish();
            break;
        case R.id.goods_one:
            resetTabColors();
            tvGoodsOne.setTextColor(getResources().getColor(R.color.text_color_blue));
            viewPager.setCurrentItem(0);
            break;
        case R.id.goods_two:
            resetTabColors();
            tvGoodsTwo.setTextColor(getResources().getColor(R.color.text_color_blue));
            viewPager.setCurrentItem(1);
            break;
        case R.id.goods_nums_commit:// 提交衣物件数
            // Handles the confirm button inside the count dialog that showNumsDialog builds;
            // numsInput refers to that dialog's field.
            if (TextUtils.isEmpty(numsInput.getText().toString()))
            {
                UiUtils.showToast(getApplicationContext(), "请输入衣物件数");
                return;
            }
            // The check against maxNums comes before the check for zero or less, so with maxNums
            // still 0 (no response yet) every positive entry is rejected as over the limit.
            int clothNums = Integer.parseInt(numsInput.getText().toString());
            if (clothNums > maxNums)
            {
                UiUtils.showToast(getApplicationContext(), "请输入" + maxNums + "件以内的衣物件数");
                return;
            }
            if (clothNums <= 0)
            {
                UiUtils.showToast(getApplicationContext(), "请输入衣物件数");
                return;
            }
            GoodsBean goodsBean = new GoodsBean();
            boolean isAdd = false;
            int index = 0;
            // Entries are matched by piece count. For example, if the cart holds a 3-piece entry
            // and the user enters 3 again, that entry's goodsNums goes up by 1; if the user enters
            // 5, a new entry is added.
            if (cartGoods.size() != 0)
            {
                for (int i = 0; i < cartGoods.size(); i++)
                {
                    // Second-page entries are copied with clothNums 0, and input here must be
                    // above 0, so this loop only matches entries added from the dialog.
                    if (cartGoods.get(i).getClothNums() == clothNums)
                    {
                        isAdd = false;
                        index = i;//获得该件数商品的位置
                        break;
                    } else
                    {
                        isAdd = true;
                    }
                }
                if (isAdd)
                {
                    // New entries copy the fields of the first-page template with the entered
                    // piece count, and they start out checked.
                    copyGoodsFields(goodsBean, goodsTemplate, clothNums);
                    cartGoods.add(goodsBean);
                } else
                {
                    cartGoods.get(index).setGoodsNums(cartGoods.get(index).getGoodsNums() + 1);
                }
            } else
            {
                copyGoodsFields(goodsBean, goodsTemplate, clothNums);
                cartGoods.add(goodsBean);
            }
            // The dialog is dismissed only after valid input, so on bad input it stays open beside
            // the toast.
            numsDialog.dismiss();
            updateCartSummary();
            break;
        case R.id.goods_package:// 进入购物车
            // Hands the whole cart to GoodsPackage, including unchecked entries, so they can be
            // re-checked there.
            openGoodsPackage(cartGoods, serviceFee);
            break;
        case R.id.goods_commit_order:// 提交订单
            boolean hasChecked = false;
            for (GoodsBean bean : cartGoods)
            {
                // Becomes true as soon as any entry is checked, and it never resets within the
                // loop.
                hasChecked = bean.getIsCheck() == 1 ? true : hasChecked;
            }
            if (cartGoods.size() == 0)
            {
                UiUtils.showToast(getApplicationContext(), "请选择要送洗的衣物");
                return;
            }
            if (!hasChecked)
            {
                UiUtils.showToast(getApplicationContext(), "请选择要送洗的衣物");
                return;
            }
            // Only checked entries go to the order screen; unchecked ones stay in the cart.
            List<GoodsBean> goods = new ArrayList<>();
            for (GoodsBean bean : cartGoods)
            {
                if (bean.getIsCheck() == 1)
                {
                    goods.add(bean);
                }
            }
            TakeOrder.start(this, goods);
            break;
        }
    }

    /** 请求商品数据 */
    @SuppressWarnings("unchecked")
    private void requestGoodsInfo()
    {
        // Fetches both categories with the encoded session token; the response is expected to hold
        // them in order, the first page's category first.
        Observable<GoodsInfoBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .queryCategories(AppUtils.encodeToken(userInfo.token));
        new RequestExecutor<GoodsInfoBean>().requestWithLoading(true, this, observable,
                new RequestExecutor.ResultListener()
                {
                    @Override
                    public void onSuccess(Object obj)
                    {
                        GoodsInfoBean result = (GoodsInfoBean) obj;
                        // A code of 0 means success. Any other code shows the server message and
                        // closes the screen, since the pages cannot work without this data.
                        if (result.getCode() == 0)
                        {
                            List<DataBean> data = result.getData();
                            DataBean goodsOne = data.get(0);
                            DataBean goodsTwo = data.get(1);
                            allowAddOne = goodsOne.getIs_allow();
                            allowAddTwo = goodsTwo.getIs_allow();
                            // The per-entry limit and, below, the template both come from the
                            // first goods item of the first category.
                            maxNums = goodsOne.getGoods().get(0).getMax_num();
                            if (!TextUtils.isEmpty(goodsOne.getNotice_content()))
                            {
                                tvBroadcast.setVisibility(View.VISIBLE);
                                tvBroadcast.setText(goodsOne.getNotice_content());
                            }
                            // The fee is kept for GoodsPackage; a fee of 0 shows the free-service
                            // text, and any other value shows the formatted amount.
                            serviceFee = goodsOne.getShipping_fee();
                            if (goodsOne.getShipping_fee() == 0)
                            {
                                tvServiceFee.setText("免服务费");
                            } else
                            {
                                tvServiceFee.setText(String.format(Locale.getDefault(), "服务费：￥%1s", serviceFee));
                            }
                            // Fills the first page, then sets the template that the count dialog
                            // copies; before this, goodsTemplate is an empty bean.
                            goodsOneFragment.showGoodsInfo(goodsOne);
                            goodsTemplate = goodsOne.getGoods().get(0);
                            goodsTwoFragment.setData(goodsTwo);
                        } else
                        {
                            UiUtils.showToast(getApplicationContext(), result.getMsg());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed request also closes the screen after a toast, and the error
                        // message is then logged.
                        UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                        finish();
                        Logger.info("what", e.getMessage());
                    }
                });
    }


    /**
     * 弹出输入衣物件数的对话框
     *
     */
    public void showNumsDialog()
    {
        // allowAddOne holds the first category's flag from the response; it is 0 until the
        // response arrives, so adding is refused before that.
        if (allowAddOne == 0)
        {
            UiUtils.showToast(getApplicationContext(), "物品不可加入洗衣袋");
        } else
        {
            AlertDialog.Builder timeDialog = new AlertDialog.Builder(this);
            // A new dialog is built on each call, and numsInput is reassigned to it, so onClick
            // always reads the field of the latest dialog.
            numsDialog = new Dialog(this, R.style.time_dialog);
            numsDialog.setCancelable(true);
            numsDialog.setContentView(R.layout.dialog_nums_input);
            Window window = numsDialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.pop_scale_anim);
            numsInput = (EditText) numsDialog.findViewById(R.id.goods_nums_input);
            Button commit = (Button) numsDialog.findViewById(R.id.goods_nums_commit);
            // The confirm button is routed to this activity's onClick under goods_nums_commit.
            commit.setOnClickListener(this);
            numsDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    // Once the dialog is visible, message 0 tells KeyboardHandler to raise the
                    // soft keyboard for the count field.
                    handler.sendEmptyMessage(0);
                }
            });
            numsDialog.show();
        }
    }

    /** 加入购物车，做属性的复制 */
    public void addGoodsToCart(int x, int y, GoodsBean bean)
    {
        // Called with the tapped screen point; allowAddTwo is the second category's flag and is 0
        // until the response arrives.
        if (allowAddTwo == 0)
        { UiUtils.showToast(getApplicationContext(), "物品不可加入洗衣袋"); } else
        {
            // The animation starts before the cart update; the badge pulse it schedules uses the
            // count that updateCartSummary sets.
            playAddAnimation(x, y, packageLayout);

            GoodsBean goodsBean = new GoodsBean();
            boolean isAdd = false;
            int index = 0;
            String id = bean.getGoods_id();
            if (cartGoods.size() != 0)
            {
                for (int i = 0; i < cartGoods.size(); i++)
                {
                    // Entries are matched by goods id here. Repeating an id raises that entry's
                    // goodsNums by 1, and a new id adds a copied entry.
                    if (cartGoods.get(i).getGoods_id().equals(id))
                    {
                        isAdd = false;
                        index = i;//获得商品的位置
                        break;
                    } else
                    {
                        isAdd = true;
                    }
                }
                if (isAdd)
                {
                    // Piece count 0 marks second-page entries, so the count-based matching in
                    // onClick never pairs with them.
                    copyGoodsFields(goodsBean, bean, 0);
                    cartGoods.add(goodsBean);
                } else
                {
                    cartGoods.get(index).setGoodsNums(cartGoods.get(index).getGoodsNums() + 1);
                }
            } else
            {
                copyGoodsFields(goodsBean, bean, 0);
                cartGoods.add(goodsBean);
            }
            updateCartSummary();
        }
    }

    /** goodsBean属性赋值操作 */
    private void copyGoodsFields(GoodsBean goodsBean, GoodsBean sourceBean, int clothNums)
    {
        // copy所有字段
        goodsBean.setName(sourceBean.getName());
        goodsBean.setSrc(sourceBean.getSrc());
        goodsBean.setType(sourceBean.getType());
        goodsBean.setMax_num(sourceBean.getMax_num());
        goodsBean.setCid(sourceBean.getCid());
        goodsBean.setGoods_id(sourceBean.getGoods_id());
        goodsBean.setPrice(sourceBean.getPrice());
        goodsBean.setPrice_description(sourceBean.getPrice_description());
        goodsBean.setSell_price(sourceBean.getSell_price());
        goodsBean.setDiscount_description(sourceBean.getDiscount_description());
        // Each copied entry starts checked, so it counts in the summary and the order until the
        // user unchecks it in GoodsPackage.
        goodsBean.setCheck(1);// 选中
        goodsBean.setClothNums(clothNums);// 件数
        // The copy starts one above the source's own goodsNums.
        goodsBean.setGoodsNums(sourceBean.getGoodsNums() + 1);// 选择的件数+1
    }

    /** 启动洗衣袋页 */
    private void openGoodsPackage(List<GoodsBean> cartGoods, float serviceFee)
    {
        Intent intent = new Intent(this, GoodsPackage.class);
        // The cast requires cartGoods to be an ArrayList, which holds because the field is created
        // as one and is only cleared and refilled afterwards.
        intent.putParcelableArrayListExtra("goodsInPackage", (ArrayList<? extends Parcelable>) cartGoods);
        intent.putExtra("serviceFee", serviceFee);
        startActivityForResult(intent, REQUEST_GOODS_PACKAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are RESULT_OK with data, so backing out of GoodsPackage
        // leaves the cart as it was.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case REQUEST_GOODS_PACKAGE:
                if (data != null)
                {
                    List<GoodsBean> cartGoods = data.getParcelableArrayListExtra("goodsInPackageResult");
                    // The cart is cleared and refilled in place rather than replaced, so the field
                    // keeps the same list object.
                    this.cartGoods.clear();
                    this.cartGoods.addAll(cartGoods);
                    updateCartSummary();
                }
                break;
            }
        }
    }

    /**
     * 加入购物车动画
     */
    private void playAddAnimation(int x, int y, View targetView)
    {
        final int[] start_location = new int[2];
        final int[] end_location = new int[2];
        start_location[0] = x;
        start_location[1] = y;
        targetView.getLocationOnScreen(end_location);
        final PointF startP = new PointF();
        final PointF endP = new PointF();
        final PointF controlP = new PointF();
        startP.x = start_location[0];
        startP.y = start_location[1];
        // The ball ends 30 px to the right of the cart container's top-left corner.
        endP.x = end_location[0] + 30;
        endP.y = end_location[1];
        // The control point lies level with the start and directly above or below the target,
        // which bends the path toward the cart.
        controlP.x = end_location[0];
        controlP.y = start_location[1];
        final ImageView tvBall = new ImageView(this);
        // A temporary 35 dp ball is added to the main layout and positioned at the start point
        // before it moves.
        mainLayout.addView(tvBall);
        tvBall.setImageResource(R.drawable.tj);// 设置飞入动画的图片
        tvBall.getLayoutParams().width = AppUtils.dip2px(this, 35);
        tvBall.getLayoutParams().height = tvBall.getLayoutParams().width;
        tvBall.setVisibility(View.VISIBLE);
        tvBall.setX(startP.x);
        tvBall.setY(startP.y);
        // BezierEvaluator, built with controlP, gives the point for each frame between startP and
        // endP; the update listener below moves the ball there.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(controlP), startP, endP);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                PointF pointF = (PointF) animation.getAnimatedValue();
                tvBall.setX(pointF.x);
                tvBall.setY(pointF.y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // Removes the ball once its flight ends, so repeated adds do not leave views
                // behind in mainLayout.
                tvBall.setVisibility(View.GONE);
                mainLayout.removeView(tvBall);
            }
        });
        // 物品加入购物车的文字动画
        ObjectAnimator scaleXAnimatorButton = ObjectAnimator.ofFloat(tvGoodsNums, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleYAnimatorButton = ObjectAnimator.ofFloat(tvGoodsNums, "scaleY", 1f, 1.5f, 1f);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        // The set's duration applies to each child animator, so the flight takes 300 ms and the
        // badge pulse another 300 ms.
        mAnimatorSet.setDuration(300);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The badge grows to 1.5x and back only after the flight has finished, with its X and Y
        // scaling together.
        mAnimatorSet.play(scaleXAnimatorButton).with(scaleYAnimatorButton).after(valueAnimator);
        mAnimatorSet.start();
    }

    /**
     * Launches this screen; currentPage becomes initialPage via readExtras, where 0 is the first
     * page and 1 is the second.
     */
    public static void start(Context context, int currentPage)
    {
        Intent mainIntent = new Intent(context, com.alvator.alvator.mode.laundry.GoodsInfo.class);
        mainIntent.putExtra("currentPage", currentPage);
        context.startActivity(mainIntent);
    }

    /** 安全的handler */
    private class KeyboardHandler extends WeakHandler
    {
        public KeyboardHandler(Object target)
        {
            super(target);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Does nothing when the handler reports no target, so a message that arrives after the
            // activity is gone touches no views.
            if (handler.getTarget() == null)
            {
                return;
            }
            switch (msg.what)
            {
            case 0:// 自动弹出键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggling rather than forcing lets the keyboard appear for the count field
                // without further focus handling.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
        }
    }
}
