package com.alvator.alvator.util;

import android.os.Build;

/**
 * The device's identity as the backend asks for it at sign-in.
 */
public class DeviceInfo {

    public static String getSerial() {
        return Build.SERIAL;
    }
}
