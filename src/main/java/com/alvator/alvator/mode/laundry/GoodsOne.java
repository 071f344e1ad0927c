/*
 * Shows the first page's single item: an image, its name, a sale price text, an optional
 * struck-through original price and the category's notes. The view is inflated once and reused
 * across recreations of the fragment's view. The add button asks the hosting GoodsInfo to open its
 * count dialog, and GoodsInfo calls showGoodsInfo once the category response arrives.
 */
package com.alvator.alvator.mode.laundry;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.bean.GoodsInfoBean.DataBean;
import com.alvator.alvator.mvpbase.BaseFragment;
import com.alvator.alvator.views.RoundImageView;

/**
 * 第一页物品Fragment
 */
public class GoodsOne extends BaseFragment implements OnClickListener
{
    /** 根布局 */
    private View             rootView;
    /** 顶部图片 */
    private RoundImageView   topImage;
    /** 添加衣物按钮 */
    private ImageView        addButton;
    /** 衣物名称 */
    private TextView         descView;
    /** 原价 */
    private TextView         priceView;
    /** 售价 */
    private TextView         sellPriceView;
    /** 注意事项 */
    private TextView         attentionView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        /** 先判断有没有 */
        if (rootView != null)
        {
            // When the ViewPager recreates this page, the kept view is detached from its old
            // parent and returned, so data already shown survives; a kept view without a parent is
            // inflated again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
                return rootView;
            }
        }
        // Inflated without attaching, since the ViewPager adds the returned view itself.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goods_one, container, false);
        bindViews(rootView);
        return rootView;
    }

    /** 初始化UI */
    private void bindViews(View rootView)
    {
        topImage = (RoundImageView) rootView.findViewById(R.id.goods_one_top_img);
        addButton = (ImageView) rootView.findViewById(R.id.goods_one_add);
        descView = (TextView) rootView.findViewById(R.id.goods_one_desc);
        priceView = (TextView) rootView.findViewById(R.id.goods_one_price);
        sellPriceView = (TextView) rootView.findViewById(R.id.goods_one_sell_price);
        attentionView = (TextView) rootView.findViewById(R.id.goods_one_attention);
        // The click handler casts the host to GoodsInfo, so this fragment works only inside that
        // activity.
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.goods_one_add:
            ((GoodsInfo) getActivity()).showNumsDialog();
            break;
        }
    }

    public void showGoodsInfo(DataBean goodsOne)
    {
        /** 温馨提示 */
        attentionView.setText(goodsOne.getDescription());
        // Only the first goods entry is shown, which matches the template that GoodsInfo copies
        // into the cart.
        GoodsBean goodsBean = goodsOne.getGoods().get(0);
        /** 装饰图片 */
        Glide.with(getActivity())
                .load(goodsBean.getSrc())
                .into(topImage);
        /** 物品名字 */
        descView.setText(goodsBean.getName());
        /** 物品售价 */
        sellPriceView.setText(goodsBean.getDiscount_description());
        /** 物品原价 */
        if (!TextUtils.isEmpty(goodsBean.getPrice_description()))
        {
            // The original price appears only when its description is non-empty; the
            // strike-through flag is added to the existing flags, keeping the others.
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(goodsBean.getPrice_description());
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
