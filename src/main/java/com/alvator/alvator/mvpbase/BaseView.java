package com.alvator.alvator.mvpbase;

import android.view.View;

/**
 * View side of a screen: setPresenter receives a T, and initViews binds widgets from the root view.
 */
public interface BaseView<T> {
    public void setPresenter(T presenter);
    public void initViews(View rootView);
}
