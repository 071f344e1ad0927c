/*
 * Tracks whether any activity of the app is visible by counting activity starts and stops. Of all
 * the callbacks, only start and stop are used. isInForeground reads the newest tracker through a
 * static field.
 */
package com.alvator.alvator.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the app is in the foreground while at least one is started. The
 * tracker that the application registered last answers.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static AppForegroundTracker current;
    private int startedCount = 0;

    public AppForegroundTracker() {
        current = this;
    }

    public static boolean isInForeground() {
        // The answer is false until a tracker exists. For example, starting A and B and then
        // stopping A leaves a count of 1, so the app is in the foreground.
        return current != null && current.startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero or above when a stop arrives without a matching start.
        if (startedCount > 0) startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
