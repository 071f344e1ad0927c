/*
 * A RecyclerView that ignores touch: touchEnabled is only ever false here, so neither handler
 * reaches the RecyclerView logic, and both report the event as not handled.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerViewNoTouch extends RecyclerView {
    private boolean touchEnabled=false;
    public RecyclerViewNoTouch(Context context) {
        super(context);
    }

    public RecyclerViewNoTouch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewNoTouch(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With &&, the super call is skipped whenever touchEnabled is false.
        return touchEnabled && super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return touchEnabled && super.onInterceptTouchEvent(e);
    }
}
