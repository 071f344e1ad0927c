/*
 * Robolectric tests of OrderActivity's four tabs and the screens reached from them. These cover
 * listing with refresh and load-more, deletion, the two status screens, the payment countdown,
 * package scanning and paying. setUp signs in a new numbered user per test, and order() writes a
 * one-line order with optional photos straight into BackendState before the activity is built by
 * open. Because list rows exist only once a RecyclerView is laid out, laidOut measures and lays
 * out a list before row() and the checks read its children. Waiting on backend replies goes
 * through TestBackend.idleUntil, using count() or a toast text as the condition.
 */
package com.alvator.alvator.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.adapter.FragmentAdapter;
import com.alvator.alvator.mode.laundry.OrderStatusConfirm;
import com.alvator.alvator.mode.laundry.OrderStatusUnConfirm;
import com.alvator.alvator.mode.mine.OrderActivity;
import com.alvator.alvator.pay.AlipayPayTask;
import com.alvator.alvator.zxing.activity.CaptureActivity;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;
import backend.Order;
import backend.OrderLine;
import backend.OrderPhoto;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendState state;
    private User user;

    @Before
    public void setUp() {
        state = TestBackend.get().state();
        // Numbers are padded to four digits: the first test signs in "13700070001", the next
        // "13700070002", and so on.
        user = TestBackend.signIn(app, String.format("1370007%04d", ++users), "abc123");
    }

    /** An order of one goods line (one piece), with photos of the goods' category. */
    private Order order(int status, int goodsId, int photos) {
        synchronized (state) {
            Order o = new Order();
            o.uid = user.uid;
            o.status = status;
            // Any status from 20 up counts as paid; 10 and the cancelled 0 stay unpaid.
            o.paid = status >= 20;
            o.pickup_section = "明天 09:00-12:00";
            OrderLine l = new OrderLine();
            l.id = state.nextId("order_line");
            l.goods_id = goodsId;
            // The category is the goods id divided by ten, for example goods 21 gives category 2
            // and goods 11 gives category 1. Each photo is given the same category, so it is
            // grouped under that line.
            l.cid = goodsId / 10;
            // Name and price come from the backend's goods catalogue, so the amounts and names
            // checked later match what the server knows.
            l.name = state.goods(goodsId).get("name").getAsString();
            l.price = state.goods(goodsId).get("price").getAsDouble();
            l.quantity = 1;
            o.lines.add(l);
            o.goods_amount = o.amount = l.price;
            for (int i = 0; i < photos; i++) {
                // Each photo is a one-byte image stored on the backend; only its id and URL matter
                // to the screens.
                String url = state.storeImage(new byte[]{1}, "image/png");
                OrderPhoto p = new OrderPhoto(state.imageId(url), url);
                p.cid = l.cid;
                o.attention.add(p);
            }
            // Returns the order as added by the state, so later edits to the returned object, such
            // as the create_time shift, reach the server's copy.
            return state.addOrder(o);
        }
    }

    private OrderActivity open(int tab) {
        return Robolectric.buildActivity(OrderActivity.class,
                new Intent(app, OrderActivity.class).putExtra("flag", tab)).setup().get();
    }

    private static Fragment page(OrderActivity a, int tab) {
        return ((FragmentAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getItem(tab);
    }

    private static RecyclerView laidOut(View view, int id) {
        RecyclerView list = (RecyclerView) view.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static View row(Fragment page, int i) {
        return laidOut(page.getView(), R.id.swipe_target).getChildAt(i);
    }

    private static int count(Fragment page) {
        // Returns -1 while the fragment has no view yet, so idleUntil keeps waiting instead of
        // failing with a null view.
        return page.getView() == null ? -1 : ((RecyclerView) page.getView().findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachTabListsItsOrdersWithRefreshAndLoadMore() {
        // Twelve orders: the all tab must show 10 on the first load and all 12 after load-more.
        // The wait tab has the one status-10 order, the in-progress tab the 20 and the 30, and the
        // finished tab the 0 plus eight 40s, nine in all.
        for (int status : new int[]{10, 20, 30, 0, 40, 40, 40, 40, 40, 40, 40, 40}) {
            order(status, 21, 0);
        }
        OrderActivity a = open(0);
        Fragment all = page(a, 0);
        TestBackend.idleUntil(() -> count(all) == 10);
        ((SwipeToLoadLayout) all.getView().findViewById(R.id.all_swipeToLoad)).setLoadingMore(true);
        TestBackend.idleUntil(() -> count(all) == 12);

        a.findViewById(R.id.order_wait).performClick();
        Fragment wait = page(a, 1);
        TestBackend.idleUntil(() -> count(wait) == 1);
        assertEquals("待支付", text(row(wait, 0), R.id.cloth_status));
        // This order is added after the wait tab has loaded; only the refresh brings the count to
        // 2.
        order(10, 11, 0);
        ((SwipeToLoadLayout) wait.getView().findViewById(R.id.wait_swipeToLoad)).setRefreshing(true);
        TestBackend.idleUntil(() -> count(wait) == 2);

        a.findViewById(R.id.order_ing).performClick();
        Fragment ing = page(a, 2);
        TestBackend.idleUntil(() -> count(ing) == 2);
        // Row 1 holds the status-20 order, added before the status-30 one, which matches a list
        // that shows the newest first.
        assertEquals("待确认", text(row(ing, 1), R.id.cloth_status));

        a.findViewById(R.id.order_complete).performClick();
        Fragment done = page(a, 3);
        TestBackend.idleUntil(() -> count(done) == 9);
        // The status-0 order was added before the eight finished ones, so it is the ninth and last
        // row and reads cancelled.
        assertEquals("已取消", text(row(done, 8), R.id.cloth_status));
    }

    @Test
    public void deletingAFinishedOrderRemovesIt() {
        Order o = order(40, 21, 0);
        OrderActivity a = open(3);
        ViewGroup.MarginLayoutParams bar = (ViewGroup.MarginLayoutParams) a.findViewById(R.id.indicate).getLayoutParams();
        // Opened directly on tab 3, the indicator bar already sits three bar widths from the left.
        assertEquals(3 * bar.width, bar.leftMargin);
        Fragment done = page(a, 3);
        TestBackend.idleUntil(() -> count(done) == 1);
        row(done, 0).findViewById(R.id.cloth_delte).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_address_yes).performClick();
        waitToast("删除成功");
        assertNull(state.findOrder(user.uid, o.order_id));
        // After the only row is deleted, the page must show complete_linear.
        TestBackend.idleUntil(() -> done.getView().findViewById(R.id.complete_linear).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderOpensItsStatusScreenWithGoodsAndPhotos() {
        order(30, 21, 2);
        OrderActivity a = open(0);
        TestBackend.idleUntil(() -> count(page(a, 0)) == 1);
        row(page(a, 0), 0).findViewById(R.id.order_item_container).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderStatusConfirm.class.getName(), next.getComponent().getClassName());
        // Builds the status screen from the Intent the row click produced, so it receives the same
        // extras the app would pass.
        View decor = Robolectric.buildActivity(OrderStatusConfirm.class, next).setup().get().getWindow().getDecorView();
        TestBackend.idleUntil(() -> "洗护中".equals(text(decor, R.id.confirm_status)));
        assertEquals("明天 09:00-12:00", text(decor, R.id.confirm_pick_time));
        assertEquals("运动鞋", text(laidOut(decor, R.id.confirm_goods_recycler).getChildAt(0), R.id.goodsList_name));
        View photos = laidOut(decor, R.id.confirm_goods_photo).getChildAt(0);
        // The two photos of category 2 appear as one group under that category's label, holding
        // both images.
        assertEquals("洗鞋:", text(photos, R.id.goods_photo_name));
        assertEquals(2, ((RecyclerView) photos.findViewById(R.id.goods_photo_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void anOrderUnderCheckOpensUnConfirmWhereAPhotoCanBeRemoved() {
        Order o = order(20, 11, 2);
        OrderActivity a = open(2);
        TestBackend.idleUntil(() -> count(page(a, 2)) == 1);
        row(page(a, 2), 0).findViewById(R.id.order_item_container).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderStatusUnConfirm.class.getName(), next.getComponent().getClassName());
        View decor = Robolectric.buildActivity(OrderStatusUnConfirm.class, next).setup().get().getWindow().getDecorView();
        TestBackend.idleUntil(() -> "待确认".equals(text(decor, R.id.unconfirm_status)));
        assertEquals("洗衣袋（标准）", text(laidOut(decor, R.id.unconfirm_goods).getChildAt(0), R.id.goodsList_name));
        View group = laidOut(decor, R.id.unconfirm_attention).getChildAt(0);
        // On the unconfirmed screen a photo group offers an add button, and each photo has a
        // delete button; one deletion must reach the server and leave one photo both there and in
        // the list.
        assertEquals(View.VISIBLE, group.findViewById(R.id.goods_photo_add).getVisibility());
        laidOut(group, R.id.goods_photo_recycler).getChildAt(0).findViewById(R.id.item_photo_delete).performClick();
        TestBackend.idleUntil(() -> o.attention.size() == 1
                && ((RecyclerView) laidOut(decor, R.id.unconfirm_attention).getChildAt(0)
                .findViewById(R.id.goods_photo_recycler)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aTimedOutOrderTakesNoPayTapAndClosingTheListsStopsTheirCountdowns() throws Exception {
        // Moves the creation time 31 minutes back, so the countdown shows timed out and the pay
        // button no longer takes taps.
        order(10, 11, 0).create_time -= 31 * 60;
        // Thread snapshot taken before the activity exists, so that only threads started by the
        // lists count as their timers.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app, OrderActivity.class).putExtra("flag", 1)).setup();
        TestBackend.idleUntil(() -> count(page(c.get(), 1)) == 1);
        TextView pay = row(page(c.get(), 1), 0).findViewById(R.id.cloth_leave_time);
        assertEquals("已超时", pay.getText().toString());
        assertFalse(pay.isClickable());

        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer threads are named "Timer-" followed by a number; the timers must exist
        // while the list shows, and each must end within two seconds of destroy().
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertFalse(timers.isEmpty());
        c.destroy();
        for (Thread t : timers) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    /**
     * Renders text as a 200×200 QR code into one luminance byte per pixel, row by row: index i is
     * column i % 200, row i / 200, and dark modules are 0 while light ones are 255.
     */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] y = new byte[200 * 200];
        for (int i = 0; i < y.length; i++) {
            y[i] = m.get(i % 200, i / 200) ? 0 : (byte) 255;
        }
        return y;
    }

    /** Taps the first order's scan button, shows the scanner a frame with this code, returns the answer. */
    private void scan(OrderActivity a, String code) throws Exception {
        // The scan button sits on the first goods line of the first order in the in-progress tab.
        View goods = laidOut(row(page(a, 2), 0), R.id.cloth_goods_list).getChildAt(0);
        goods.findViewById(R.id.order_goods_scanner).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // A uniformly black frame holds no code and must not end the scan; the real code must be
        // decoded and finish the scanner.
        assertFalse(scanner.decodeFrame(new byte[200 * 200], 200, 200));
        assertTrue(scanner.decodeFrame(frame(code), 200, 200));
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result back to OrderActivity as the answer to its own request, as
        // the system would after the scanner finishes.
        shadowOf(a).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aScannedPackageCodeReachesTheOrderAndAnUnknownOneIsRefused() throws Exception {
        Order o = order(20, 11, 0);
        // Only codes listed in the state's packages are accepted, which is why the first scan is
        // refused.
        state.packages.add("BAG20001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OrderActivity a = open(2);
        TestBackend.idleUntil(() -> count(page(a, 2)) == 1);
        scan(a, "BAG99999");
        waitToast("无效的包裹码");
        scan(a, "BAG20001");
        waitToast("扫码成功");
        assertEquals("BAG20001", o.lines.get(0).package_sn);
        // Once a package is bound, the line's scan button is hidden.
        TestBackend.idleUntil(() -> laidOut(row(page(a, 2), 0), R.id.cloth_goods_list).getChildAt(0)
                .findViewById(R.id.order_goods_scanner).getVisibility() == View.GONE);
    }

    @Test
    public void payingAPendingOrderByAlipayAndWeChat() {
        Order o = order(10, 11, 0);
        OrderActivity a = open(1);
        Fragment wait = page(a, 1);
        TestBackend.idleUntil(() -> count(wait) == 1);
        row(wait, 0).findViewById(R.id.cloth_leave_time).performClick();
        // The dialog quotes the order amount, 19.9 for goods 11 here; without the hook the first
        // payment fails and the order stays unpaid.
        assertEquals("去支付 19.9 元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buy_commit));
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_commit).performClick();
        waitToast("支付失败");
        assertFalse(o.paid);

        ShadowDialog.getLatestDialog().findViewById(R.id.buy_weixin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_commit).performClick();
        // Choosing WeChat stops at the not-installed toast; the dialog stays open, so Alipay can
        // be picked again below.
        assertEquals("您暂未安装微信程序", ShadowToast.getTextOfLatestToast());

        ShadowDialog.getLatestDialog().findViewById(R.id.buy_ali).performClick();
        // The hook is armed before the dialog is opened again, so this Alipay payment succeeds and
        // the server marks the order paid with status 20.
        AlipayPayTask.payNextOrder();
        row(wait, 0).findViewById(R.id.cloth_leave_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_commit).performClick();
        waitToast("支付成功");
        TestBackend.idleUntil(() -> o.paid && o.status == 20);
    }
}
