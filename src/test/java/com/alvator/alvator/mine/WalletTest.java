/*
 * Robolectric tests of the wallet screens: the balance on Wallet, recharge through the web page in
 * Wallet_Dcoin and its pay dialog, and the paged statement in Wallet_Detail. Each test signs in
 * its own fixed number and seeds credits or debits directly on the shared BackendState.
 * tapFirstAmount starts a recharge the way a tap in the page would, and lastRecharge reads back
 * the order that this created. Payment outcomes are driven from the test: by default a payment
 * fails, AlipayPayTask.payNextOrder() lets the next one succeed, and marking a recharge paid
 * directly triggers the already-paid reply.
 */
package com.alvator.alvator.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.adapter.FragmentAdapter;
import com.alvator.alvator.mode.mine.Wallet;
import com.alvator.alvator.mode.mine.Wallet_Dcoin;
import com.alvator.alvator.mode.mine.Wallet_Detail;
import com.alvator.alvator.mode.sign.Loging;
import com.alvator.alvator.pay.AlipayPayTask;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendState;
import backend.Recharge;
import backend.User;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendState state;

    @Before
    public void setUp() {
        state = TestBackend.get().state();
    }

    /** Opens the recharge screen, reads the page it loads and taps its first amount link. */
    private Wallet_Dcoin tapFirstAmount() throws Exception {
        // setup() loads the recharge page into the WebView. Robolectric's WebView does not render
        // it, so the page body is fetched separately over HTTP from the URL that was last loaded.
        Wallet_Dcoin screen = Robolectric.buildActivity(Wallet_Dcoin.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.wallet_dcoin_web);
        String page = new OkHttpClient().newCall(new Request.Builder()
                .url(shadowOf(web).getLastLoadedUrl()).build()).execute().body().string();
        // Finds the first amount link in the page. The amount is whatever digits follow
        // rechargeMoney, and the tests below expect 10.
        Matcher link = Pattern.compile("daishu9527://recharge\\?rechargeMoney=\\d+").matcher(page);
        assertTrue(link.find());
        // Handing the link to the WebViewClient reproduces what a tap in the page does; the client
        // is expected to create the recharge order and open the pay dialog, which is awaited next.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static Dialog payDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Scans every recharge under the state's lock and keeps the last one belonging to the user, so
     * it returns the newest order or null if the user has none.
     */
    private Recharge lastRecharge(User u) {
        synchronized (state) {
            Recharge last = null;
            for (Recharge r : state.recharges) {
                if (r.uid == u.uid) last = r;
            }
            return last;
        }
    }

    @Test
    public void walletShowsTheBalanceAndLeadsToRechargeAndStatement() {
        User u = TestBackend.signIn(app, "13900000901", "abc123");
        state.credit(u, 12.5, "充值");
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        TextView balance = (TextView) wallet.findViewById(R.id.wallet_balance);
        // Waits for the balance reply, which is shown with two decimals: a credit of 12.5 shows as
        // "12.50".
        TestBackend.idleUntil(() -> "12.50".equals(balance.getText().toString()));
        wallet.findViewById(R.id.wallet_recharge).performClick();
        assertEquals(Wallet_Dcoin.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.wallet_detail).performClick();
        assertEquals(Wallet_Detail.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeCreatesAnOrderAndUnpaidKeepsTheBalance() throws Exception {
        User u = TestBackend.signIn(app, "13900000902", "abc123");
        tapFirstAmount();
        Recharge r = lastRecharge(u);
        assertEquals(10, r.money, 0);
        assertEquals("去支付￥10元", ((Button) payDialog().findViewById(R.id.buy_commit)).getText().toString());
        // No test hook is armed, so this payment attempt fails. The recharge keeps the payment
        // value 2 recorded for the attempt, stays unpaid and leaves the balance at 0.
        payDialog().findViewById(R.id.buy_commit).performClick();
        TestBackend.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, r.payment);
        assertFalse(r.paid);
        assertEquals(0, u.balance, 0);
    }

    @Test
    public void rechargePaidThroughTheTestHookRaisesTheBalance() throws Exception {
        User u = TestBackend.signIn(app, "13900000903", "abc123");
        tapFirstAmount();
        // Arms the hook before committing, so the next Alipay order is reported as paid; the
        // balance then rises by the 10 charged, and the user's stream gets exactly one entry.
        AlipayPayTask.payNextOrder();
        payDialog().findViewById(R.id.buy_commit).performClick();
        TestBackend.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.idleUntil(() -> lastRecharge(u).paid);
        assertEquals(10, u.balance, 0);
        assertEquals(1, state.streamOf(u.uid).size());
    }

    @Test
    public void weChatIsNotInstalledAndAsksNothing() throws Exception {
        User u = TestBackend.signIn(app, "13900000904", "abc123");
        tapFirstAmount();
        payDialog().findViewById(R.id.buy_weixin).performClick();
        // With WeChat chosen, the commit stops at the not-installed toast. The sleep gives any
        // request time to reach the backend, and the checks after it show that payment stayed 0
        // and the dialog stayed open.
        payDialog().findViewById(R.id.buy_commit).performClick();
        assertEquals("您暂未安装微信程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(0, lastRecharge(u).payment);
        assertTrue(payDialog().isShowing());
    }

    /** The money and desc of each row the page's list shows. */
    private static List<String> rows(Fragment page) {
        // The list has no child views until it is laid out, so it is measured at a fixed 1080×1920
        // first; only the rows that fit are read.
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.swipe_target);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.detail_money)).getText() + " "
                    + ((TextView) row.findViewById(R.id.detail_detail)).getText());
        }
        return out;
    }

    private static void idleUntilRows(Fragment page, String... expected) {
        // page.getView() is null until the fragment has been created, so the check waits for it
        // before reading rows.
        TestBackend.idleUntil(() -> page.getView() != null && rows(page).equals(Arrays.asList(expected)));
    }

    @Test
    public void statementPagesListInOutAndAllNewestFirstWithRefreshAndLoadMore() {
        User u = TestBackend.signIn(app, "13900000905", "abc123");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The first day of the previous month; the credit below is backdated to it, converted to
        // seconds because the backend stores times in seconds.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        synchronized (state) {
            state.credit(u, 50, "上月充值").time = lastMonth.getTimeInMillis() / 1000;
            state.credit(u, 20, "充值");
            state.debit(u, 5, "订单支付");
        }
        Wallet_Detail detail = Robolectric.buildActivity(Wallet_Detail.class).setup().get();
        ViewPager pager = detail.findViewById(R.id.detail_vp);
        ViewGroup.MarginLayoutParams bar = (ViewGroup.MarginLayoutParams) detail.findViewById(R.id.detail_indicater).getLayoutParams();
        pager.beginFakeDrag();
        // Half a page's drag should move the indicator bar half its own width, within one pixel;
        // dragging back restores the first page before the drag ends.
        pager.fakeDragBy(-pager.getWidth() / 2f); // half way to the second page: the bar is half its width along
        assertEquals(bar.width / 2, bar.leftMargin, 1);
        pager.fakeDragBy(pager.getWidth() / 2f);
        pager.endFakeDrag();
        FragmentAdapter pages = (FragmentAdapter) pager.getAdapter();
        Fragment all = pages.getItem(0);
        // The first load shows only this month's two entries, newest first; the backdated 50 only
        // appears after load-more.
        idleUntilRows(all, "-5.00 订单支付", "+20.00 充值");
        ((SwipeToLoadLayout) all.getView().findViewById(R.id.out_in_swipeToLoad)).setLoadingMore(true);
        idleUntilRows(all, "-5.00 订单支付", "+20.00 充值", "+50.00 上月充值");

        detail.findViewById(R.id.detail_in).performClick();
        Fragment in = pages.getItem(1);
        idleUntilRows(in, "+20.00 充值", "+50.00 上月充值");
        // The new credit is added on the server after the page has loaded, so it shows only after
        // pull-to-refresh, at the top.
        state.credit(u, 30, "新充值");
        ((SwipeToLoadLayout) in.getView().findViewById(R.id.out_in_swipeToLoad)).setRefreshing(true);
        idleUntilRows(in, "+30.00 新充值", "+20.00 充值", "+50.00 上月充值");

        detail.findViewById(R.id.detail_out).performClick();
        idleUntilRows(pages.getItem(2), "-5.00 订单支付");
    }

    @Test
    public void refusedPayAndEndedSessionAreAnswered() throws Exception {
        User u = TestBackend.signIn(app, "13900000906", "abc123");
        tapFirstAmount();
        synchronized (state) {
            // Marks the recharge paid on the server behind the app's back, so the commit gets the
            // already-paid reply, closes the dialog and credits nothing.
            lastRecharge(u).paid = true;
        }
        payDialog().findViewById(R.id.buy_commit).performClick();
        TestBackend.idleUntil(() -> "该订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(payDialog().isShowing());
        assertEquals(0, u.balance, 0);

        state.endSession(u);
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        // With the session ended, Wallet's balance request is refused; the screen finishes itself
        // and opens Loging.
        TestBackend.idleUntil(wallet::isFinishing);
        assertEquals(Loging.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
