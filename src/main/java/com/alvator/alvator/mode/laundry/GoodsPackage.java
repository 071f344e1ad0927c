/*
 * Shows the laundry-bag cart that the caller sends and lets the user add, remove and check
 * entries. Each change edits cartGoods in place and calls refresh, which redraws the list and sums
 * price times count over checked entries. finish is overridden, so the back button in the title
 * bar returns the edited cart to the caller as an OK result.
 */
package com.alvator.alvator.mode.laundry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.adapter.GoodsPackageAdapter;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.mvpbase.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 洗衣袋: the cart that GoodsInfo hands over ("goodsInPackage"); counts and checks change here,
 * and the cart goes back as "goodsInPackageResult" when the page closes.
 */
public class GoodsPackage extends BaseActivity implements GoodsPackageAdapter.GoodsPackageListener
{
    /**
     * Owned here and handed to the adapter; the positions in adapter callbacks index into this
     * list.
     */
    private ArrayList<GoodsBean> cartGoods = new ArrayList<>();
    private GoodsPackageAdapter adapter;
    private TextView allMoneyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_package);
        // Null when the caller sent no list; the cart then starts empty.
        ArrayList<GoodsBean> goods = getIntent().getParcelableArrayListExtra("goodsInPackage");
        if (goods != null)
        {
            cartGoods.addAll(goods);
        }
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("洗衣袋");
        // Reads 0 when the extra is absent, which is shown as no service fee.
        float serviceFee = getIntent().getFloatExtra("serviceFee", 0);
        ((TextView) findViewById(R.id.package_service_fee)).setText(serviceFee == 0 ? "免服务费"
                : String.format(Locale.getDefault(), "服务费：￥%1s", serviceFee));
        allMoneyView = (TextView) findViewById(R.id.package_all_money);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.package_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsPackageAdapter(cartGoods, this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    public void onAddClick(int position)
    {
        // Adds one with no upper limit.
        cartGoods.get(position).setGoodsNums(cartGoods.get(position).getGoodsNums() + 1);
        refresh();
    }

    /** One less; the last one removes the entry from the cart. */
    @Override
    public void onRemoveClick(int position)
    {
        GoodsBean bean = cartGoods.get(position);
        // For example, 3 becomes 2, but at 1 the entry is removed instead of dropping to 0.
        if (bean.getGoodsNums() > 1)
        {
            bean.setGoodsNums(bean.getGoodsNums() - 1);
        } else
        {
            cartGoods.remove(position);
        }
        refresh();
    }

    /** wasChecked is the state before the tap (see GoodsPackageAdapter). */
    @Override
    public void onCheckChanged(int position, boolean wasChecked)
    {
        // Stores the opposite state: wasChecked true stores 0, false stores 1.
        cartGoods.get(position).setCheck(wasChecked ? 0 : 1);
        refresh();
    }

    private void refresh()
    {
        adapter.notifyDataSetChanged();
        float allCost = 0;
        for (GoodsBean bean : cartGoods)
        {
            // Only 1 counts as checked; for example, checked entries of 12.5 × 2 and 8 × 1 give
            // 33.0.
            if (bean.getIsCheck() == 1)
            {
                allCost += bean.getSell_price() * bean.getGoodsNums();
            }
        }
        // %1s prints the float's default text, so 33 shows as 33.0, with no rounding to two
        // decimals.
        allMoneyView.setText(String.format(Locale.getDefault(), "总计  ￥%1s", allCost));
    }

    @Override
    public void finish()
    {
        Intent data = new Intent();
        // Sent back even when nothing changed, so the caller always receives the current cart,
        // removals included.
        data.putParcelableArrayListExtra("goodsInPackageResult", cartGoods);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
