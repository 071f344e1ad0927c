/*
 * Robolectric tests for how RequestExecutor handles the response codes from the shared
 * RetrofitClient. setUp registers a test route on TestBackend once; the route echoes the posted
 * code. Each test then builds a UserAggrement activity as the host, signs a user in and creates
 * CodeApi from RetrofitClient. A listener records every success value and error, so the tests can
 * tell which codes reach the caller and which the executor handles itself.
 */
package com.alvator.alvator.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.alvator.alvator.TestBackend;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.mode.mine.UserAggrement;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendResponse;
import cn.jpush.android.api.JPushInterface;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    /** A throwaway route that answers with the code it is sent. */
    interface CodeApi {
        @FormUrlEncoded
        @POST("index.php?r=test/answer")
        Observable<BaseBean> answer(@Field("code") int code);
    }

    /**
     * This flag is static because JUnit builds a new instance for each test while the backend
     * keeps its registered routes.
     */
    private static boolean routeAdded;
    private final List<Object> results = new ArrayList<>();
    private final RequestExecutor.ResultListener listener = new RequestExecutor.ResultListener() {
        @Override
        public void onSuccess(Object o) {
            results.add(o);
        }

        @Override
        public void onError(Throwable e) {
            results.add(e);
        }
    };
    private UserAggrement activity;
    private CodeApi api;

    @Before
    public void setUp() {
        if (!routeAdded) {
            TestBackend.get().register("test/answer", req -> true,
                    (req, st) -> BackendResponse.of(req.intField("code", 0), "答复", null));
            routeAdded = true;
        }
        activity = Robolectric.buildActivity(UserAggrement.class).setup().get();
        // A user is signed in so that a test can show the session being cleared.
        TestBackend.signIn(activity, "13900000001", "abc123");
        api = RetrofitClient.getInstance().create(CodeApi.class);
    }

    @Test
    public void code5EndsSessionAndOpensSignIn() {
        JPushInterface.setAlias(activity, 0, "13900000001");
        new RequestExecutor<BaseBean>().requestWithLoading(true, activity, api.answer(5), listener);
        // Code 5 makes the executor finish the host activity, so the test waits for that.
        TestBackend.idleUntil(activity::isFinishing);
        UserSession session = UserSession.getInstance(activity);
        assertFalse(session.loggedIn);
        assertEquals("", session.token);
        assertEquals("", session.userId);
        // The session fields are cleared to empty strings and the push alias is removed.
        assertNull(activity.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals(Loging.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        // The listener is never called for code 5.
        assertTrue(results.isEmpty());
    }

    @Test
    public void codes7And8OnlyToastOthersReachListener() {
        RequestExecutor<BaseBean> executor = new RequestExecutor<>();
        executor.requestWithLoading(false, activity, api.answer(7), listener);
        // Each wait is on the latest toast's text, because every request replaces the toast before
        // it.
        TestBackend.idleUntil(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
        executor.requestWithLoading(false, activity, api.answer(8), listener);
        TestBackend.idleUntil(() -> "用户被禁用".equals(ShadowToast.getTextOfLatestToast()));
        executor.requestWithLoading(false, activity, api.answer(3), listener);
        TestBackend.idleUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
        // Only code 3 reaches onSuccess, and codes 7 and 8 leave the session signed in and the
        // activity open.
        assertEquals(3, ((BaseBean) results.get(0)).getCode());
        assertTrue(UserSession.getInstance(activity).loggedIn);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedConnectionReachesOnError2() {
        // Port 1 on the loopback address refuses the connection; this Retrofit is built apart from
        // the shared client.
        CodeApi dead = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(CodeApi.class);
        new RequestExecutor<BaseBean>().requestWithLoading(true, activity, dead.answer(0), listener);
        TestBackend.idleUntil(() -> !results.isEmpty());
        // The refused connection reaches onError as an IOException.
        assertTrue(results.get(0) instanceof IOException);
    }
}
