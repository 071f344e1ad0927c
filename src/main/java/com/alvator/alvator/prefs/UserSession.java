/*
 * Keeps one in-memory copy of the signed-in user, loaded from a private preferences file when the
 * singleton is built. Callers read and write its public fields directly, and nothing reaches
 * storage until save() writes every field back. A new instance reads the stored values again.
 */
package com.alvator.alvator.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in SharedPreferences so that a session survives a restart. Callers set
 * the public fields and call save().
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static UserSession instance;

    private final SharedPreferences prefs;
    public boolean loggedIn;
    public String token;
    public String uid;
    public String userId;
    public String name;
    public String head;
    public String phone;
    public String waitNums;
    public String ingNums;
    public String couponNums;

    private UserSession(Context context) {
        // The application context is used so the singleton never holds an activity; strings
        // default to empty and the three counters to "0".
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean("loggedIn", false);
        token = prefs.getString("token", "");
        uid = prefs.getString("uid", "");
        userId = prefs.getString("userId", "");
        name = prefs.getString("name", "");
        head = prefs.getString("head", "");
        phone = prefs.getString("phone", "");
        waitNums = prefs.getString("waitNums", "0");
        ingNums = prefs.getString("ingNums", "0");
        couponNums = prefs.getString("couponNums", "0");
    }

    public static synchronized UserSession getInstance(Context context) {
        // The instance is rebuilt when the application's preferences object is not the one it
        // holds, so a session loaded for another application instance is not reused.
        if (instance == null || instance.prefs != context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)) {
            instance = new UserSession(context);
        }
        return instance;
    }

    public void save() {
        // apply() updates the preferences in memory at once and writes the file in the background;
        // a null string removes its key, so that field reads back as its default.
        prefs.edit()
                .putBoolean("loggedIn", loggedIn)
                .putString("token", token)
                .putString("uid", uid)
                .putString("userId", userId)
                .putString("name", name)
                .putString("head", head)
                .putString("phone", phone)
                .putString("waitNums", waitNums)
                .putString("ingNums", ingNums)
                .putString("couponNums", couponNums)
                .apply();
    }
}
