package com.alvator.alvator.mvpbase;

import android.view.View;

/**
 * View side of a screen: showData receives a T, and initViews binds widgets from the root view.
 */
public interface BaseView<T> {
    public void showData(T data);
    public void initViews(View rootView);
}
