package com.alvator.alvator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvator.alvator.prefs.UserSession;

import backend.BackendServer;
import backend.User;

/**
 * One backend stand-in for the whole test JVM (RetrofitClient keeps its first base address), and
 * the waits that a test needs between a click and what the screen shows.
 */
public final class TestBackend {
    private static BackendServer server;

    public interface Condition {
        boolean holds();
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Each Robolectric sandbox has its own stand-in; the property is the JVM's.
        System.setProperty("alvator.baseUrl", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user on the stand-in, signed in there and on the device as sign-in would leave it. */
    public static User signIn(Context context, String mobile, String password) {
        BackendServer s = get();
        User user = s.state().findUserByMobile(mobile);
        if (user == null) {
            user = s.state().addUser(mobile, password);
        }
        String token = s.state().openSession(user);
        UserSession session = UserSession.getInstance(context);
        session.loggedIn = true;
        session.token = token;
        session.userId = String.valueOf(user.uid);
        session.uid = String.valueOf(user.uid);
        session.phone = mobile;
        session.name = user.nickname;
        session.head = user.head;
        session.save();
        return user;
    }
}
