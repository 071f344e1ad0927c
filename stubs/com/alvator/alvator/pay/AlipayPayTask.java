/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask, served), for the pay step of
 * the screens that pay through Alipay. Under Robolectric the served payV2 can't run: it posts to
 * Alipay's own gateway (mobilegw.alipay.com) and, without it, answers 5000 (repeated request) or
 * 4000 (system busy). Payment is billing: here payV2 answers as if the user had left the cashier
 * (resultStatus 6001) unless a test called payNextOrder() first; then the one next call answers
 * paid (9000), with the order string as its result (it carries the out_trade_no, as the real
 * result does).
 */
package com.alvator.alvator.pay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AlipayPayTask {
    private static boolean payNext;

    public AlipayPayTask(Activity activity) {
    }

    /** Test hook: the next payV2 call, and only that one, answers paid. */
    public static synchronized void payNextOrder() {
        payNext = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = takePaid();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
