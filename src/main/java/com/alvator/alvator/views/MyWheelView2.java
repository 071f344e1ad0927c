/*
 * Builds a selection wheel as a frame that holds two coloured divider lines and, on top of them, a
 * vertical LinearLayout of TextViews moved by its scroll position. Each row is itemHeight tall and
 * the wheel is visibleCount rows high, so the lines frame the middle row. Drags scroll the inner
 * layout and recompute selectedIndex from velocity or position. On release a Scroller animation
 * snaps the selected row onto centerIndex, and the listener receives its index and text. Every
 * row's style is redone whenever the selection is recomputed.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.util.Logger;

import java.util.ArrayList;

public class MyWheelView2 extends FrameLayout {
    public MyWheelView2(Context context) {
        super(context);
        init(context, null);
    }

    public MyWheelView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * The inner wheel is built from the same attributes, so its row height and count are known
     * before the divider margins are derived from them.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wheelView = new WheelView(context, attrs);
        wheelView.setLayoutParams(params);
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        int height = wheelView.totalHeight;
        Logger.debug("devuser", "height=" + height);
        // The line width defaults to 2 dp.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyWheelView);
        lineWidth = (int) array
                .getDimension(R.styleable.MyWheelView_lineWidth, wheelView.toPixels(TypedValue.COMPLEX_UNIT_DIP, 2));// 默认是2dp
        lineColor = array.getColor(R.styleable.MyWheelView_lineColor, Color.BLACK);// 默认是黑色
        array.recycle();
        // Example: with itemHeight 150 px, totalHeight 1050 and lineWidth 6, the top line sits at
        // 525 − 75 + 6 = 456 px and the bottom one at 525 + 75 − 6 = 594.
        int topLineMargin = height / 2 - wheelView.itemHeight / 2 + lineWidth;
        int bottomLineMargin = height / 2 + wheelView.itemHeight / 2 - lineWidth;
        LayoutParams topLineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                lineWidth);
        LayoutParams bottomLineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                lineWidth);
        View topLine = new View(context);
        topLine.setBackgroundColor(lineColor);
        topLineParams.topMargin = topLineMargin;
        topLine.setLayoutParams(topLineParams);
        addView(topLine);
        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(lineColor);
        bottomLineParams.topMargin = bottomLineMargin;
        bottomLine.setLayoutParams(bottomLineParams);
        addView(bottomLine);
        // Added last so the transparent wheel is drawn over the lines.
        addView(wheelView);
    }

    private WheelView wheelView;

    private int lineColor;
    private int lineWidth;

    public WheelView getWheelView() {
        return wheelView;
    }

    public void setData(ArrayList<String> items) {
        wheelView.setData(items);
    }


    public class WheelView extends LinearLayout {
        /**
         * 当前选择的索引
         */
        private int selectedIndex;
        private int visibleCount;// 可见的item数量
        private int itemHeight;// 每个item的高度
        private int viewWidth;// 控件宽度
        private int totalHeight;// 控件总高度
        private int lastY;// 上一次触摸的y
        /**
         * Row of the visible window that the selection snaps to; after setData it is visibleCount
         * / 2.
         */
        private int centerIndex;// 中心位置的item索引

        private ArrayList<TextView> itemViews;
        private Scroller scroller;
        private VelocityTracker velocityTracker;

        private Context context;
        private LayoutParams itemParams;
        private OnSelectedListener listener;

        private int normalTextSize = 16;
        private int normalTextColor;
        private int selectedTextSize = 20;
        private int selectedTextColor;

        public WheelView(Context context) {
            super(context);
            init(context, null);
        }

        public WheelView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        private void init(Context context, AttributeSet attrs) {
            this.setOrientation(LinearLayout.VERTICAL);
            this.context = context;
            scroller = new Scroller(context);
            velocityTracker = VelocityTracker.obtain();
            visibleCount = 7;
            itemHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, 50);
            selectedTextColor = Color.BLACK;
            normalTextColor = Color.GRAY;

            // Text sizes are applied through setTextSize(float), so they are in sp.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyWheelView);
            visibleCount = array.getInteger(R.styleable.MyWheelView_visibleCount, visibleCount);
            itemHeight = (int) array.getDimension(R.styleable.MyWheelView_itemHeight, itemHeight);
            selectedTextSize = array.getInteger(R.styleable.MyWheelView_selectedTextSize, selectedTextSize);
            selectedTextColor = array.getColor(R.styleable.MyWheelView_selectedTextColor, selectedTextColor);
            normalTextSize = array.getInteger(R.styleable.MyWheelView_normalTextSize, normalTextSize);
            normalTextColor = array.getColor(R.styleable.MyWheelView_normalTextColor, normalTextColor);
            // Defaults to the middle row, e.g. 3 for 7 visible rows.
            centerIndex = array.getInteger(R.styleable.MyWheelView_centerIndex, visibleCount / 2);
            array.recycle();
            // The wheel's height is fixed by these values, not by its content: 7 rows of 50 dp
            // give 350 dp.
            totalHeight = visibleCount * itemHeight;
            itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
            itemParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewWidth = getMeasuredWidth();
            // The measured height is totalHeight whatever the parent allows.
            setMeasuredDimension(viewWidth, totalHeight);
        }

        /**
         * Replaces all rows. selectedIndex starts at centerIndex, and scrolling by (centerIndex −
         * visibleCount/2) rows brings that item to the middle row: with 7 rows and a centerIndex
         * of 5, the layout scrolls by two rows. Afterwards centerIndex is visibleCount / 2, so a
         * later call starts at that index with no scroll.
         */
        public void setData(ArrayList<String> items) {
            removeAllViews();
            itemViews = new ArrayList<TextView>();
            selectedIndex = centerIndex;

            for (int i = 0; i < items.size(); i++) {
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(items.get(i));
                itemView.setLayoutParams(itemParams);
                itemViews.add(itemView);
                refreshTextStyles();
                smoothScrollBy((centerIndex - visibleCount / 2) * itemHeight);
                addView(itemView);
            }
            centerIndex = centerIndex - (centerIndex - visibleCount / 2);
            invalidate();
        }

        public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
            this.listener = onSelectedListener;
        }

        /**
         * ACTION_DOWN has no case of its own; lastY is stored for every event at the end, which
         * gives the first move its starting point.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (itemViews == null || itemViews.size() <= 0)
                return true;
            velocityTracker.addMovement(event);
            int moveY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // 修正滑动位移
                    int deltaY = moveY - lastY;
                    flingScroll(getScrollY(), deltaY);
                    break;
                case MotionEvent.ACTION_UP:
                    snapToItem(getScrollY());// 修正位置，使其整格显示
                    // Without a listener the release only settles the wheel.
                    if (listener != null) {
                        listener.onSelected(selectedIndex, itemViews.get(selectedIndex).getText().toString());
                    }
                    break;
            }
            lastY = moveY;
            return true;
        }

        /**
         * The selection is recomputed from the position before the move; then the content follows
         * the finger, so a drag down lowers scrollY.
         */
        private void flingScroll(int scrollY, int deltaY) {
            updateSelection(scrollY);
            scrollBy(0, -deltaY);
        }

        /**
         * The target scroll is (selectedIndex − centerIndex) rows. Example: itemHeight 150,
         * centerIndex 3, selectedIndex 4 and scrollY 200 give a target of 150 and a delta of −50,
         * animated over 100 ms.
         */
        private void snapToItem(int scrollY) {
            updateSelection(scrollY);
            int deltaY = (selectedIndex - centerIndex) * itemHeight - scrollY;
            smoothScrollBy(deltaY);
        }

        /**
         * Velocity is in pixels per 100 ms and is cleared afterwards, so each call sees only the
         * motion since the previous one.
         */
        private void updateSelection(int scrollY) {
            velocityTracker.computeCurrentVelocity(100);
            float velocityY = velocityTracker.getYVelocity();

            if (Math.abs(velocityY) >= itemHeight) {// 根据速度判断滚动方向，并计算出索引
                // toPixels with the px unit returns itemHeight unchanged. Example: itemHeight 150
                // and a downward velocity of 1500 give 1500 / 150 / 5 = 2, so the selection moves
                // two items back.
                int deltaItem = (int) (velocityY / toPixels(TypedValue.COMPLEX_UNIT_PX, itemHeight) / 5.0f);
                selectedIndex -= deltaItem;
            } else {// 速度较小时，根据滚动位置计算出索引
                if (scrollY > 0) {
                    // Rounds to the nearest row: scrollY 200 with itemHeight 150 gives 275 / 150 =
                    // 1, plus centerIndex 3 makes 4.
                    selectedIndex = (itemHeight / 2 + scrollY) / itemHeight + centerIndex;
                } else {
                    // Integer division truncates toward zero, so half a row is subtracted first:
                    // scrollY −200 gives −275 / 150 = −1, plus 3 makes 2.
                    selectedIndex = (scrollY - itemHeight / 2) / itemHeight + centerIndex;
                }
            }
            // 限制索引取值范围
            selectedIndex = Math.max(0, Math.min(selectedIndex, itemViews.size() - 1));
            refreshTextStyles();
            velocityTracker.clear();
        }

        // 刷新文本风格
        private void refreshTextStyles() {
            // Each row shrinks by 2 sp per step away from the selection while the result stays
            // positive, and otherwise keeps normalTextSize; with 16, a row two steps away gets 12.
            // The selected row gets the selected size and colour.
            for (int i = 0; i < itemViews.size(); i++) {
                TextView item = itemViews.get(i);
                item.setTextSize(normalTextSize);
                item.setTextColor(normalTextColor);
                // 处理透视效果
                int absIndex = Math.abs(i - selectedIndex);
                if (normalTextSize - absIndex * 2 > 0) {
                    item.setTextSize(normalTextSize - absIndex * 2);
                }
                if (i == selectedIndex) {
                    item.setTextSize(selectedTextSize);
                    item.setTextColor(selectedTextColor);
                }
            }
        }

        /**
         * Only starts the 100 ms animation; computeScroll applies it frame by frame.
         */
        private void smoothScrollBy(int deltaY) {
            scroller.startScroll(0, getScrollY(), 0, deltaY, 100);
            postInvalidate();
        }

        @Override
        public void computeScroll() {
            // True while the animation runs; each frame moves the scroll and requests the next
            // frame.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postInvalidate();
            }
        }

        /**
         * Converts a value in the given TypedValue unit to pixels, truncated to int.
         */
        public int toPixels(int unit, int size) {
            Resources r = context.getResources();
            return (int) TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        }
    }

    /**
     * Receives the clamped selected index and that row's text, once per ACTION_UP.
     */
    public interface OnSelectedListener {
        /**
         * <b>功能描述：</b>控件滚动选择完成后回调 <br>
         */
        public void onSelected(int selectedIndex, String item);
    }
}
