/*
 * Presenter for the empty mine contract; it only keeps the view and context passed to its
 * constructor and defines no other behaviour.
 */
package com.alvator.alvator.mode.mine;

import android.content.Context;

public class MinePresenterImpl implements MineContract.MinePresenter {
    private MineContract.MineView view;
    private Context context;

    public MinePresenterImpl(MineContract.MineView view, Context context) {
        this.view = view;
        this.context = context;
    }
}
