/*
 * Declares an empty presenter interface and a view type bound to it, adding nothing to the base
 * contracts.
 */
package com.alvator.alvator.mode.mine;

import com.alvator.alvator.mvpbase.BaseContract;
import com.alvator.alvator.mvpbase.BaseView;

public class MineContract {
    public interface MinePresenter extends BaseContract {

    }
    public interface MineView extends BaseView<MinePresenter> {

    }

}
