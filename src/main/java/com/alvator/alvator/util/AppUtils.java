/*
 * Queries ActivityManager and PackageManager about other apps and services. isAppAlive reports
 * whether any running task's base activity belongs to a package. getPackageUid looks up a
 * package's uid, giving -1 when that fails. isServiceRunningByUid checks whether a uid owns a
 * running service, so it can be called with the uid from getPackageUid.
 */
package com.alvator.alvator.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {
    /**
     * @param context
     *            当前上下文
     * @param packName
     *            目标app的包名
     * @return true:该包名有正在运行的任务，false：没有
     * */
    public static boolean isAppAlive(Context context, String packName) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are examined, so a task beyond that count is never found.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
                .getRunningTasks(100);
        if (runningTasks.size() > 0) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                // Only the package of each task's base activity is compared, so a task counts by
                // the activity that started it.
                if (runningTaskInfo.baseActivity.getPackageName().equals(
                        packName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // 获得某一个包名的uid
    public static int getPackageUid(Context context, String packageName) {
        // -1 is returned for a package that is not installed or whose info is null.
        int uid = -1;
        try {
            // 通过包管理器获得指定包名包含的全部信息
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    packageName, 0);
            if (applicationInfo != null) {
                Logger.info("PackageUid", "PackageUid---->"
                        + applicationInfo.uid);
                uid = applicationInfo.uid;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return uid;
        }
        return uid;
    }

    /**
     * 判断指定uid是否有正在运行的服务
     *
     * @param context: 传入一个Context对象
     * @param uid: 目标进程的uid
     * @return true:有正在运行的服务
     */
    public static boolean isServiceRunningByUid(Context context, int uid) {
        // 通过系统服务，获取一个ActivityManager 管理者对象，可以操作手机正在运行的进程信息
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获取正在运行的服务列表
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(200);
        // At most 200 running services are checked; an empty list and a list with no matching uid
        // both give false.
        if (runningServiceInfoList.size() > 0) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
                if (uid == runningServiceInfo.uid) {
                    // 获得正在运行的相应的service
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }
}
