/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android; the served SDK's payV2,
 * run under Robolectric, answers 5000 through a quirk of the host's clock, and otherwise tries
 * Alipay's servers for seconds before answering 4000). Payment is billing: payV2 answers unpaid
 * (resultStatus 6001, the user cancelled) unless a test has called answerPaid(true); it then
 * answers 9000 with the order string's fields as the trade response, as Alipay echoes them.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the payments that follow answer paid (true) or cancelled (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        JsonObject trade = new JsonObject();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                trade.addProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JsonObject response = new JsonObject();
        response.add("alipay_trade_app_pay_response", trade);
        result.put("resultStatus", "9000");
        result.put("result", response.toString());
        result.put("memo", "");
        return result;
    }
}
