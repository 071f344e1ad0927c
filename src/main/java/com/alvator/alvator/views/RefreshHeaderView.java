package com.alvator.alvator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.f;
import com.aspsine.swipetoloadlayout.g;

/**
 * Header that only changes its own text in response to these calls.
 */
public class RefreshHeaderView extends TextView implements f,g {
    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void a() {
        setText("正在刷新...");
    }

    @Override
    public void b() {
        setText("");
    }

    @Override
    public void a(int i, boolean b, boolean b1) {
        if (!b) {
            // i at or above the view height shows the release prompt. With height 120, i=130
            // qualifies. When b is true, the done text shows instead.
            if (i >= getHeight()) {
                setText("释放刷新");
            } else {
                setText("下拉刷新");
            }
        } else {
            setText("完成");
        }
    }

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
