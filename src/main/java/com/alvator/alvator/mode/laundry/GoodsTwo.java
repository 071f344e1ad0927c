/*
 * Shows one category's goods in a vertical list and passes each add tap to the host GoodsInfo
 * activity. GoodsInfo pushes the category in through setData, which may come before or after the
 * view exists. Either way the list is filled, and once the adapter exists it is told to redraw. A
 * tap sends the tapped view's screen position and the goods at that row.
 */
package com.alvator.alvator.mode.laundry;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvator.alvator.R;
import com.alvator.alvator.adapter.GoodsTwoAdapter;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.bean.GoodsInfoBean.DataBean;
import com.alvator.alvator.mvpbase.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二页物品Fragment: the goods of the second category, each with an add button.
 */
public class GoodsTwo extends BaseFragment implements GoodsTwoAdapter.GoodsClickListener
{
    /**
     * Final and only ever cleared and refilled, so the reference handed to the adapter in
     * onCreateView stays the same list that setData fills.
     */
    private final List<GoodsBean> goods = new ArrayList<>();
    private GoodsTwoAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_goods_two, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.goods_two_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GoodsTwoAdapter(goods, getActivity());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /** Called by GoodsInfo when the categories arrive. */
    public void setData(DataBean goodsTwo)
    {
        goods.clear();
        goods.addAll(goodsTwo.getGoods());
        // Null until onCreateView has run; data set earlier waits in goods and is shown once the
        // adapter is built on that list.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAddClick(View v, int position)
    {
        // getLocationOnScreen writes x into index 0 and y into index 1, relative to the screen.
        // The cast requires this fragment to sit inside a GoodsInfo activity.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        ((GoodsInfo) getActivity()).addGoodsToCart(location[0], location[1], goods.get(position));
    }
}
