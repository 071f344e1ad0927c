package com.alvator.alvator.mode.laundry;

import android.content.Context;

/**
 * TakeOrder's presenter: the order screen sends its requests itself, so this only joins the view.
 */
public class OrderPresenterImpl implements OrderContract.OrderPresenter {
    private OrderContract.OrderView view;
    private Context context;

    public OrderPresenterImpl(OrderContract.OrderView view, Context context) {
        this.view = view;
        this.context = context;
    }
}
