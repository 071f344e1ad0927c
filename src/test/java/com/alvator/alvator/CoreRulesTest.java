/*
 * Checks rules that span the app and the test backend. A token made by AppUtils.encodeToken from
 * the stored session token identifies its user, and an empty, altered or ended token is refused.
 * The application's countdown reports its ticks to a listener and leaves the second countdown's
 * fields alone. The user session reloads from preferences after the singleton is dropped.
 */
package com.alvator.alvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.prefs.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.User;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Posts the token as a form field to the whoami route and returns the raw response body. The
     * route's answer is registered by the test.
     */
    private String post(String token) throws Exception {
        Request request = new Request.Builder()
                .url(TestBackend.get().baseUrl() + "index.php?r=test/whoami")
                .post(new FormBody.Builder().add("token", token).build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    @Test
    public void tokenHelperAndStandInAgree() throws Exception {
        // The handler returns the mobile of the user the request resolved to, so the data field
        // shows whose token it was.
        TestBackend.get().register("test/whoami", (req, state) -> req.user().mobile);
        Application app = RuntimeEnvironment.getApplication();
        User user = TestBackend.signIn(app, "13800000001", "abc123");
        String secret = UserSession.getInstance(app).token;
        assertTrue(post(AppUtils.encodeToken(secret)).contains("\"data\":\"13800000001\""));
        // An empty token, a token one character too long and, after endSession, the once-valid
        // token all get code 5, which the test expects for a refused token.
        assertTrue(post(AppUtils.encodeToken("")).contains("\"code\":5"));
        assertTrue(post(AppUtils.encodeToken(secret + "x")).contains("\"code\":5"));
        TestBackend.get().state().endSession(user);
        assertTrue(post(AppUtils.encodeToken(secret)).contains("\"code\":5"));
    }

    @Test
    public void countdownsRunDownResetAndStayApart() throws Exception {
        VIPApplication app = (VIPApplication) RuntimeEnvironment.getApplication();
        final List<Integer> ticks = Collections.synchronizedList(new ArrayList<Integer>());
        app.setCountdownListener(ticks::add);
        // With two seconds set, the listener is expected to hear 1, then 0, then 60. idleUntil
        // keeps the main looper running until three ticks are recorded.
        VIPApplication.countdownSeconds = 2;
        VIPApplication.neverSent = true;
        VIPApplication.secondCountdownSeconds = 60;
        app.startCountdown();
        TestBackend.idleUntil(() -> ticks.size() >= 3);
        assertEquals(java.util.Arrays.asList(1, 0, 60), new ArrayList<>(ticks).subList(0, 3));
        // After the run neverSent is false, while secondCountdownSeconds is still 60 and
        // secondNeverSent is true, so the two countdowns keep separate state.
        assertFalse(VIPApplication.neverSent);
        assertEquals(60, VIPApplication.secondCountdownSeconds);
        assertTrue(VIPApplication.secondNeverSent);
    }

    @Test
    public void userSessionSurvivesARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSession session = UserSession.getInstance(app);
        session.loggedIn = true;
        session.token = "t1";
        session.name = "小明";
        session.couponNums = "3";
        session.save();
        // Clearing the private static instance makes getInstance build a new session from the
        // stored preferences. The asserted fields show that save wrote them.
        Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserSession restarted = UserSession.getInstance(app);
        assertTrue(restarted.loggedIn);
        assertEquals("t1", restarted.token);
        assertEquals("小明", restarted.name);
        assertEquals("3", restarted.couponNums);
    }
}
