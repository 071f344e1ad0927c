/*
 * Drives the sign-in, registration and password-reset screens under Robolectric against the shared
 * TestBackend state, checking where each flow lands and what UserSession and the backend hold
 * afterwards. Each test types into the screens' EditTexts, clicks buttons, then waits with
 * TestBackend.idleUntil for a finishing activity, a pending SMS code, an expected toast or a
 * button state. Before each test, setUp takes the backend state and the application. After each
 * test, stopCountdowns cancels both VIPApplication resend timers and puts their static fields
 * back, so the next test starts from a fresh countdown.
 */
package com.alvator.alvator.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.sign.ForgetPassword;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.mode.sign.Register;
import com.alvator.alvator.mvpbase.VIPApplication;
import com.alvator.alvator.prefs.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private BackendState state;
    private VIPApplication app;

    @Before
    public void setUp() {
        state = TestBackend.get().state();
        app = (VIPApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopCountdowns() {
        app.cancelTimer(VIPApplication.countdownTimer, VIPApplication.countdownTask);
        app.cancelTimer(VIPApplication.secondCountdownTimer, VIPApplication.secondCountdownTask);
        // Both counters go back to 60 because resendCountdownsTickDownAndReEnable sets them to 1
        // to cut a countdown short, and static fields outlive the test.
        VIPApplication.countdownSeconds = VIPApplication.secondCountdownSeconds = 60;
        VIPApplication.neverSent = VIPApplication.secondNeverSent = true;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Takes the next intent the activity started from its Robolectric shadow and gives its target
     * class name, or null when nothing was started.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Only the latest toast is compared, so the wait ends only once the expected message is the
     * most recent one shown.
     */
    private static void waitForToast(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Gets the code a user would receive by SMS. It types the number, presses the request button,
     * and then reads the code the backend stored for that number once one is pending.
     */
    private String smsCode(Activity a, int phoneId, int buttonId, String mobile) {
        type(a, phoneId, mobile);
        a.findViewById(buttonId).performClick();
        TestBackend.idleUntil(() -> state.pendingSmsCode(mobile) != null);
        return state.pendingSmsCode(mobile);
    }

    /**
     * Returns as soon as the login button is clicked, without waiting, so each caller decides
     * whether to wait for the screen to finish or for an error toast.
     */
    private Loging signIn(String mobile, String password) {
        Loging login = Robolectric.buildActivity(Loging.class).setup().get();
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_login).performClick();
        return login;
    }

    @Test
    public void registerLandsInMainSignedIn() {
        String mobile = "13800000001";
        Loging login = Robolectric.buildActivity(Loging.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The login screen starts Register for a result, so the same intent is used to build
        // Register and later to hand its result back.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        Register register = Robolectric.buildActivity(Register.class, toRegister).setup().get();
        type(register, R.id.register_sms, smsCode(register, R.id.register_phone, R.id.register_sms_req, mobile));
        type(register, R.id.register_password, "abc123");
        register.findViewById(R.id.register_register).performClick();
        // Registration is done once Register finishes itself; its result code and intent are read
        // only after that.
        TestBackend.idleUntil(register::isFinishing);

        // Activities built separately by Robolectric do not pass results to each other, so
        // Register's result is fed back by hand; the login screen reacts to it by starting
        // MainActivity.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(MainActivity.class.getName(), started(login));
        User user = state.findUserByMobile(mobile);
        UserSession session = UserSession.getInstance(app);
        assertTrue(session.loggedIn);
        assertEquals(user.token, session.token);
        assertEquals(String.valueOf(user.uid), session.userId);
        assertEquals(String.valueOf(user.uid), session.uid);
        assertEquals(user.nickname, session.name);
        assertEquals(mobile, session.phone);
        // The push alias is read from the jpush_stub preferences and must equal the mobile number
        // that was registered.
        assertEquals(mobile, app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void signInAgainWithSameNumberAndPassword() {
        state.addUser("13800000002", "pass1234");
        Loging login = signIn("13800000002", "pass1234");
        TestBackend.idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(state.findUserByMobile("13800000002").token, UserSession.getInstance(app).token);
    }

    @Test
    public void wrongPasswordShowsStandInMessage() {
        state.addUser("13800000003", "pass1234");
        Loging login = signIn("13800000003", "pass9999");
        waitForToast("密码错误");
        // A refused password leaves the login screen open and nobody signed in.
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getInstance(app).loggedIn);
    }

    @Test
    public void malformedPhoneIsRefusedAndNothingSent() throws Exception {
        signIn("1380000", "pass1234");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.register_phone, "1380000");
        register.findViewById(R.id.register_sms_req).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The pause gives any request that did go out time to answer, and idling the main looper
        // then shows its toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A request that went out would answer with a toast of the app's own (a custom view).
        assertEquals(2, shadowOf(app).getShownToasts().stream().filter(t -> t.getView() != null).count());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String mobile = "13800000004";
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        String code = smsCode(register, R.id.register_phone, R.id.register_sms_req, mobile);
        // Any code other than the real one will do: "1111" when the real code is "0000", otherwise
        // "0000".
        type(register, R.id.register_sms, code.equals("0000") ? "1111" : "0000");
        type(register, R.id.register_password, "abc123");
        register.findViewById(R.id.register_register).performClick();
        waitForToast("验证码错误");
        // The refused code must leave the number unregistered in the backend.
        assertNull(state.findUserByMobile(mobile));
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordSetsNewPassword() {
        String mobile = "13800000005";
        state.addUser(mobile, "oldpass1");
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.forget_sms, smsCode(forget, R.id.forget_phone, R.id.forget_sms_req, mobile));
        type(forget, R.id.forget_password, "newpass2");
        forget.findViewById(R.id.forget_confirm).performClick();
        TestBackend.idleUntil(forget::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The old password must now fail. The same screen then signs in with the new one, which
        // shows that the reset replaced the password.
        Loging login = signIn(mobile, "oldpass1");
        waitForToast("密码错误");
        type(login, R.id.login_password, "newpass2");
        login.findViewById(R.id.login_login).performClick();
        TestBackend.idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
    }

    /** Asks for a code, waits for the button to tick below 59 s, cuts the count short, waits for it to re-enable. */
    private void countdown(Activity a, int phoneId, int buttonId, String mobile, Runnable cutShort) {
        TextView button = a.findViewById(buttonId);
        smsCode(a, phoneId, buttonId, mobile);
        // A label of 50 to 58 seconds on a button that can't be clicked proves the countdown
        // started at 60 and has ticked at least once.
        TestBackend.idleUntil(() -> button.getText().toString().matches("5[0-8]s") && !button.isClickable());
        cutShort.run();
        // The wait ends only when the label reads 重新获取 and the button can be clicked again.
        TestBackend.idleUntil(() -> "重新获取".equals(button.getText().toString()) && button.isClickable());
    }

    @Test
    public void resendCountdownsTickDownAndReEnable() {
        state.addUser("13800000006", "abc12345");
        // ForgetPassword is cut short through secondCountdownSeconds and Register through
        // countdownSeconds, which shows that the two screens run separate countdowns; a value of 1
        // makes the next tick the last one.
        countdown(Robolectric.buildActivity(ForgetPassword.class).setup().get(), R.id.forget_phone, R.id.forget_sms_req,
                "13800000006", () -> VIPApplication.secondCountdownSeconds = 1);
        countdown(Robolectric.buildActivity(Register.class).setup().get(), R.id.register_phone, R.id.register_sms_req,
                "13800000007", () -> VIPApplication.countdownSeconds = 1);
    }
}
