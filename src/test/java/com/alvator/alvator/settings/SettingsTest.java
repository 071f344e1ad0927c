/*
 * Robolectric tests for the account screens, which work against the in-process TestBackend:
 * changing the password, signing out, the bind-phone countdown and sending feedback with photos.
 * Before each test a fresh user is signed in whose mobile number comes from a static counter, so
 * tests in the same JVM never reuse an account. Helpers type into fields, fill and submit
 * ChangePassword, wait for a given toast, and answer Feedback's album request with two new image
 * files. lastFeedback reads what the backend stored.
 */
package com.alvator.alvator.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.mine.ChangeBindPhone;
import com.alvator.alvator.mode.mine.ChangePassword;
import com.alvator.alvator.mode.mine.Feedback;
import com.alvator.alvator.mode.mine.PrivateSet;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.photopicker.AlbmActivity;
import com.alvator.alvator.photopicker.ImgBean;
import com.alvator.alvator.prefs.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import backend.BackendState;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The counter is static because JUnit builds a new instance for each test; ++users makes the
     * numbers end in 1001, 1002 and so on.
     */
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

    /**
     * The field with id change_phone takes the old password, change_new the new one and
     * change_confirm its repeat; the commit click happens before the screen is returned.
     */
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
    public void changingThePasswordClosesEveryScreenSignsOutToLogingAndTheNewOneSignsIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivateSet set = Robolectric.buildActivity(PrivateSet.class).setup().get();
        // MainActivity and PrivateSet are opened first so the test can show that a successful
        // change finishes them along with the password screen.
        ChangePassword screen = changePassword("abc123", "new456", "new456");
        waitForToast("修改成功");
        assertTrue(main.isFinishing() && set.isFinishing() && screen.isFinishing());
        assertFalse(UserSession.getInstance(app).loggedIn);
        // The next activity started from the password screen is Loging.
        assertEquals(Loging.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Loging login = Robolectric.buildActivity(Loging.class).setup().get();
        type(login, R.id.login_account, user.mobile);
        type(login, R.id.login_password, "new456");
        login.findViewById(R.id.login_login).performClick();
        TestBackend.idleUntil(() -> UserSession.getInstance(app).loggedIn);
        // Signing in with the new password puts the backend's current token for the user into the
        // session.
        assertEquals(user.token, UserSession.getInstance(app).token);
    }

    @Test
    public void aWrongOldPasswordOrADifferentConfirmShowsTheStandInsMessage() {
        // A wrong old password gets its message from the backend, while a confirm that does not
        // match is caught in the same flow with its own toast.
        changePassword("wrong1", "new456", "new456");
        waitForToast("原密码错误");
        changePassword("abc123", "new456", "new789");
        waitForToast("两次输入的密码不一致");
        // The backend still holds the original password and the session stays signed in after both
        // failures.
        assertEquals("abc123", user.password);
        assertTrue(UserSession.getInstance(app).loggedIn);
    }

    @Test
    public void anEmptyOldPasswordSendsNothing() {
        changePassword("", "new456", "new456");
        // Idling runs any posted work so that a request, had one started, would have shown its
        // popup.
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

        // An alias is set first so that its removal on sign-out can be observed.
        cn.jpush.android.api.JPushInterface.setAlias(set, 0, user.mobile);
        set.findViewById(R.id.set_logout).performClick();
        // Signing out is asynchronous, so the test waits for the settings screen to finish.
        TestBackend.idleUntil(set::isFinishing);
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserSession.getInstance(app).loggedIn);
        assertEquals("", UserSession.getInstance(app).token);
        // The alias entry is gone from the push preferences.
        assertNull(app.getSharedPreferences("jpush_stub", 0).getString("alias", null));
        // The old token is now rejected with code 5, the code RequestExecutorTest shows ending a
        // session.
        assertEquals(5, RetrofitClient.getInstance().create(ApiService.class)
                .queryUserInfo(AppUtils.encodeToken(oldToken)).toBlocking().first().getCode());
    }

    @Test
    public void changeBindPhoneShowsTheNumberAndCountsDownFromSixty() {
        ChangeBindPhone screen = Robolectric.buildActivity(ChangeBindPhone.class).setup().get();
        // The description shows the country code 86 followed by the signed-in user's mobile
        // number.
        assertEquals("当前手机号为（86）" + user.mobile, text(screen, R.id.cbp_description));
        TextView sms = screen.findViewById(R.id.cbp_sms_request);
        sms.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the click the button reads 60 s and cannot be clicked.
        assertEquals("60 s", sms.getText().toString());
        assertFalse(sms.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 s", sms.getText().toString());
        // After one second the text reads 59 s; sixty more seconds end the countdown, restore the
        // button's text and make it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", sms.getText().toString());
        assertTrue(sms.isClickable());
        screen.findViewById(R.id.title_next).performClick();
        // The next button only shows a toast.
        assertEquals("下一步", ShadowToast.getTextOfLatestToast());
    }

    /** Opens Feedback and answers its album request with two new pictures; returns their bytes. */
    private Feedback feedbackWithTwoPhotos(byte[][] bytes) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Feedback screen = Robolectric.buildActivity(Feedback.class).setup().get();
        screen.findViewById(R.id.feedback_add).performClick();
        Intent toAlbum = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AlbmActivity.class.getName(), toAlbum.getComponent().getClassName());
        // Feedback asks the album for at most three images.
        assertEquals(3, toAlbum.getIntExtra(AlbmActivity.maxCountExtra, 0));
        ArrayList<ImgBean> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(app.getCacheDir(), "fb" + i + ".png");
            // The images are 4 and 5 pixels wide so the two files differ byte for byte; each
            // file's bytes go into the caller's array at the same index.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4 + i, 4, 1), "png", f);
            bytes[i] = Files.readAllBytes(f.toPath());
            ImgBean bean = new ImgBean();
            bean.setFilePath(f.getPath());
            picked.add(bean);
        }
        // The result is delivered as if the album had returned the two new beans under
        // selectPhotoListExtra.
        shadowOf(screen).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra(AlbmActivity.selectPhotoListExtra, picked));
        return screen;
    }

    private backend.Feedback lastFeedback() {
        BackendState state = TestBackend.get().state();
        // The list is read while holding the state's lock, and null is returned if nothing has
        // been stored yet.
        synchronized (state) {
            return state.feedback.isEmpty() ? null : state.feedback.get(state.feedback.size() - 1);
        }
    }

    @Test
    public void feedbackWithTextAndTwoPhotosReachesTheStandInWhole() throws Exception {
        byte[][] bytes = new byte[2][];
        Feedback screen = feedbackWithTwoPhotos(bytes);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.feedback_photos)).getAdapter().getItemCount());
        type(screen, R.id.feedback_content, "衣服送回时少了一只袜子");
        screen.findViewById(R.id.feedback_commit).performClick();
        waitForToast("提交成功");
        backend.Feedback stored = lastFeedback();
        // The stored entry carries the signed-in user's uid and the typed text.
        assertEquals(user.uid, stored.uid);
        assertEquals("衣服送回时少了一只袜子", stored.content);
        assertEquals(2, stored.images.size());
        // The images arrive in the order they were picked, with bytes unchanged.
        assertArrayEquals(bytes[0], stored.images.get(0));
        assertArrayEquals(bytes[1], stored.images.get(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeletedPhotoIsNotSentAndAnEmptyTextShowsTheStandInsMessage() throws Exception {
        byte[][] bytes = new byte[2][];
        Feedback screen = feedbackWithTwoPhotos(bytes);
        RecyclerView photos = screen.findViewById(R.id.feedback_photos);
        // Waiting for two laid-out children makes sure the delete button of the first photo is
        // bound before it is clicked.
        TestBackend.idleUntil(() -> photos.getChildCount() == 2);
        photos.getChildAt(0).findViewById(R.id.item_photo_delete).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
        screen.findViewById(R.id.feedback_commit).performClick();
        // With the text empty, the commit only shows this toast and the screen stays open.
        waitForToast("请输入反馈内容");
        assertFalse(screen.isFinishing());
        type(screen, R.id.feedback_content, "好评");
        screen.findViewById(R.id.feedback_commit).performClick();
        waitForToast("提交成功");
        assertEquals(1, lastFeedback().images.size());
        // Only the second photo is sent after the first is deleted.
        assertArrayEquals(bytes[1], lastFeedback().images.get(0));
    }
}
