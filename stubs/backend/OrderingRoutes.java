package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Placing an order: goods/category (the catalogue as GoodsInfoBean reads it), order/order-info
 * (the preview sent with cids only, and the coupons for a school sent with school_id),
 * order/order (a new order: multipart with the goods JSON and the attention photos),
 * personal/coupon (1: usable coupons, 2: used and expired ones), order/allow-pay and
 * order/alipay-redirect.
 *
 * Prices: the goods lines at the goods' price, plus the highest shipping fee of the order's
 * categories, plus the chosen protections, less the coupon (the total stays at 0 or above); the
 * balance pays what it can in whole yuan (the app shows it as coins, RATIO to the yuan), the rest
 * is left to pay (status 10) or the order is paid at once (status 20).
 */
final class OrderingRoutes {

    static final int RATIO = 10;
    static final int UNPAID = 10;
    static final int PAID = 20;

    private OrderingRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/goods/category", (req, st) -> categories(st));
        s.register("userv1/order/order-info",
                req -> req.hasField("cids") && !req.hasField("school_id") && !req.hasField("order_id"),
                OrderingRoutes::preview);
        s.register("userv1/order/order-info", req -> req.hasField("school_id"), (req, st) -> {
            User u = req.user();
            List<Coupon> usable = usableCoupons(st, u);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("coupons_total", String.valueOf(usable.size()));
            m.put("user_coupons", orderCoupons(usable));
            return m;
        });
        s.register("userv1/order/order", req -> req.hasField("goods"), OrderingRoutes::submit);
        s.register("userv1/personal/coupon", OrderingRoutes::coupons);
        s.register("userv1/order/allow-pay", OrderingRoutes::allowPay);
        s.register("userv1/order/alipay-redirect", OrderingRoutes::alipayResult);
    }

    private static List<Map<String, Object>> categories(BackendState st) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (JsonElement e : st.catalogue.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
            for (JsonElement ge : c.getAsJsonArray("goods")) {
                JsonObject g = ge.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("goods_id", g.get("id").getAsString());
                m.put("name", g.get("name").getAsString());
                m.put("price", g.get("old_price").getAsDouble());
                m.put("price_description", "原价￥" + money(g.get("old_price").getAsDouble()));
                m.put("sell_price", g.get("price").getAsDouble());
                m.put("discount_description", "￥" + money(g.get("price").getAsDouble()) + "/" + g.get("unit").getAsString());
                m.put("src", g.get("image").getAsString());
                m.put("max_num", g.get("max_num").getAsInt());
                // Goods sold by the bag carry the number of pieces in the bag (type 1).
                m.put("type", "袋".equals(g.get("unit").getAsString()) ? 1 : 0);
                m.put("cid", c.get("id").getAsString());
                goods.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("is_allow", c.get("is_allow").getAsInt());
            m.put("shipping_fee", c.get("shipping_fee").getAsDouble());
            m.put("notice_content", c.get("notice_content").getAsString());
            m.put("description", c.get("description").getAsString());
            m.put("goods", goods);
            out.add(m);
        }
        return out;
    }

    private static Object preview(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        List<Integer> cids = new ArrayList<Integer>();
        try {
            for (JsonElement e : new JsonParser().parse(req.field("cids")).getAsJsonArray()) {
                cids.add(e.getAsInt());
            }
        } catch (RuntimeException e) {
            throw new BackendException(1, "请选择要送洗的衣物");
        }
        List<JsonObject> protect = new ArrayList<JsonObject>();
        for (JsonElement e : st.catalogue.getAsJsonArray("protections")) {
            if (cids.contains(e.getAsJsonObject().get("cid").getAsInt())) {
                protect.add(e.getAsJsonObject());
            }
        }
        List<Coupon> usable = usableCoupons(st, u);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ratio", RATIO);
        m.put("blance", coins(u));
        m.put("total_fee", (int) shippingFee(st, cids));
        m.put("order_protect", protect);
        m.put("coupons_total", String.valueOf(usable.size()));
        m.put("user_coupons", orderCoupons(usable));
        m.put("pickup_section", pickupSections());
        Address a = st.defaultAddress(u.uid);
        if (a != null) {
            m.put("user_address", AddressRoutes.json(a, st));
        }
        return m;
    }

    private static Object submit(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        Address address = st.findAddress(u.uid, req.intField("address_id", 0));
        if (address == null) {
            throw new BackendException(1, "请选择收货地址");
        }
        String pickup = req.field("pickup_section", "").trim();
        if (pickup.isEmpty()) {
            throw new BackendException(1, "请选择取件时间");
        }
        Order o = new Order();
        o.uid = u.uid;
        o.address_id = address.id;
        o.pickup_section = pickup;
        List<Integer> cids = new ArrayList<Integer>();
        JsonArray goods;
        try {
            goods = new JsonParser().parse(req.field("goods")).getAsJsonArray();
        } catch (RuntimeException e) {
            goods = new JsonArray();
        }
        for (JsonElement e : goods) {
            JsonObject item = e.getAsJsonObject();
            int goodsId = item.get("goods_id").getAsInt();
            JsonObject g = st.goods(goodsId);
            int number = item.get("number").getAsInt();
            if (g == null || number < 1) {
                throw new BackendException(1, "物品不存在");
            }
            OrderLine line = new OrderLine();
            line.id = st.nextId("order_line");
            line.goods_id = goodsId;
            line.cid = categoryOf(st, goodsId);
            line.name = g.get("name").getAsString();
            line.price = g.get("price").getAsDouble();
            line.quantity = number;
            o.lines.add(line);
            o.goods_amount = round(o.goods_amount + line.price * number);
            cids.add(line.cid);
        }
        if (o.lines.isEmpty()) {
            throw new BackendException(1, "请选择要送洗的衣物");
        }
        o.shipping_fee = shippingFee(st, cids);
        String protectIds = req.field("protect_id", "").trim();
        for (String id : protectIds.isEmpty() ? new String[0] : protectIds.split(",")) {
            JsonObject p = protection(st, id.trim());
            if (p == null) {
                throw new BackendException(1, "保价项目不存在");
            }
            o.protect_fee = round(o.protect_fee + p.get("price").getAsDouble());
        }
        Coupon coupon = null;
        int couponId = req.intField("coupon_id", 0);
        if (couponId != 0) {
            coupon = st.findCoupon(u.uid, couponId);
            if (coupon == null || coupon.currentStatus(BackendState.now()) != Coupon.UNUSED) {
                throw new BackendException(1, "优惠券不可用");
            }
            if (o.goods_amount < coupon.condition) {
                throw new BackendException(1, "订单金额未满足优惠券使用条件");
            }
            o.coupon_id = coupon.id;
            o.coupon_money = coupon.money;
        }
        double total = Math.max(0, round(o.goods_amount + o.shipping_fee + o.protect_fee - o.coupon_money));
        if (req.intField("used_blance", 0) == 1) {
            o.used_balance = Math.min(coins(u) / RATIO, total);
            if (o.used_balance > 0) {
                st.debit(u, o.used_balance, "订单支付");
            }
        }
        o.amount = round(total - o.used_balance);
        if (coupon != null) {
            coupon.status = Coupon.USED;
        }
        for (UploadedFile f : req.files("attention_imgs[]")) {
            String url = st.storeImage(f.bytes, f.contentType);
            o.attention.add(new OrderPhoto(st.imageId(url), url));
        }
        o.status = o.amount > 0 ? UNPAID : PAID;
        if (o.amount == 0) {
            o.paid = true;
            o.pay_time = BackendState.now();
        }
        st.addOrder(o);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("order_id", o.order_id);
        m.put("pay_amount", money(o.amount));
        return m;
    }

    private static Object coupons(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        int status = req.intField("status", 0);
        if (status != 1 && status != 2) {
            throw new BackendException(1, "参数错误");
        }
        long now = BackendState.now();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Coupon c : st.couponsOf(u.uid)) {
            int current = c.currentStatus(now);
            if ((status == 1) != (current == Coupon.UNUSED)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", String.valueOf(c.id));
            m.put("name", c.condition > 0 ? c.name + "（满" + money(c.condition) + "元可用）" : c.name);
            m.put("price", money(c.money));
            m.put("create_time", c.expire_time > 0 ? "至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.expire_time * 1000L)) : "长期");
            m.put("school_ids", "全部学校");
            m.put("type", "全部类目");
            // recode: 1 usable, 2 expired, 3 used.
            m.put("recode", current == Coupon.UNUSED ? 1 : current == Coupon.EXPIRED ? 2 : 3);
            out.add(m);
        }
        // No current coupons: data is left out, which the coupon screen reads as "none yet".
        return out.isEmpty() && status == 1 ? null : out;
    }

    private static Object allowPay(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        Order o = st.findOrder(u.uid, req.intField("order_id", 0));
        if (o == null) {
            throw new BackendException(1, "订单不存在");
        }
        int payment = req.intField("payment", 0);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        boolean allow = !o.paid && o.status == UNPAID && (payment == 1 || payment == 2);
        m.put("allow_pay", allow);
        if (allow && payment == 2) {
            // An Alipay app payment string also carries the app id, the method, the charset, a
            // timestamp, the business content and a signature, among other fields. This one holds
            // only out_trade_no, total_amount and subject, as plain pairs.
            m.put("pay_result", "out_trade_no=" + o.order_sn + "&total_amount=" + money(o.amount) + "&subject=校园洗衣订单");
        } else if (allow) {
            JsonObject wx = new JsonObject();
            // The appid is fresh random hex on every call, while WeChat Pay expects the one fixed
            // app id under which the app is registered.
            wx.addProperty("appid", "wx" + st.randomHex(8));
            // In WeChat Pay, partnerid is the merchant's id; this stub sends the paying user's uid
            // in its place.
            wx.addProperty("partnerid", String.valueOf(u.uid));
            // In WeChat Pay, prepay_id is returned by WeChat's order API; this stub builds it from
            // the order number alone.
            wx.addProperty("prepay_id", "wx" + o.order_sn);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", st.randomHex(8));
            wx.addProperty("timestamp", String.valueOf(BackendState.now()));
            // In this stub, sign is random hex. In WeChat Pay it is a signature over the other
            // parameters, made with the merchant's key, so it cannot be random.
            wx.addProperty("sign", st.randomHex(16));
            m.put("pay_result", wx.toString());
        }
        return m;
    }

    /** resultStatus 9000 pays the order whose out_trade_no the Alipay result names. */
    private static Object alipayResult(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        if (!"9000".equals(req.field("resultStatus"))) {
            return null;
        }
        Matcher m = Pattern.compile("out_trade_no\\W+(\\w+)").matcher(req.field("alipay_result", ""));
        String sn = m.find() ? m.group(1) : "";
        Order o = null;
        for (Order x : st.ordersOf(u.uid)) {
            if (x.order_sn.equals(sn)) {
                o = x;
            }
        }
        if (o == null) {
            throw new BackendException(1, "订单不存在");
        }
        if (!o.paid) {
            o.paid = true;
            o.pay_time = BackendState.now();
            o.payment = 2;
            o.status = PAID;
        }
        return null;
    }

    /** The user's unused coupons, the largest first. */
    private static List<Coupon> usableCoupons(BackendState st, User u) {
        List<Coupon> out = new ArrayList<Coupon>();
        for (Coupon c : st.couponsOf(u.uid)) {
            if (c.currentStatus(BackendState.now()) == Coupon.UNUSED) {
                out.add(c);
            }
        }
        Collections.sort(out, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon a, Coupon b) {
                return Double.compare(b.money, a.money);
            }
        });
        return out;
    }

    private static List<Map<String, Object>> orderCoupons(List<Coupon> coupons) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Coupon c : coupons) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", c.id);
            m.put("price", money(c.money));
            out.add(m);
        }
        return out;
    }

    /** One pickup fee per order: the highest shipping fee of its categories. */
    private static double shippingFee(BackendState st, List<Integer> cids) {
        double fee = 0;
        for (int cid : cids) {
            JsonObject c = st.category(cid);
            if (c != null) {
                fee = Math.max(fee, c.get("shipping_fee").getAsDouble());
            }
        }
        return fee;
    }

    private static int categoryOf(BackendState st, int goodsId) {
        for (JsonElement c : st.catalogue.getAsJsonArray("categories")) {
            if (BackendState.byId(c.getAsJsonObject().getAsJsonArray("goods"), goodsId) != null) {
                return c.getAsJsonObject().get("id").getAsInt();
            }
        }
        return 0;
    }

    private static JsonObject protection(BackendState st, String id) {
        for (JsonElement group : st.catalogue.getAsJsonArray("protections")) {
            for (JsonElement p : group.getAsJsonObject().getAsJsonArray("protect")) {
                if (p.getAsJsonObject().get("protect_id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Tomorrow's and the next day's three pickup slots. */
    private static List<String> pickupSections() {
        List<String> out = new ArrayList<String>();
        for (int day = 1; day <= 2; day++) {
            String date = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + day * 86400000L));
            for (String slot : new String[]{"09:00-12:00", "14:00-17:00", "19:00-21:00"}) {
                out.add(date + " " + slot);
            }
        }
        return out;
    }

    /** The balance as the app shows it: whole coins, RATIO to the yuan. */
    private static int coins(User u) {
        return (int) (u.balance * RATIO + 1e-6);
    }

    static double round(double x) {
        return BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** 19.9 -> "19.9", 20.0 -> "20". */
    static String money(double x) {
        return BigDecimal.valueOf(round(x)).stripTrailingZeros().toPlainString();
    }
}
