/*
 * Static helpers around ConnectivityManager and the system network settings screens. The status
 * checks each look up the active network. isAvailable, isConnected and a CONNECTED state give
 * availability and connection, and isWifiConnected adds a type test on top of isNetworkConnected.
 * The settings helpers only start settings activities from the given Activity.
 */
package com.alvator.alvator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * {@link android.net.ConnectivityManager} 的具体使用类
 */

public class NetworkUtils {

    /**
     * Throwing here, rather than leaving the constructor empty, keeps the class from being
     * instantiated even through reflection.
     */
    private NetworkUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 无线网络
     */
    public static final int TYPE_WIFI = 0x00;

    /**
     * 移动数据
     */
    public static final int TYPE_DATA_ROAMING = 0x01;


    /**
     * Checks if network is available.
     *
     * @param context context
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;

        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            // A null active network, as when there is no connection, leaves the result false.
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null) {
                isAvailable = network.isAvailable();
            }
        }

        return isAvailable;
    }

    //判断网络是否链接
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo nwInfo;

        if (connectivityManager != null) {
            nwInfo = connectivityManager.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.isConnected()) {
                // Both isConnected() and a state of CONNECTED must hold before true is returned.
                if (nwInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns {@code true} if connected to WIFI network type.
     *
     * @param context context
     */
    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        if (isNetworkConnected(context)) {
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                // The active network is fetched again here, relying on isNetworkConnected having
                // just found one; only ConnectivityManager.TYPE_WIFI counts, so mobile or ethernet
                // gives false.
                isConnected = (connectivityManager.getActiveNetworkInfo().getType()
                        == ConnectivityManager.TYPE_WIFI);
            }
        }

        return isConnected;

    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 打开无线/移动网络设置界面（选择设置无线网络）
     *
     * @param activity the activity that launches the intent
     */
    public static void openWirelessSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * 打开WiFi或者GPRS网络设置界面
     *
     * @param activity the activity that launches the intent
     * @param type     WiFi for wifi settings;DATA_ROAMING for GPRS settings
     */
    public static void openNetworkSettings(Activity activity, int type) {
        // TYPE_WIFI and TYPE_DATA_ROAMING are this class's own codes, 0 and 1, not
        // ConnectivityManager types; any other value opens no screen.
        if (type == TYPE_WIFI) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (type == TYPE_DATA_ROAMING) {
            activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
    }

}
