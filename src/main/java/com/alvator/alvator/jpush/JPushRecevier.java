/*
 * Broadcast receiver for JPush events that logs every intent's extras and then acts on two
 * actions. A custom message goes to handleMessage, which reads the extra JSON. A notify_type of 1
 * becomes a logout broadcast when the app is in the foreground, or a system notification
 * otherwise. A notify_type of 2 becomes an order broadcast, and both broadcasts require
 * VIPApplication.BROADCAST_PERMISSION. A tapped notification opens the app through
 * openAppWithMessage. That method, like the notification's content intent, starts MainActivity
 * directly when AppUtils reports a live task, and otherwise uses the package's launch intent;
 * either way the text rides along as the notify_message extra.
 */
package com.alvator.alvator.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alvator.alvator.R;
import com.alvator.alvator.util.AppForegroundTracker;
import com.alvator.alvator.util.AppUtils;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mvpbase.VIPApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushRecevier extends BroadcastReceiver {
    /**
     * Used by every log call here except those in openAppWithMessage, which log under
     * "NotificationReceiver".
     */
    private static final String TAG = "JPushRecevier";

    /**
     * Dispatches JPush broadcasts by action. Only custom messages and opened notifications lead to
     * further work; the other actions are only logged. Any exception is caught and its stack
     * trace printed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The extras are logged before dispatch, so every action, including unhandled ones,
            // gets its full bundle written to the log.
            Logger.info(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                Logger.info(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.info(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // The extra string is passed on unparsed; handleMessage turns it into JSON and
                // decides what, if anything, happens.
                handleMessage(context, bundle.getString(JPushInterface.EXTRA_TITLE), bundle.getString(JPushInterface.EXTRA_MESSAGE), bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.info(TAG, "[MyReceiver] 接收到推送下来的通知");

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.info(TAG, "[MyReceiver] 用户点击打开了通知");
                // The notification's own text is forwarded, and the app receives it as notify_message.
                openAppWithMessage(context, bundle.getString(JPushInterface.EXTRA_ALERT));
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.info(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the broadcast carries no connection flag.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.info(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.info(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as an int and the connection flag as a boolean, so
            // they are read with the matching getter; getString would give null for them.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // A missing or empty extra appends nothing for this key; the loop moves on to the
                // next key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.info(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each field of the extra JSON gets its own line, prefixed with the outer
                        // bundle key; an extra of {"a":1} appends "key:" + the EXTRA_EXTRA key +
                        // ", value: [a - 1]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed extra JSON drops only the lines for this key; the other keys are
                    // still appended.
                    Logger.info(TAG, "Get message extra JSON error!");
                }

            } else {
                // All remaining keys are read as strings, so a value of another type shows as
                // null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 通知栏显示通知
     */
    private void showNotification(Context context, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "notify" must match the one given to the builder below; on versions
            // before Android 8 no channel is created and the builder's id has no effect.
            notificationManager.createNotificationChannel(new NotificationChannel("notify", "通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify");
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.app_icon);
        builder.setContentText(message);
        builder.setTicker("示例洗衣");
        // Auto-cancel removes the notification from the shade once it is tapped.
        builder.setAutoCancel(true);
        PendingIntent pendingIntent = null;
        // The app counts as alive when one of its tasks is still running; then MainActivity is
        // started into that process, otherwise the launcher intent starts the app fresh and resets
        // its task if needed.
        if (AppUtils.isAppAlive(context, "com.alvator.alvator")) {
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("notify_message", message);
            // Both branches use request code 15 with FLAG_ONE_SHOT, so the pending intent can fire
            // only once.
            pendingIntent = PendingIntent.getActivity(context, 15, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.alvator.alvator");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("notify_message", message);
            pendingIntent = PendingIntent.getActivity(context, 15, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        builder.setContentIntent(pendingIntent);
        // The notification id is always 1, so each new notification replaces the previous one from
        // this receiver instead of stacking.
        notificationManager.notify(1, builder.build());
    }

    private void openAppWithMessage(Context context, String msg) {
        // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK, which
        // both branches set.
        if (AppUtils.isAppAlive(context, "com.alvator.alvator")) {
            Logger.info("NotificationReceiver", "the app process is alive");
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notify_message", msg);
            context.startActivities(new Intent[]{intent});
        } else {
            Logger.info("NotificationReceiver", "the app process is dead");
            // The launch intent is the package's main launcher entry, so the app starts through
            // its normal startup path while the message still travels as notify_message.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.alvator.alvator");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("notify_message", msg);
            context.startActivity(intent);

        }
    }

    private void handleMessage(Context context, String title, String msg, String extra) {
        try {
            // The extra must be a JSON object with a "userInfo" object holding an integer
            // "notify_type"; malformed text or a missing key throws JSONException, caught below,
            // and then nothing is sent or shown.
            JSONObject extraJson = new JSONObject(extra);
            JSONObject userInfo = extraJson.getJSONObject("userInfo");
            // 通知类型1退出登录，2订单信息
            int notifyType = userInfo.getInt("notify_type");
            // A notify_type other than 1 or 2 matches no case, so the message is ignored.
            switch (notifyType) {
                case 1:
                    // 应用在前台时发送退出登录广播，否则显示通知
                    if (AppForegroundTracker.isInForeground()) {
                        // In the foreground the logout broadcast carries both title and message,
                        // so a screen that is showing can react at once.
                        Intent intent = new Intent();
                        intent.setAction("NOTIFY_LOG_OUT_BROADCAST");
                        intent.putExtra("notify_title", title);
                        intent.putExtra("notify_message", msg);
                        // Only receivers that hold BROADCAST_PERMISSION get title and message.
                        context.sendBroadcast(intent, VIPApplication.BROADCAST_PERMISSION);
                    } else {
                        // In the background a notification is posted instead, and its message
                        // reaches MainActivity only when the user taps it.
                        showNotification(context, title, msg);
                    }
                    break;
                case 2:
                    // 发送订单信息广播
                    Intent intent = new Intent();
                    // The order broadcast is sent whether or not the app is in the foreground, and
                    // it carries the message without the title.
                    intent.setAction("NOTIFY_ORDER_INFO_BROADCAST");
                    intent.putExtra("notify_message", msg);
                    context.sendBroadcast(intent, VIPApplication.BROADCAST_PERMISSION);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
