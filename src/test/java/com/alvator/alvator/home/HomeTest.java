/*
 * Robolectric tests of the MainActivity home screen against the shared TestBackend. They cover
 * banners, laundry categories, service sites, cities and schools, and the signed-in user's current
 * orders. Each test builds a fresh MainActivity, waits with TestBackend.idleUntil until a list or
 * pager has the expected number of children, then asserts on the bound views. Backend data is
 * shared between tests, so the banner test that removes an entry puts it back in a finally block.
 * The orders test creates its own users and orders through BackendState.
 */
package com.alvator.alvator.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.mode.MainActivity;
import com.alvator.alvator.mode.laundry.OrderStatusConfirm;
import com.alvator.alvator.mode.laundry.OrderStatusUnConfirm;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import backend.BackendState;
import backend.Order;
import backend.OrderLine;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Obtains the shared TestBackend before every test, so the screens built below have a
        // backend to load from.
        TestBackend.get();
    }

    /**
     * Reads the text of the TextView with this id inside a list item, page or window; a missing
     * view or one that is not a TextView throws.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutHomeShowsBannersAndCategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView goods = activity.findViewById(R.id.home_goods);
        // The home loads asynchronously; the test waits for two children, at which point both
        // category rows are bound.
        TestBackend.idleUntil(() -> goods.getChildCount() == 2);
        ViewPager banners = activity.findViewById(R.id.home_banner);
        assertTrue(banners.getChildCount() > 0 && banners.getChildAt(0) instanceof ImageView);

        // Row 0 is the washing category and row 1 is shoes. Only the shoes row shows an old price
        // and a wait marker, so the checks below cover both the shown and the hidden state of
        // each.
        View washing = goods.getChildAt(0);
        View shoes = goods.getChildAt(1);
        assertEquals("￥20/双起", text(shoes, R.id.laundry_goods_price));
        assertEquals("洗鞋", text(shoes, R.id.laundry_goods_btn));
        TextView oldPrice = shoes.findViewById(R.id.laundry_goods_price_o);
        assertEquals(View.VISIBLE, oldPrice.getVisibility());
        assertEquals("￥25", oldPrice.getText().toString());
        // The old price must be drawn with the strike-through paint flag, not only made visible.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, washing.findViewById(R.id.laundry_goods_price_o).getVisibility());
        assertEquals(View.GONE, washing.findViewById(R.id.laundry_goods_wait).getVisibility());
        assertEquals(View.VISIBLE, shoes.findViewById(R.id.laundry_goods_wait).getVisibility());
        // Signed out: no current orders, and the home keeps the launcher open.
        assertEquals(View.GONE, activity.findViewById(R.id.home_orders).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withTwoBannersTheSecondStaysWhenSwipedTo() {
        // The catalogue JSON is shared by all tests, so removing index 2 here must be undone in
        // the finally block. add appends, which restores the same position only when the removed
        // entry was the last one.
        JsonArray list = TestBackend.get().state().catalogue.getAsJsonArray("banners");
        JsonElement third = list.remove(2);
        try {
            ViewPager banners = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.home_banner);
            // With only two banners the pager holds both pages at once, so two children means both
            // are attached.
            TestBackend.idleUntil(() -> banners.getChildCount() == 2);
            View second = banners.getChildAt(1);
            // Jumping to the second page without smooth scrolling must not detach the page that
            // becomes current; assertSame on its parent checks it is still inside the pager.
            banners.setCurrentItem(1, false);
            assertSame(banners, second.getParent());
        } finally {
            list.add(third);
        }
    }

    @Test
    public void aBannerSwipedBackToStaysOnItsPage() {
        ViewPager banners = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.home_banner);
        // With the full banner list the pager starts with page 0 and its neighbour attached, which
        // gives two children.
        TestBackend.idleUntil(() -> banners.getChildCount() == 2);
        View first = banners.getChildAt(0);
        // Moving to pages 1, 2, 1, 0 sends page 0 out of the kept range while page 2 is current
        // and then brings it back; the same view object must end up attached again.
        for (int page : new int[]{1, 2, 1, 0}) {
            banners.setCurrentItem(page, false);
        }
        assertSame(banners, first.getParent());
    }

    @Test
    public void sitePhoneIconDials() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView sites = activity.findViewById(R.id.home_sites);
        // Five sites are expected; only the first one's address and phone are checked.
        TestBackend.idleUntil(() -> sites.getChildCount() == 5);
        assertEquals("北大东门服务点：北京大学东门学生服务中心一层（08:00-21:00）", text(sites.getChildAt(0), R.id.laundry_address));
        // Tapping the phone icon must start ACTION_DIAL with a tel: URI, which opens the dialer
        // with the number filled in rather than placing the call.
        sites.getChildAt(0).findViewById(R.id.laundry_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-62750001", dial.getDataString());
    }

    /**
     * Adds a one-line order in category cid for the given user. The goods id is cid*10+1, so cid 1
     * gives goods 11 and cid 2 gives goods 21. The line name is read from that goods entry, and
     * the order returned by addOrder supplies the order_sn compared later.
     */
    private static Order order(BackendState state, User user, int status, int cid) {
        Order o = new Order();
        o.uid = user.uid;
        o.status = status;
        OrderLine line = new OrderLine();
        line.cid = cid;
        line.goods_id = cid * 10 + 1;
        line.name = state.goods(line.goods_id).get("name").getAsString();
        o.lines.add(line);
        return state.addOrder(o);
    }

    @Test
    public void signedInHomeShowsCurrentOrdersOnlyAndATapOpensItsStatusScreen() {
        BackendState state = TestBackend.get().state();
        // The other user's order is created before the sign-in and must never appear on the
        // signed-in home.
        User other = state.addUser("13900000041", "abc123");
        Order otherOrder = order(state, other, 21, 1);
        User user = TestBackend.signIn(RuntimeEnvironment.getApplication(), "13900000042", "abc123");
        // Of the signed-in user's three orders, only statuses 20 and 30 are expected on the home
        // pager. Status 40 and the other user's status 21 must be left out.
        Order checking = order(state, user, 20, 1);
        Order washing = order(state, user, 30, 2);
        Order done = order(state, user, 40, 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager orders = activity.findViewById(R.id.home_orders);
        TestBackend.idleUntil(() -> orders.getChildCount() == 2);
        // Pages are compared as a set of "number|type|info" strings, so the result does not depend
        // on the order in which the pager holds its children.
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < orders.getChildCount(); i++) {
            View page = orders.getChildAt(i);
            texts.add(text(page, R.id.laundry_order_num) + "|" + text(page, R.id.laundry_order_type) + "|" + text(page, R.id.laundry_order_info));
        }
        Set<String> expected = new HashSet<>();
        expected.add("订单编号：" + checking.order_sn + "|洗衣服|洗衣进程：待确认");
        expected.add("订单编号：" + washing.order_sn + "|洗鞋|洗衣进程：洗护中");
        assertEquals(expected, texts);
        assertFalse(texts.toString().contains(done.order_sn) || texts.toString().contains(otherOrder.order_sn));

        for (int i = 0; i < orders.getChildCount(); i++) {
            View page = orders.getChildAt(i);
            // The status-20 order must open OrderStatusUnConfirm and the status-30 order
            // OrderStatusConfirm.
            boolean underCheck = text(page, R.id.laundry_order_num).endsWith(checking.order_sn);
            page.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            Class<? extends Activity> screen = underCheck ? OrderStatusUnConfirm.class : OrderStatusConfirm.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // The started intent builds the target screen, which must show the same order number
            // once its data arrives.
            View decor = Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView();
            TestBackend.idleUntil(() -> text(decor, underCheck ? R.id.unconfirm_order : R.id.confirm_order)
                    .endsWith((underCheck ? checking : washing).order_sn));
        }
    }

    @Test
    public void choosingACityListsItsSchools() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cities = activity.findViewById(R.id.home_cities);
        RecyclerView schools = activity.findViewById(R.id.home_schools);
        // At start, two cities are listed and the first city's three schools are shown.
        TestBackend.idleUntil(() -> cities.getChildCount() == 2 && schools.getChildCount() == 3);
        assertEquals("北京大学", ((TextView) schools.getChildAt(0)).getText().toString());

        // Choosing the second city replaces the schools with its two, turns that city's text white
        // and leaves the first city in another colour.
        cities.getChildAt(1).performClick();
        TestBackend.idleUntil(() -> schools.getChildCount() == 2);
        assertEquals("复旦大学", ((TextView) schools.getChildAt(0)).getText().toString());
        assertEquals("同济大学", ((TextView) schools.getChildAt(1)).getText().toString());
        int white = activity.getResources().getColor(R.color.white);
        assertEquals(white, ((TextView) cities.getChildAt(1)).getCurrentTextColor());
        assertFalse(white == ((TextView) cities.getChildAt(0)).getCurrentTextColor());
    }
}
