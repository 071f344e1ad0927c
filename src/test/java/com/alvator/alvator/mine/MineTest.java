/*
 * Robolectric tests of the Mine tab of MainActivity against the in-process backend from
 * TestBackend. Each test seeds users, orders and coupons straight into the shared BackendState,
 * then opens the launcher and switches to Mine through openMine. After that it reads views or
 * clicks entries through the text and click helpers. Backend replies come back asynchronously, so
 * the checks that depend on them go through TestBackend.idleUntil rather than asserting at once.
 * The synchronized blocks on the state hold its lock so that a reply can only arrive after the
 * screen has paused.
 */
package com.alvator.alvator.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.mine.Address;
import com.alvator.alvator.mode.mine.Feedback;
import com.alvator.alvator.mode.mine.OrderActivity;
import com.alvator.alvator.mode.mine.PrivateSet;
import com.alvator.alvator.mode.mine.Wallet;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.photopicker.AlbmActivity;
import com.alvator.alvator.prefs.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import backend.BackendState;
import backend.Coupon;
import backend.Order;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Counts sign-ins across the test class so that each one gets its own phone number. The first
     * call uses "1360000" + 1001, that is "13600001001".
     */
    private static int users;
    /**
     * Shared backend data, fetched again before each test; the tests write orders, coupons and
     * sessions into it directly.
     */
    private BackendState state;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View mine;

    @Before
    public void setUp() {
        state = TestBackend.get().state();
    }

    /**
     * Registers a fresh number with a fixed password through TestBackend and renames the returned
     * user on the backend side, so the profile the app fetches carries this nickname.
     */
    private User signIn(String nickname) {
        User u = TestBackend.signIn(RuntimeEnvironment.getApplication(), "1360000" + (1000 + ++users), "abc123");
        u.nickname = nickname;
        return u;
    }

    /** The launcher with the Mine tab shown; waits for the profile request when signed in. */
    private void openMine(String shownName) {
        // setup() takes the activity through create, start and resume before the tab click.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.main_tab_mine).performClick();
        // Runs the work the tab switch posted to the main looper, so the Mine views exist and are
        // bound before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The root view of the app bar covers the whole window, so later findViewById calls reach
        // every Mine view, including the nickname editor.
        mine = activity.findViewById(R.id.mine_app_bar).getRootView();
        if (shownName != null) {
            // With a name given, waits until the profile reply has filled in mine_name; with null,
            // the caller checks the signed-out state or waits on something else.
            TestBackend.idleUntil(() -> shownName.equals(text(R.id.mine_name)));
        }
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /**
     * Returns the Intent the click started, or null if the click started nothing; each call also
     * consumes that Intent from the shadow's queue.
     */
    private Intent click(int id) {
        mine.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Adds a bare order for the user with only the owner and status set, which is all the Mine
     * counters look at.
     */
    private void order(User u, int status) {
        Order o = new Order();
        o.uid = u.uid;
        o.status = status;
        state.addOrder(o);
    }

    /**
     * Adds a coupon with an expiry in epoch seconds, matching BackendState.now(), and a status
     * such as Coupon.UNUSED or Coupon.USED.
     */
    private void coupon(User u, long expire, int status) {
        Coupon c = new Coupon();
        c.uid = u.uid;
        c.expire_time = expire;
        c.status = status;
        state.addCoupon(c);
    }

    @Test
    public void signedOutShowsSignInPromptAndEveryEntryOpensLoging() {
        openMine(null);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_sign).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_name).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_edit).getVisibility());
        assertEquals("0", text(R.id.mine_songxi_nums));
        // Every one of these ten entries must route a signed-out user to Loging; a click that
        // starts nothing makes click() return null and the test fails with an exception.
        for (int id : new int[]{R.id.mine_sign, R.id.mine_icon, R.id.mine_address, R.id.mine_dingdan,
                R.id.mine_fukuan, R.id.mine_songxi, R.id.mine_youhui, R.id.mine_wallet, R.id.mine_set,
                R.id.mine_feedback}) {
            assertEquals(Loging.class.getName(), click(id).getComponent().getClassName());
        }
    }

    @Test
    public void signedInShowsNameIdAndCountersFromTheStandIn() {
        User u = signIn("小明");
        long now = BackendState.now();
        // Eight orders; the assertions below expect two to be awaiting payment (the two with
        // status 10) and four in progress (20, 21, 31 and 32), while 40 and 0 count in neither.
        for (int status : new int[]{10, 10, 20, 21, 31, 32, 40, 0}) {
            order(u, status);
        }
        // Of these four coupons only two are expected in mine_youhui_nums: the unused one expiring
        // in an hour and the unused one with expire 0. The unused one that expired an hour ago and
        // the used one are not counted.
        coupon(u, now + 3600, Coupon.UNUSED);
        coupon(u, 0, Coupon.UNUSED);
        coupon(u, now - 3600, Coupon.UNUSED);
        coupon(u, now + 3600, Coupon.USED);
        openMine("小明");
        assertEquals(View.GONE, mine.findViewById(R.id.mine_sign).getVisibility());
        assertEquals("ID：" + u.uid, text(R.id.mine_id));
        assertEquals("2", text(R.id.mine_fukuan_nums));
        assertEquals("4", text(R.id.mine_songxi_nums));
        assertEquals("2", text(R.id.mine_youhui_nums));
        // Besides the views, the profile reply must also store the uid in UserSession.
        assertEquals(String.valueOf(u.uid), UserSession.getInstance(activity).userId);
    }

    @Test
    public void aProfileAnsweredAfterThePauseIsShown() {
        signIn("小明");
        // Holding the state's lock through opening and pausing means the profile reply can only be
        // produced after the pause; the name must still appear once the lock is released.
        synchronized (state) {
            openMine(null);
            controller.pause();
        }
        TestBackend.idleUntil(() -> "小明".equals(text(R.id.mine_name)));
    }

    @Test
    public void aSessionEndedOnTheServerShowsTheSignInPrompt() {
        User u = signIn("小明");
        // The server forgets the token before the app starts, so the profile request is refused.
        // The screen must then sign the user out locally and go back to the sign-in prompt.
        state.endSession(u);
        openMine(null);
        TestBackend.idleUntil(() -> !UserSession.getInstance(activity).loggedIn);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_sign).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_name).getVisibility());
        assertEquals("", UserSession.getInstance(activity).token);
    }

    @Test
    public void nicknameEditChangesTheNameAndATouchOutsideClosesTheEditorUnchanged() {
        User u = signIn("小明");
        openMine("小明");
        mine.findViewById(R.id.mine_edit).performClick();
        EditText editor = mine.findViewById(R.id.mine_edit_name);
        assertEquals("小明", editor.getText().toString());
        // The editor opens pre-filled with the current nickname; this replaces it before
        // submitting with the IME done action.
        editor.setText("小红");
        synchronized (state) { // the answer comes after the screen has paused
            editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
            controller.pause();
        }
        TestBackend.idleUntil(() -> "小红".equals(text(R.id.mine_name)));
        // After the resume the rename must be seen on the server, in the closed editor and in the
        // title bar as well as in mine_name.
        controller.resume();
        assertEquals("小红", u.nickname);
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("小红", text(R.id.mine_title_name));

        mine.findViewById(R.id.mine_edit).performClick();
        editor.setText("小刚");
        // A touch-down at (5, 5) in the root view counts as a touch outside the editor: it closes
        // the editor, and the typed "小刚" is neither sent nor shown.
        mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_name).getVisibility());
        assertEquals("小红", text(R.id.mine_name));
        assertEquals("小红", u.nickname);
    }

    @Test
    public void emptyAndBlankNicknamesAreRefusedWithTheEditorOpen() {
        User u = signIn("小明");
        openMine("小明");
        mine.findViewById(R.id.mine_edit).performClick();
        EditText editor = mine.findViewById(R.id.mine_edit_name);
        // An empty name is refused on the spot with a toast, because it is asserted without
        // idling.
        editor.setText("");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        editor.setText("  ");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The blank name's toast only arrives after idling and differs from the empty case's text,
        // while the editor stays open and the nickname on the server is unchanged.
        TestBackend.idleUntil(() -> "请输入昵称".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("小明", u.nickname);
    }

    /**
     * Native graphics mode gives real bitmap pixels, so the crop and transparency checks below
     * read actual alpha values.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarEntryOpensThePickerAndAnUploadedHeadShowsCroppedRound() throws Exception {
        User u = signIn("小明");
        openMine("小明");
        // With both permissions granted in advance, tapping the avatar goes straight to the picker
        // instead of asking for them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Intent picker = click(R.id.mine_icon);
        assertEquals(AlbmActivity.class.getName(), picker.getComponent().getClassName());
        // What the picker's upload leaves on the stand-in (PhotoPickerTest drives it); back on Mine:
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60×40 PNG, deliberately not square, so the check below shows that the displayed image
        // was cropped to a square.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        u.head = state.storeImage(png.toByteArray(), "image/png");
        // Cycling through stop and restart makes Mine fetch the profile again and pick up the new
        // head URL.
        controller.pause().stop().restart().start().resume();
        ImageView icon = mine.findViewById(R.id.mine_icon);
        TestBackend.idleUntil(() -> u.head.equals(UserSession.getInstance(activity).head));
        // getCurrent() unwraps a container drawable to reach the GlideBitmapDrawable whose bitmap
        // was actually shown.
        TestBackend.idleUntil(() -> icon.getDrawable() != null && icon.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        Bitmap shown = ((GlideBitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
        // A square bitmap with a fully transparent corner and an opaque centre means the image was
        // cut to a circle, not only scaled.
        assertEquals(shown.getWidth(), shown.getHeight());
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void avatarPermissionsDeniedForGoodOfferTheSettings() {
        signIn("小明");
        openMine("小明");
        // No permissions were granted here, so the click asks for them instead of opening the
        // picker.
        mine.findViewById(R.id.mine_icon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The answer must match the request's code and list two results, both denied; in that case
        // a dialog must be showing.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        signIn("小明");
        openMine("小明");
        assertEquals(Address.class.getName(), click(R.id.mine_address).getComponent().getClassName());
        // The three order entries open the same OrderActivity and differ only in the "flag" extra,
        // which equals their index here: 0, 1 and 2.
        int[] pages = {R.id.mine_dingdan, R.id.mine_fukuan, R.id.mine_songxi};
        for (int page = 0; page < pages.length; page++) {
            Intent orders = click(pages[page]);
            assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(page, orders.getIntExtra("flag", -1));
        }
        assertEquals(Wallet.class.getName(), click(R.id.mine_wallet).getComponent().getClassName());
        assertEquals(com.alvator.alvator.mode.mine.Coupon.class.getName(),
                click(R.id.mine_youhui).getComponent().getClassName());
        assertEquals(PrivateSet.class.getName(), click(R.id.mine_set).getComponent().getClassName());
        assertEquals(Feedback.class.getName(), click(R.id.mine_feedback).getComponent().getClassName());
        // The clicks above started nothing extra; each started exactly one activity, which click()
        // already consumed.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
