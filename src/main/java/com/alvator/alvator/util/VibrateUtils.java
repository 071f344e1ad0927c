/*
 * Vibrates the device through the Vibrator service obtained from the given Activity, for a fixed
 * time or by pattern, and stops it again. The caller must hold the VIBRATE permission.
 */
package com.alvator.alvator.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 使手机震动的工具类
 * 需要用户授权：android.permission.VIBRATE
 */
public class VibrateUtils {

    /**
     * 控制手机震动，milliseconds毫秒
     */
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 按照pattern参数的设置震动，如果repeate不设置问-1，可实现持续震动效果
     * 例：vibrate(this, new long[]{100,30,100,30}, -1);
     */
    public static void vibratePattern(Activity activity, long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // The pattern alternates wait and vibrate times in milliseconds, so {100,30,100,30} waits
        // 100, buzzes 30, waits 100 and buzzes 30. A repeat index of -1 plays it once.
        vib.vibrate(pattern, repeat);
    }

    /**
     * 停止震动
     * 注：要取消必须调用cancel()方法
     */
    public static void cancelVibrate(Activity activity) {
        ((Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE)).cancel();
    }
}
