/*
 * Draws a vertical text picker on a canvas: the item at selectedIndex sits in the centre, and the
 * others are stacked above and below it at a fixed spacing, with size and alpha falling off along
 * a parabola as they move away from the centre. Dragging changes offset. Once offset passes half a
 * spacing, the list is rotated (loop mode) or selectedIndex moves by one (non-loop), and offset is
 * pulled back by a full spacing. On release a Timer task posts ticks to a Handler, which walks
 * offset back to zero in fixed steps and then reports the centred text to the listener.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvator.alvator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {

    /**
     * Distance between neighbouring item centres, as a multiple of minTextSize; half of it is the
     * drag threshold for moving to the next item.
     */
    public static final float ITEM_SPACING_RATIO = 2.8f;
    /**
     * Pixels that offset moves toward zero on each settle tick.
     */
    public static final float SCROLL_STEP = 10.0f;

    private Context context;
    private Timer timer;
    private ScrollTask task;
    private List<String> items;
    private int selectedIndex;
    private int viewHeight,viewWidth;
    private Paint selectedPaint,normalPaint;

    private float baseTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    /**
     * Vertical shift of every item from its resting row, in pixels; positive moves items down. It
     * is zero once a settle finishes.
     */
    private float offset = 0;
    private float lastTouchY;
    private boolean measured = false;

    private boolean canScroll = true;

    // 默认是无限滚动
    private boolean loop = true;

    private OnSelectListener listener;

    /**
     * Created with the looper of the thread that builds the view, so ticks posted from the Timer
     * thread change offset and redraw on that thread. Example starting from offset 35: 25, 15, 5,
     * then 0, after which the task is cancelled and the listener notified.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(offset) < SCROLL_STEP) {
                offset = 0;
                if (task != null) {
                    task.cancel();
                    task = null;
                    // The task check lets a settle report its selection once, on the tick that
                    // stops it.
                    notifySelected();
                }
            } else {
                // 当前未滚动完成，继续滚动
                offset = offset - offset/Math.abs(offset) * SCROLL_STEP;
            }
            invalidate();
        }
    };

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        listener = selectListener;
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    public void setData(List<String> data) {
        items = data;
        // The initial selection is a quarter of the way into the list, e.g. index 2 of 8 items; no
        // rotation is applied here.
        selectedIndex = data.size() / 4;
        invalidate();
    }

    /**
     * In loop mode the list is rotated until the chosen item sits at index size/2, so items can be
     * drawn on both sides of it. Example: with 10 items and index 8, changeNum is -3, giving three
     * forward rotations; the item ends at index 5 and selectedIndex is 5. Without loop the index
     * is just stored.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        if (loop) {
            int changeNum = items.size() / 2 - selectedIndex;
            if (changeNum < 0) {
                for (int i = 0; i < -changeNum; i++) {
                    rotateForward();
                    selectedIndex--;
                }
            } else if (changeNum > 0) {
                for (int i = 0; i < changeNum; i++) {
                    rotateBackward();
                    selectedIndex++;
                }
            }
        }

        invalidate();
    }

    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Moves the first item to the end; in non-loop mode the list is left untouched.
     */
    private void rotateForward() {
        if(loop) {
            String head = items.get(0);
            items.remove(0);
            items.add(head);
        }
    }

    /**
     * Moves the last item to the front; in non-loop mode the list is left untouched.
     */
    private void rotateBackward() {
        if(loop) {
            String end = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, end);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth =  getMeasuredWidth();
        // Text sizes follow the measured height: with 700 px the centre size is 100 and the
        // smallest about 45.5.
        baseTextSize = viewHeight/7.0f;
        minTextSize = baseTextSize/2.2f;
        measured = true;
        invalidate();
    }

    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<String>();
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(ContextCompat.getColor(context,R.color.text1));
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(ContextCompat.getColor(context,R.color.text2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are zero until the first measure, so nothing is drawn before it, nor while there
        // are no items.
        if (!measured || items.isEmpty()) {
            return;
        }

        drawCenterItem(canvas);
    }

    /**
     * Example for a 700 px height: at rest the centre ratio is 1, giving size 100 and alpha 255.
     * The first neighbours sit 2.8 × 45.5 ≈ 127 px away, so the ratio is 1 − (127/175)² ≈ 0.47,
     * with size about 71 and alpha 183. The second ones, at about 255 px, pass 175 and fall to
     * ratio 0, size 45.5 and alpha 120.
     */
    private void drawCenterItem(Canvas canvas) {
        float ratio = computeCurve(viewHeight/4.0f,offset);
        float size = minTextSize + (baseTextSize - minTextSize) * ratio;

        selectedPaint.setTextSize(size);
        selectedPaint.setAlpha((int)(minAlpha + ((maxAlpha - minAlpha)*ratio)));

        // 绘制
        float x = (float)(viewWidth / 2.0);
        float y = (float)(viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their mean moves the
        // baseline until the glyphs are vertically centred on y.
        float baseline = (float)(y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);

        // Items before the selection are drawn upward (sign -1) and those after it downward; only
        // indices inside the list are drawn.
        for(int i = 1; (selectedIndex - i) >= 0; ++i) {
            drawSideItem(canvas, i,-1);
        }
        for (int i = 1; (selectedIndex+i) < items.size(); ++i) {
            drawSideItem(canvas,i,1);
        }
    }

    private void drawSideItem(Canvas canvas,int position,int sign) {
        // For items below the centre (sign 1), a positive offset pushes them further out; for
        // items above, it brings them closer.
        float distance = position*ITEM_SPACING_RATIO*minTextSize + sign*offset;
        float ratio = computeCurve(viewHeight/4.0f,distance);

        float size = minTextSize + (baseTextSize - minTextSize) * ratio;
        normalPaint.setTextSize(size);
        normalPaint.setAlpha((int)(minAlpha + ((maxAlpha - minAlpha)*ratio)));

        // 绘制
        float x = (float)(viewWidth / 2.0);
        float y = (float)(viewHeight / 2.0 + distance*sign);
        Paint.FontMetricsInt fmi = normalPaint.getFontMetricsInt();
        float baseline = (float)(y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex+sign*position), x, baseline, normalPaint);
    }

    /**
     * Parabola 1 − (abscissa/base)² clamped at 0: it is 1 at the centre and 0 at base pixels away
     * or beyond, and the sign of abscissa does not matter.
     */
    private float computeCurve(float base,float abscissa) {
        float ordinate = (float) (1 - Math.pow(abscissa/base,2));
        return ordinate < 0 ? 0:ordinate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are consumed but ignored.
        if (items.isEmpty()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset follows the finger's movement since the previous event.
                offset += (event.getY() - lastTouchY);
                // Example with minTextSize 45.5: the spacing is about 127 and the threshold 63.6,
                // so an offset of 70 shifts one item and becomes about −57, which keeps the
                // drawing where it was.
                if (offset > ITEM_SPACING_RATIO*minTextSize/2) {
                    // 看完一个Item
                    if (!loop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }

                    if (!loop) {
                        selectedIndex--;
                    }
                    rotateBackward();
                    offset = offset - ITEM_SPACING_RATIO*minTextSize;
                } else if (offset < -ITEM_SPACING_RATIO*minTextSize/2) {
                    // 看完一个Item
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    if (!loop) {
                        selectedIndex++;
                    }
                    rotateForward();
                    offset = offset + ITEM_SPACING_RATIO*minTextSize;
                }

                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel hands whatever offset remains to the settle animation.
                startSettle();
                break;
            default:
                break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops a running settle, so the finger takes over from the current offset.
        if (task != null) {
            task.cancel();
            task = null;
        }
        lastTouchY = event.getY();
    }

    private void startSettle() {
        // Nothing to animate when already centred, and no selection is reported in this case.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        task = new ScrollTask(handler);
        // Ticks every 10 ms, starting at once; at 10 px per tick, settling from about 64 px takes
        // seven ticks.
        timer.schedule(task, 0, 10);
    }

    /**
     * Runs on the Timer thread and only posts an empty message, leaving all state changes to the
     * handler.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public void setCanScroll(boolean value) {
        this.canScroll = value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When scrolling is disabled the event is not delivered to this view, and returning false
        // reports it as not handled.
        if (canScroll) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * 设置 滚轮是否循环滚动
     *
     * @param isLoop true 循环， false 不循环
     */
    public void setIsLoop(boolean isLoop) {
        this.loop = isLoop;
    }
}
