/*
 * Stand-in for SwipeToLoadLayout's SwipeToLoadLayout: a small pull-to-refresh / load-more layout.
 * Its children are found by kind, not by id: the header is the child implementing
 * SwipeRefreshTrigger, the footer the child implementing SwipeLoadMoreTrigger, the target the
 * other child. The target fills the layout, the header sits above it and the footer below it.
 * Dragging down while the target can't scroll up pulls the header in; releasing it once it is fully
 * shown starts refreshing. Dragging up at the bottom does the same for load-more, when enabled.
 * setRefreshing(true) / setLoadingMore(true) tell the trigger view and the listener at once;
 * setRefreshing(false) / setLoadingMore(false) complete and reset the trigger view and move the
 * content back.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;

    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** Offset of the content: positive while the header shows, negative while the footer shows. */
    private int offset;
    private final int touchSlop;
    private float downY;
    /** 1 while the header is being pulled down, -1 while the footer is pulled up, 0 otherwise. */
    private int dragDirection;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refresh) {
        if (refresh == refreshing) return;
        refreshing = refresh;
        // Jumps straight to the header's height, where the library scrolls there with an
        // animation.
        if (refresh) {
            if (headerView != null) setOffset(headerView.getMeasuredHeight());
            if (headerView instanceof SwipeRefreshTrigger) ((SwipeRefreshTrigger) headerView).onRefresh();
            if (refreshListener != null) refreshListener.onRefresh();
        } else {
            // Resets the trigger and the content at once, where the library waits a short
            // completion delay and then scrolls the content back.
            finish(headerView);
        }
    }

    public void setLoadingMore(boolean loadMore) {
        if (loadMore == loadingMore || (loadMore && !loadMoreEnabled)) return;
        loadingMore = loadMore;
        if (loadMore) {
            if (footerView != null) setOffset(-footerView.getMeasuredHeight());
            if (footerView instanceof SwipeLoadMoreTrigger) ((SwipeLoadMoreTrigger) footerView).onLoadMore();
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        } else {
            finish(footerView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any number of children is accepted, and the last plain child becomes the target; the
        // library throws IllegalStateException when there are more than three children.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (headerView == null && child instanceof SwipeRefreshTrigger) {
                headerView = child;
            } else if (footerView == null && child instanceof SwipeLoadMoreTrigger) {
                footerView = child;
            } else {
                targetView = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        if (footerView != null) measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
        if (targetView != null) {
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), top + targetView.getMeasuredHeight());
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragDirection != 0 || startDrag(ev.getY() - downY);
            default:
                return dragDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && !startDrag(ev.getY() - downY)) break;
                int y = (int) ((ev.getY() - downY) * DRAG_RATE);
                setOffset(dragDirection > 0 ? Math.max(0, y) : Math.min(0, y));
                SwipeTrigger trigger = trigger(dragDirection > 0 ? headerView : footerView);
                // onMove is called only during a finger drag, and always with isComplete and
                // automatic false; the library also reports its animated scrolls and the completed
                // state.
                if (trigger != null) trigger.onMove(offset, false, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                dragDirection = 0;
                break;
        }
        return true;
    }

    /** Starts a drag when dy passes the touch slop towards an edge that the target has reached. */
    private boolean startDrag(float dy) {
        if (refreshing || loadingMore || targetView == null || Math.abs(dy) <= touchSlop) return false;
        if (dy > 0 && headerView != null && !targetView.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < 0 && loadMoreEnabled && footerView != null && !targetView.canScrollVertically(1)) {
            dragDirection = -1;
        } else {
            return false;
        }
        downY += dragDirection * touchSlop;
        SwipeTrigger trigger = trigger(dragDirection > 0 ? headerView : footerView);
        if (trigger != null) trigger.onPrepare();
        return true;
    }

    private void release(boolean up) {
        View view = dragDirection > 0 ? headerView : footerView;
        SwipeTrigger trigger = trigger(view);
        if (trigger != null) trigger.onRelease();
        // The jump to the loading position and the reset to zero happen without animation, where
        // the library scrolls in both cases.
        if (up && offset != 0 && Math.abs(offset) >= view.getHeight()) {
            if (dragDirection > 0) setRefreshing(true);
            else setLoadingMore(true);
        } else {
            setOffset(0);
            if (trigger != null) trigger.onReset();
        }
    }

    private void finish(View view) {
        SwipeTrigger trigger = trigger(view);
        if (trigger != null) trigger.onComplete();
        setOffset(0);
        if (trigger != null) trigger.onReset();
    }

    private void setOffset(int y) {
        offset = y;
        layoutChildren();
        invalidate();
    }

    private static SwipeTrigger trigger(View view) {
        return view instanceof SwipeTrigger ? (SwipeTrigger) view : null;
    }
}
