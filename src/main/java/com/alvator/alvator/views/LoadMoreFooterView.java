package com.alvator.alvator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.e;
import com.aspsine.swipetoloadlayout.g;

/**
 * Footer that only changes its own text in response to these calls.
 */
public class LoadMoreFooterView extends TextView implements e,g {
    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void a() {
        setText("正在加载...");
    }

    @Override
    public void b() {
        setText("");
    }

    @Override
    public void a(int i, boolean b, boolean b1) {
        // i at or below minus the view height shows the release prompt. With height 120, i=-130
        // qualifies. When b is true, the done text shows instead.
        if (!b) {
            if (i <= -getHeight()) {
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
    public void c() {

    }

    @Override
    public void d() {
        setText("完成");
    }

    @Override
    public void e() {
        setText("");
    }
}
