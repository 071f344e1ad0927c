/*
 * A text header for the swipe-to-load layout that shows the state of a pull-to-refresh: empty
 * before and after, a pull or release prompt while moving, a loading text while refreshing and a
 * done text on completion.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

public class RefreshHeaderView extends TextView implements SwipeRefreshTrigger,SwipeTrigger {
    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the release prompt once the refresh starts.
     */
    @Override
    public void onRefresh() {
        setText("正在刷新...");
    }

    @Override
    public void onPrepare() {
        setText("");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            // y at or above the view height shows the release prompt. With height 120, y=130
            // qualifies. When isComplete is true, the done text shows instead.
            if (y >= getHeight()) {
                setText("释放刷新");
            } else {
                setText("下拉刷新");
            }
        } else {
            setText("完成");
        }
    }

    /**
     * Release leaves whatever text the last move set.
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
