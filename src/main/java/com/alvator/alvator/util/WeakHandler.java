/*
 * Handler that holds its target only through a weak reference, so getTarget returns null once the
 * target is collected.
 */
package com.alvator.alvator.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<Object> target;

    public WeakHandler(Object target) {
        this.target = new WeakReference<Object>(target);
    }

    public Object getTarget() {
        return this.target.get();
    }

}
