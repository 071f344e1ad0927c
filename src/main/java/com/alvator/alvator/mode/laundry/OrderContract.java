/*
 * Pairs the order screen's presenter and view types; neither adds members to BaseContract or
 * BaseView.
 */
package com.alvator.alvator.mode.laundry;

import com.alvator.alvator.mvpbase.BaseContract;
import com.alvator.alvator.mvpbase.BaseView;

public class OrderContract {
    public interface OrderPresenter extends BaseContract {
    }

    public interface OrderView extends BaseView<OrderPresenter> {
    }
}
