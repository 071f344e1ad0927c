/*
 * Forwards each received broadcast, with its context and intent, to a PayCallback set from
 * outside.
 */
package com.alvator.alvator.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * des: 微信支付接受广播
 */

public class WeChatPayReceiver extends BroadcastReceiver{
    private PayCallback callback;

    public void setCallback(PayCallback callback){
        this.callback=callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            // setCallback must be called before any broadcast arrives, because the callback is
            // used here without a null check.
            callback.onPayResult(context,intent);
    }

    public interface PayCallback{
        void onPayResult(Context context,Intent intent);
    }
}
