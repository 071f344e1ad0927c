package com.alvator.alvator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * Footer that only changes its own text in response to these calls.
 */
public class LoadMoreFooterView extends TextView implements SwipeLoadMoreTrigger,SwipeTrigger {
    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onLoadMore() {
        setText("正在加载...");
    }

    @Override
    public void onPrepare() {
        setText("");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // y at or below minus the view height shows the release prompt. With height 120, y=-130
        // qualifies. When isComplete is true, the done text shows instead.
        if (!isComplete) {
            if (y <= -getHeight()) {
                setText("释放加载");
            } else {
                setText("上拉加载");
            }
        } else {
            setText("完成");
        }
    }

    /**
     * Leaves the current text unchanged.
     */
    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        setText("完成");
    }

    @Override
    public void onReset() {
        setText("");
    }
}
