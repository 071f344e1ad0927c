/*
 * Builds its three children in code, so it needs no layout file. The owner registers one listener
 * for the two taps, then sets the shown count after handling each tap.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity control: a minus button, the count and a plus button. The buttons only report the
 * tap; the owner changes the count and calls setContentNums again.
 */
public class AddDeleteButton extends LinearLayout {
    private final TextView deleteView;
    private final TextView numsView;
    private final TextView addButton;

    public AddDeleteButton(Context context) {
        this(context, null);
    }

    public AddDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The children are added left to right in call order: minus, count, then plus.
        deleteView = addText(context, "－");
        numsView = addText(context, "0");
        addButton = addText(context, "＋");
    }

    private TextView addText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Each child is at least 28 dp wide. At density 2 this is 56 px.
        view.setMinWidth((int) (28 * getResources().getDisplayMetrics().density));
        addView(view);
        return view;
    }

    public void setContentNums(int nums) {
        numsView.setText(String.valueOf(nums));
    }

    /**
     * Each call replaces both click listeners. The listener must not be null, because a tap calls
     * it directly.
     */
    public void setOnButtonClick(final OnButtonClickListener listener) {
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdd();
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete();
            }
        });
    }

    public interface OnButtonClickListener {
        void onAdd();

        void onDelete();
    }
}
