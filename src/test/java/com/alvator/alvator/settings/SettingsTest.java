package com.alvator.alvator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.mine.ChangeBindPhone;
import com.alvator.alvator.mode.mine.ChangePassword;
import com.alvator.alvator.mode.mine.PrivateSet;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.User;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private User user;

    @Before
    public void signIn() {
        user = TestBackend.signIn(app, "1390000" + (1000 + ++users), "abc123");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ChangePassword changePassword(String old, String pwd, String confirm) {
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(screen, R.id.change_phone, old);
        type(screen, R.id.change_new, pwd);
        type(screen, R.id.change_confirm, confirm);
        screen.findViewById(R.id.change_commit).performClick();
        return screen;
    }

    private static void waitForToast(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changingThePasswordSignsOutToLogingAndTheNewOneSignsIn() {
        ChangePassword screen = changePassword("abc123", "new456", "new456");
        waitForToast("修改成功");
        assertFalse(UserSession.getInstance(app).loggedIn);
        assertEquals(Loging.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Loging login = Robolectric.buildActivity(Loging.class).setup().get();
        type(login, R.id.login_account, user.mobile);
        type(login, R.id.login_password, "new456");
        login.findViewById(R.id.login_login).performClick();
        TestBackend.idleUntil(() -> UserSession.getInstance(app).loggedIn);
        assertEquals(user.token, UserSession.getInstance(app).token);
    }

    @Test
    public void aWrongOldPasswordOrADifferentConfirmShowsTheStandInsMessage() {
        changePassword("wrong1", "new456", "new456");
        waitForToast("原密码错误");
        changePassword("abc123", "new456", "new789");
        waitForToast("两次输入的密码不一致");
        assertEquals("abc123", user.password);
        assertTrue(UserSession.getInstance(app).loggedIn);
    }

    @Test
    public void anEmptyOldPasswordSendsNothing() {
        changePassword("", "new456", "new456");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        // requestWithLoading shows its loading popup as soon as a request is subscribed.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void settingsLeadToBothScreensAndSignOutEndsTheSessionEverywhere() {
        String oldToken = user.token;
        PrivateSet set = Robolectric.buildActivity(PrivateSet.class).setup().get();
        set.findViewById(R.id.set_password).performClick();
        assertEquals(ChangePassword.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.findViewById(R.id.set_phone).performClick();
        assertEquals(ChangeBindPhone.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        cn.jpush.android.api.JPushInterface.setAlias(set, 0, user.mobile);
        set.findViewById(R.id.set_logout).performClick();
        TestBackend.idleUntil(set::isFinishing);
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserSession.getInstance(app).loggedIn);
        assertEquals("", UserSession.getInstance(app).token);
        assertNull(app.getSharedPreferences("jpush_stub", 0).getString("alias", null));
        assertEquals(5, RetrofitClient.getInstance().create(ApiService.class)
                .queryShare(AppUtils.encodeToken(oldToken)).toBlocking().first().getCode());
    }

    @Test
    public void changeBindPhoneShowsTheNumberAndCountsDownFromSixty() {
        ChangeBindPhone screen = Robolectric.buildActivity(ChangeBindPhone.class).setup().get();
        assertEquals("当前手机号为（86）" + user.mobile, text(screen, R.id.cbp_description));
        TextView sms = screen.findViewById(R.id.cbp_sms_request);
        sms.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60 s", sms.getText().toString());
        assertFalse(sms.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 s", sms.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", sms.getText().toString());
        assertTrue(sms.isClickable());
        screen.findViewById(R.id.title_next).performClick();
        assertEquals("下一步", ShadowToast.getTextOfLatestToast());
    }
}
