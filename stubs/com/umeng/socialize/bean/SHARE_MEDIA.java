/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA: the share platforms that the app names, each
 * with the package name of the client app that serves it on the device.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm");

    private final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    /** Package name of the platform's client app. */
    public String getClientPackage() {
        return clientPackage;
    }
}
