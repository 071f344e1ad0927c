/*
 * Sets up process-wide services when the app starts and holds state that screens share: a
 * foreground tracker, the push, analytics and share SDKs, and a receiver for order notices. A
 * notice that arrives while the app is in the foreground with a callback set goes straight to that
 * callback; any other notice is queued in pendingNotifications. Two independent 60-second
 * countdowns run on java.util.Timer threads and keep their counters in static fields, so the
 * counters outlive any one screen. Each countdown reports every tick to an optional listener.
 * Static helpers track open activities so they can be finished together, and they read the screen
 * size in pixels.
 */
package com.alvator.alvator.mvpbase;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.alvator.alvator.R;
import com.alvator.alvator.util.AppForegroundTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VIPApplication extends Application {
    /**
     * Null until onCreate runs, so the static activity helpers below need the Application to have
     * been created first.
     */
    private static ArrayList<Activity> activities;
    private NotifyReceiver notifyReceiver;
    public static Timer countdownTimer;
    public static TimerTask countdownTask;
    /**
     * Seconds left: 59 down to 0, one step per second, then back to 60 when the countdown ends.
     */
    public static int countdownSeconds = 60;
    public static boolean neverSent = true;
    /**
     * Called from the timer's background thread, not the main thread, so a screen must post to the
     * main thread before it touches views.
     */
    private CountdownListener countdownListener;

    /**
     * Second countdown: same fields and rules as the first but fully separate, so both can run at
     * once.
     */
    public static Timer secondCountdownTimer;
    public static TimerTask secondCountdownTask;
    public static int secondCountdownSeconds = 60;
    public static boolean secondNeverSent = true;
    private CountdownListener secondCountdownListener;

    private NotifyCallback notifyCallback;

    /** Signature permission under which the app's own broadcasts (orders, log-out, pay results) go. */
    public static final String BROADCAST_PERMISSION = "com.alvator.alvator.permission.BROADCAST";

    /**
     * Receives each message that arrives while the app is in the background or no callback is set,
     * in arrival order. An entry is null when the extra is missing.
     */
    public static List<String> pendingNotifications = new ArrayList<>();

    /**
     * Share platform keys go into static SDK configuration from the constructor, so they are in
     * place before onCreate calls UMShareAPI.get.
     */
    public VIPApplication() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so foreground state is tracked from the first activity start;
        // NotifyReceiver uses it to choose between the callback and the queue.
        registerActivityLifecycleCallbacks(new AppForegroundTracker());
        activities = new ArrayList<>();

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMShareAPI.get(this);

        registerNotifyReceiver();
    }

    /**
     * Ticks every 1000 ms, starting at once. From 60 the listener sees 59, 58 … 0 over the first
     * 60 runs. On the 61st run the counter is already 0, so the task sets neverSent false, cancels
     * itself and its timer, resets the counter to 60 and reports 60 as the last tick. Each call
     * builds a new Timer and overwrites the static references.
     */
    public void startCountdown() {
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Read once: the screen may clear the listener on the main thread meanwhile.
                CountdownListener listener = countdownListener;
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    if (listener != null) listener.onTick(countdownSeconds);
                } else {
                    neverSent = false;
                    cancelTimer(countdownTimer, countdownTask);
                    countdownSeconds = 60;
                    if (listener != null) listener.onTick(countdownSeconds);
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    public void startSecondCountdown() {
        secondCountdownTimer = new Timer();
        secondCountdownTask = new TimerTask() {
            @Override
            public void run() {
                CountdownListener listener = secondCountdownListener;
                if (secondCountdownSeconds > 0) {
                    secondCountdownSeconds--;
                    if (listener != null) listener.onTick(secondCountdownSeconds);
                } else {
                    secondNeverSent = false;
                    cancelTimer(secondCountdownTimer, secondCountdownTask);
                    secondCountdownSeconds = 60;
                    if (listener != null) listener.onTick(secondCountdownSeconds);
                }
            }
        };
        secondCountdownTimer.schedule(secondCountdownTask, 0, 1000);
    }

    /**
     * Null-tolerant. Cancelling the task stops its future runs and cancelling the timer ends its
     * thread; both may be called from inside the task's own run, as the countdowns do.
     */
    public void cancelTimer(Timer timer, TimerTask task) {
        if (task != null) task.cancel();
        if (timer != null) timer.cancel();
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void setSecondCountdownListener(CountdownListener secondCountdownListener) {
        this.secondCountdownListener = secondCountdownListener;
    }

    public void setNotifyCallback(NotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }

    public static void addActivity(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activities.remove(activity);
        }
    }

    public static void finishAllActivities() {
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

    }

    public static void showNetworkError(ImageView imageView, TextView textView) {
        imageView.setImageResource(R.drawable.network_icon);
        textView.setText(R.string.invalid_network);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(notifyReceiver);
    }

    private void registerNotifyReceiver() {
        notifyReceiver = new NotifyReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver, and only from senders that hold BROADCAST_PERMISSION.
        // Senders must put the text in the "notify_message" extra.
        filter.addAction("NOTIFY_ORDER_INFO_BROADCAST");
        // A null scheduler makes onReceive run on the main thread, the thread on which screens set
        // notifyCallback.
        registerReceiver(notifyReceiver, filter, BROADCAST_PERMISSION, null);
    }

    private class NotifyReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message = intent.getStringExtra("notify_message");
                // The notice goes to the callback only when the app is in the foreground and a
                // callback is set; in every other case it is queued, including while a screen is
                // foreground but has set no callback.
                if (AppForegroundTracker.isInForeground() && notifyCallback != null) {
                    notifyCallback.onNotify(message);
                } else {
                    pendingNotifications.add(message);
                }
            }
        }
    }

    public interface CountdownListener {
        public void onTick(int seconds);
    }

    public interface NotifyCallback {
        public void onNotify(String message);
    }
}
