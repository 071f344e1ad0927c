/*
 * Robolectric tests of how the app reacts to JPush broadcasts: custom messages whose JSON extra
 * carries userInfo.notify_type, and opened notifications. send builds the JPush intent and flushes
 * the main looper. It then clears recorded toasts, broadcasts and flushes again, so each assertion
 * sees only what that one broadcast caused. The tests vary whether MainActivity is resumed,
 * stopped or absent. They check toasts, the static VIPApplication.pendingNotifications queue,
 * posted notifications, started activities and the signed-out session.
 */
package com.alvator.alvator.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alvator.alvator.TestBackend;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.prefs.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushRecevierTest {
    /**
     * notify_type must sit inside userInfo; the malformed-extra test shows that a top-level
     * notify_type is ignored.
     */
    private static final String ORDER = "{\"userInfo\":{\"notify_type\":2}}";
    private static final String LOG_OUT = "{\"userInfo\":{\"notify_type\":1}}";
    private Application app;

    @Before
    public void setUp() {
        TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        // The queue is static and outlives each test, so it is emptied first.
        VIPApplication.pendingNotifications.clear();
    }

    private void send(String action, String message, String extra) {
        // Sends with a null alert extra.
        send(action, message, extra, null);
    }

    private void send(String action, String message, String extra, String alert) {
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_TITLE, "通知");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        // Idling first runs work left over from activity setup, so any toast it shows is cleared
        // by the reset below and is not taken as the broadcast's result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        app.sendBroadcast(intent);
        // Idling after the broadcast delivers it to the receiver and runs whatever the receiver
        // posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderInfoInForegroundIsShownByMainActivity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With MainActivity resumed, an order message shows at once as a toast and nothing is
        // queued.
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "您的订单已取件", ORDER);
        assertEquals("您的订单已取件", ShadowToast.getTextOfLatestToast());
        assertTrue(VIPApplication.pendingNotifications.isEmpty());
    }

    @Test
    public void orderInfoInBackgroundIsQueued() {
        // After pause and stop the app is in the background, so the message is queued and no toast
        // appears.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "您的订单已送达", ORDER);
        assertEquals(Collections.singletonList("您的订单已送达"), VIPApplication.pendingNotifications);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderInfoNeitherReachesNorComesFromAnotherApp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // A second installed package gets its own context, which is used both to listen for and to
        // send the order broadcast action.
        shadowOf(app.getPackageManager()).installPackage(info);
        Context other = app.createPackageContext("com.example.other", 0);
        final List<String> leaked = new ArrayList<>();
        other.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                leaked.add(intent.getStringExtra("notify_message"));
            }
        }, new IntentFilter("NOTIFY_ORDER_INFO_BROADCAST"));
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "您的订单已送达", ORDER);
        // The receiver in the other package must get nothing from a genuine order message.
        assertTrue(leaked.isEmpty());
        other.sendBroadcast(new Intent("NOTIFY_ORDER_INFO_BROADCAST").putExtra("notify_message", "伪造"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the genuine message is queued; the one sent from the other package did not reach
        // the queue.
        assertEquals(Collections.singletonList("您的订单已送达"), VIPApplication.pendingNotifications);
    }

    @Test
    public void logOutInForegroundSignsOutToLoging() {
        TestBackend.signIn(app, "13800000012", "abc123");
        // The alias is set so the check below can see that sign-out removes it from the jpush_stub
        // preferences.
        JPushInterface.setAlias(app, 0, "13800000012");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "账号已在别处登录", LOG_OUT);
        UserSession session = UserSession.getInstance(app);
        // A sign-out message clears the session and the alias, finishes MainActivity, starts
        // Loging and shows the message as a toast.
        assertFalse(session.loggedIn);
        assertEquals("", session.token);
        assertNull(app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE).getString("alias", null));
        assertTrue(activity.isFinishing());
        assertEquals(Loging.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("账号已在别处登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutInBackgroundNotifiesAndOpeningItShowsTheMessage() {
        // With no activity running, the sign-out message becomes a system notification with id 1
        // instead of a toast.
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "账号已在别处登录", LOG_OUT);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("账号已在别处登录", shadowOf(notification).getContentText());
        // The notification's channel must be registered, since from Android 8.0 a notification on
        // an unknown channel is not shown.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // The notification's content intent opens MainActivity, which shows the message as a toast
        // when started with that intent.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertEquals("账号已在别处登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedNotificationStartsMainActivityWithItsTextInBothTaskStates() {
        // For an opened notification the text comes from the alert extra; the message extra is
        // empty.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, "", ORDER, "您的订单已出库");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // With no task reported, MainActivity is started with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        // and shows the alert as a toast.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
        Robolectric.buildActivity(MainActivity.class, started).setup();
        assertEquals("您的订单已出库", ShadowToast.getTextOfLatestToast());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Once a task whose base activity is MainActivity is reported, the started intent carries
        // the text in notify_message and has exactly FLAG_ACTIVITY_NEW_TASK set.
        shadowOf(am).setTasks(Collections.singletonList(task));
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, "", LOG_OUT, "账号已在别处登录");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("账号已在别处登录", started.getStringExtra("notify_message"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void malformedExtraOrNoNotifyTypeDoesNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Four payloads must be ignored: JSON that does not parse, userInfo without notify_type,
        // notify_type outside userInfo, and notify_type 3. None of them may toast, queue or post a
        // notification.
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "坏消息", "{userInfo:");
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "坏消息", "{\"userInfo\":{}}");
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "坏消息", "{\"notify_type\":2}");
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "坏消息", "{\"userInfo\":{\"notify_type\":3}}");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(VIPApplication.pendingNotifications.isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
