/*
 * A DatePicker subclass whose three constructors pass their arguments straight to the matching
 * DatePicker constructors, adding no behaviour.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class DatePlusDialog extends DatePicker {
    public DatePlusDialog(Context context) {
        super(context);
    }

    public DatePlusDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePlusDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
