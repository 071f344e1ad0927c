/*
 * Robolectric tests of the laundry ordering flow against the shared TestBackend: picking goods on
 * GoodsInfo and in the GoodsPackage cart, filling in TakeOrder, committing, paying and viewing
 * coupons. Each test signs in a new user in setUp and seeds addresses and coupons straight into
 * BackendState. Screens are linked by taking the intent an activity started, building the target
 * activity from it and passing that activity's result back with receiveResult. Helpers lay out
 * RecyclerViews so their rows can be clicked, attach photos through the album result and pick the
 * first pickup time before committing.
 */
package com.alvator.alvator.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.bean.GoodsBean;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.laundry.GoodsInfo;
import com.alvator.alvator.mode.laundry.GoodsPackage;
import com.alvator.alvator.mode.laundry.OrderCommitSuccess;
import com.alvator.alvator.mode.laundry.OrderStatusUnConfirm;
import com.alvator.alvator.mode.laundry.SelectAddress;
import com.alvator.alvator.mode.laundry.TakeOrder;
import com.alvator.alvator.mode.mine.Coupon;
import com.alvator.alvator.mode.mine.CouponHistory;
import com.alvator.alvator.pay.AlipayPayTask;
import com.alvator.alvator.photopicker.ImgBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Address;
import backend.BackendState;
import backend.Order;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {
    /**
     * Counts users across the tests of this class so each test signs up a different phone number.
     */
    private static int users;
    private Application app;
    private BackendState state;
    private User user;

    @Before
    public void setUp() {
        state = TestBackend.get().state();
        app = RuntimeEnvironment.getApplication();
        // The number is "1390000" plus the counter padded to four digits, so the first test uses
        // 13900000001, the second 13900000002, and so on.
        user = TestBackend.signIn(app, "1390000" + String.format("%04d", ++users), "abc123");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row at this position of a list (of the screen or its latest popup), laid out. */
    private static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // A list not found in the activity is looked up in the content of the latest popup window
        // instead.
        if (rv == null) {
            rv = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
        }
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView bind
        // holders for the rows that fit. A position with no holder after layout gives null, and
        // the next line throws a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity a, int list) {
        // Counts the adapter's items rather than laid-out children, so no layout pass is needed.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    private Address address(String room) {
        Address a = new Address();
        a.uid = user.uid;
        // School, building and level are the same for every address; only the room text differs.
        a.school = 101;
        a.building = 1011;
        a.level = 2;
        a.address = room;
        return state.addAddress(a);
    }

    /**
     * Adds a coupon for this user; an expire_time of 0 is still listed as usable, as the coupon
     * screen test shows.
     */
    private backend.Coupon coupon(double money, int status, long expire) {
        backend.Coupon c = new backend.Coupon();
        c.uid = user.uid;
        c.name = "洗衣券";
        c.money = money;
        c.status = status;
        c.expire_time = expire;
        return state.addCoupon(c);
    }

    private static GoodsBean goods(String id, int type, float price, int clothNums, int nums) {
        GoodsBean g = new GoodsBean();
        g.setGoods_id(id);
        // The cid is the first character of the id, so "11" is in category 1 and "21" in category
        // 2.
        g.setCid(id.substring(0, 1));
        g.setType(type);
        g.setSell_price(price);
        g.setClothNums(clothNums);
        g.setGoodsNums(nums);
        g.setCheck(1);
        return g;
    }

    /**
     * Opens TakeOrder with these goods as the takeOrderList extra and waits until the coupon field
     * text begins with 共. It then ticks the agreement box so commits are not stopped by it.
     */
    private TakeOrder takeOrder(GoodsBean... goods) {
        Intent intent = new Intent(app, TakeOrder.class)
                .putParcelableArrayListExtra("takeOrderList", new ArrayList<>(Arrays.asList(goods)));
        TakeOrder order = Robolectric.buildActivity(TakeOrder.class, intent).setup().get();
        TestBackend.idleUntil(() -> text(order, R.id.takeorder_coupon).startsWith("共"));
        ((CheckBox) order.findViewById(R.id.takeorder_agreement_check)).setChecked(true);
        return order;
    }

    /**
     * Opens the pickup time list, takes its first entry and commits. It returns the chosen time as
     * TakeOrder shows it, for comparison with the order's pickup_section.
     */
    private static String pickTimeAndCommit(TakeOrder order) {
        order.findViewById(R.id.takeorder_time).performClick();
        row(order, R.id.takeorder_item_recycler, 0).performClick();
        order.findViewById(R.id.takeorder_commit).performClick();
        return text(order, R.id.takeorder_time);
    }

    /**
     * Writes an 8 by 8 PNG into the app's cache directory and returns the file.
     */
    private File png(String name) throws Exception {
        File photo = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    private void attach(TakeOrder order, File... photos) {
        // Both permissions are granted first so that tapping the add tile goes on to start the
        // album screen.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        row(order, R.id.takeorder_goods_photo, 0).findViewById(R.id.goods_photo_add).performClick();
        Intent album = shadowOf(order).getNextStartedActivity();
        ArrayList<ImgBean> imgs = new ArrayList<>();
        for (File photo : photos) {
            imgs.add(new ImgBean());
            imgs.get(imgs.size() - 1).setFilePath(photo.getPath());
        }
        // The album result lists one ImgBean per file path under select_photo_list; the paths are
        // passed as they are, existing or not.
        shadowOf(order).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("select_photo_list", imgs));
    }

    private static Intent started(Activity a, Class<?> type) {
        // Waits until the activity has started something, then takes that intent and checks that
        // it targets the given class.
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeCategoryOpensGoodsInfoOnItsPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.home_goods)).getChildCount() == 2);
        ((RecyclerView) main.findViewById(R.id.home_goods)).getChildAt(1).performClick();
        // Tapping the second home category must open GoodsInfo with currentPage 1.
        assertEquals(1, started(main, GoodsInfo.class).getIntExtra("currentPage", 0));
    }

    @Test
    public void cartFollowsEachAddAndRemove() {
        GoodsInfo info = Robolectric.buildActivity(GoodsInfo.class).setup().get();
        TestBackend.idleUntil(() -> text(info, R.id.goods_one_desc).length() > 0);
        // Entering 8 in the count dialog still adds one item: the count reads 1 and the total is
        // the single price 19.9.
        info.findViewById(R.id.goods_one_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.goods_nums_input)).setText("8");
        ShadowDialog.getLatestDialog().findViewById(R.id.goods_nums_commit).performClick();
        assertEquals("1", text(info, R.id.goods_nums));
        assertEquals("总计  ￥19.9", text(info, R.id.goods_all_money));
        // Two adds on the first row of the second list raise the count to 3 and the total by 40 to
        // 59.9, so each of those items costs 20.
        row(info, R.id.goods_two_recycler, 0).findViewById(R.id.item_goods_two_add).performClick();
        row(info, R.id.goods_two_recycler, 0).findViewById(R.id.item_goods_two_add).performClick();
        assertEquals("3", text(info, R.id.goods_nums));
        assertEquals("总计  ￥59.9", text(info, R.id.goods_all_money));

        info.findViewById(R.id.goods_package).performClick();
        Intent open = started(info, GoodsPackage.class);
        GoodsPackage cart = Robolectric.buildActivity(GoodsPackage.class, open).setup().get();
        ((ViewGroup) row(cart, R.id.package_recycler, 1).findViewById(R.id.package_item_button)).getChildAt(0).performClick();
        // The first button in the cart's second row took one 20 item away: 59.9 - 20 = 39.9.
        assertEquals("总计  ￥39.9", text(cart, R.id.package_all_money));
        cart.finish();
        // The cart's result intent is handed back to GoodsInfo, which must then show the same
        // count and total as the cart.
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(cart).getResultIntent());
        assertEquals("2", text(info, R.id.goods_nums));
        assertEquals("总计  ￥39.9", text(info, R.id.goods_all_money));
    }

    @Test
    public void commitWithPickedAddressTimeCouponPhotoAndBalance() throws Exception {
        // Two addresses are added so that choosing the second one, 202室, can be told apart from
        // the first.
        address("101室");
        Address picked = address("202室");
        backend.Coupon ten = coupon(10, backend.Coupon.UNUSED, 0);
        synchronized (state) {
            user.balance = 100;
            // The first entry of the first protection group gets id "12"; the order is later
            // placed with that entry ticked.
            state.catalogue.getAsJsonArray("protections").get(0).getAsJsonObject().getAsJsonArray("protect")
                    .get(0).getAsJsonObject().addProperty("protect_id", "12"); // a two-digit id
        }
        TakeOrder order = takeOrder(goods("11", 1, 19.9f, 8, 1), goods("21", 0, 20f, 0, 2));

        order.findViewById(R.id.takeorder_address_edit).performClick();
        Intent select = started(order, SelectAddress.class);
        SelectAddress list = Robolectric.buildActivity(SelectAddress.class, select).setup().get();
        ViewGroup addresses = list.findViewById(R.id.address_list);
        TestBackend.idleUntil(() -> addresses.getChildCount() == 2);
        // Tapping the second address sets SelectAddress's result, which is passed to TakeOrder
        // below.
        addresses.getChildAt(1).findViewById(R.id.address_item).performClick();
        shadowOf(order).receiveResult(select, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        TestBackend.idleUntil(() -> text(order, R.id.takeorder_address).contains("202室"));

        order.findViewById(R.id.takeorder_coupon).performClick();
        Intent pick = started(order, Coupon.class);
        Coupon coupons = Robolectric.buildActivity(Coupon.class, pick).setup().get();
        TestBackend.idleUntil(() -> rows(coupons, R.id.swipe_target) == 1);
        // The 10 coupon is the only usable one; its use button returns it to TakeOrder as the
        // screen's result.
        row(coupons, R.id.swipe_target, 0).findViewById(R.id.coupon_item_use).performClick();
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());

        attach(order, png("stain.png"));

        // In the protection list, the first item of the first group is ticked, then the popup's
        // own confirm box and commit button close it.
        order.findViewById(R.id.takeorder_protect).performClick();
        View group = row(order, R.id.protectView_recycler, 0);
        ((ViewGroup) group.findViewById(R.id.protectView_list)).getChildAt(0).findViewById(R.id.protectItem_check).performClick();
        View protect = shadowOf(app).getLatestPopupWindow().getContentView();
        ((CheckBox) protect.findViewById(R.id.protectView_check)).setChecked(true);
        protect.findViewById(R.id.protectView_commit).performClick();
        // Ticking the balance box pays from the balance of 100, which covers the whole 54.9.
        order.findViewById(R.id.takeorder_dcoin_check).performClick();
        String time = pickTimeAndCommit(order);
        Intent success = started(order, OrderCommitSuccess.class);
        Order o = state.ordersOf(user.uid).get(0);
        assertEquals(o.order_id, success.getIntExtra("commit_success_order_id", 0));
        assertEquals(picked.id, o.address_id);
        assertEquals(time, o.pickup_section);
        assertEquals(ten.id, o.coupon_id);
        // 19.9 + 2 x 20 + shipping 3 + protection 2 - coupon 10 = 54.9, all of it from the balance.
        assertEquals(54.9, o.used_balance, 0.001);
        assertEquals(0, o.amount, 0.001);
        // 100 - 54.9 = 45.1 is left, and with amount 0 the order is already paid when the success
        // screen opens.
        assertEquals(45.1, user.balance, 0.001);
        assertTrue(o.paid);
        // The one attached photo becomes one attention entry.
        assertEquals(1, o.attention.size());
        assertEquals(backend.Coupon.USED, ten.status);
        OrderCommitSuccess done = Robolectric.buildActivity(OrderCommitSuccess.class, success).setup().get();
        assertEquals("提交成功", text(done, R.id.success_title));
        done.findViewById(R.id.success_order_detail).performClick();
        // The detail button opens OrderStatusUnConfirm for the same order id.
        assertEquals(o.order_id, started(done, OrderStatusUnConfirm.class).getIntExtra("order_id", 0));
    }

    /**
     * Native graphics mode makes Bitmap compression produce real PNG data, which this commit needs
     * when it stores compressed copies of the photos.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGonePhotoIsLeftOutAndPhotosThatCannotBeStoredFailTheCommit() throws Exception {
        address("404室");
        TakeOrder order = takeOrder(goods("21", 0, 20f, 0, 1));
        // gone.png was never written, while shirt.png holds a real image.
        attach(order, new File(app.getCacheDir(), "gone.png"), png("shirt.png"));
        File copies = new File(app.getCacheDir(), "order_images");
        assertTrue(copies.createNewFile()); // the compressed copies have nowhere to go
        pickTimeAndCommit(order);
        // With the copies directory blocked by a plain file, the commit fails with the
        // request_error toast and no order is stored.
        TestBackend.idleUntil(() -> app.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state.ordersOf(user.uid).isEmpty());
        copies.delete();
        // Once the file is removed, the same screen can commit again; the stored order has one
        // attention entry, so only shirt.png was kept.
        order.findViewById(R.id.takeorder_commit).performClick();
        TestBackend.idleUntil(() -> !state.ordersOf(user.uid).isEmpty());
        assertEquals(1, state.ordersOf(user.uid).get(0).attention.size());
    }

    @Test
    public void commitRefusedWithNothingPickedOrNoAddress() {
        GoodsInfo info = Robolectric.buildActivity(GoodsInfo.class).setup().get();
        TestBackend.idleUntil(() -> text(info, R.id.goods_one_desc).length() > 0);
        // Committing from GoodsInfo with nothing added is refused with a toast.
        info.findViewById(R.id.goods_commit_order).performClick();
        assertEquals("请选择要送洗的衣物", ShadowToast.getTextOfLatestToast());

        TakeOrder order = takeOrder(goods("21", 0, 20f, 0, 1));
        // This user has no address, so both the time field and the commit button are refused with
        // the same toast, and no order is made.
        order.findViewById(R.id.takeorder_time).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.takeorder_commit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(state.ordersOf(user.uid).isEmpty());
    }

    @Test
    public void unpaidOrderPaysByAlipayNotWeChat() {
        address("303室");
        TakeOrder order = takeOrder(goods("21", 0, 20f, 0, 1));
        // Without balance the order stays unpaid, and the payment popup asks for 20 + 3 shipping =
        // 23.
        pickTimeAndCommit(order);
        TestBackend.idleUntil(() -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.buy_commit) != null);
        View pay = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("去支付 ￥ 23 元", text(pay, R.id.buy_commit));
        // Choosing WeChat ends with a toast, because no WeChat app is installed in this
        // environment.
        pay.findViewById(R.id.buy_weixin).performClick();
        pay.findViewById(R.id.buy_commit).performClick();
        assertEquals("您暂未安装微信程序", ShadowToast.getTextOfLatestToast());

        // A first Alipay attempt does not complete: the app returns to MainActivity with a toast,
        // and the order keeps amount 23 and status 10.
        pay.findViewById(R.id.buy_ali).performClick();
        pay.findViewById(R.id.buy_commit).performClick();
        started(order, MainActivity.class);
        assertEquals("支付未完成，请到我的订单内查看", ShadowToast.getTextOfLatestToast());
        Order o = state.ordersOf(user.uid).get(0);
        assertEquals(23, o.amount, 0.001);
        assertEquals(10, o.status);

        // After payNextOrder the next attempt reaches OrderCommitSuccess, and the order becomes
        // paid with status 20.
        AlipayPayTask.payNextOrder();
        pay.findViewById(R.id.buy_commit).performClick();
        started(order, OrderCommitSuccess.class);
        TestBackend.idleUntil(() -> o.paid);
        assertEquals(20, o.status);
    }

    @Test
    public void couponScreensListUsableThenUsedAndExpired() {
        // One usable coupon, one used, and one unused that expired 60 before BackendState.now();
        // only the first is listed as current.
        coupon(5, backend.Coupon.UNUSED, 0);
        coupon(8, backend.Coupon.USED, 0);
        coupon(6, backend.Coupon.UNUSED, BackendState.now() - 60);
        Coupon current = Robolectric.buildActivity(Coupon.class).setup().get();
        TestBackend.idleUntil(() -> rows(current, R.id.swipe_target) == 1);
        assertEquals("使用", text(current, R.id.coupon_item_use));

        CouponHistory history = Robolectric.buildActivity(CouponHistory.class).setup().get();
        // History lists the used coupon first and then the expired one.
        TestBackend.idleUntil(() -> rows(history, R.id.swipe_target) > 0);
        assertEquals("已使用", text(row(history, R.id.swipe_target, 0), R.id.coupon_item_use));
        assertEquals("已过期", text(row(history, R.id.swipe_target, 1), R.id.coupon_item_use));
    }
}
