package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * My orders: personal/order (the lists, by status, 10 a page), order/order-info with order_id (one
 * order's status screen), order/delete, order/order-attention and order/delete-attention (the
 * attention photos), and order/package (a bag's package code scanned for one goods line).
 *
 * Statuses: 0 cancelled, 10 to pay, 20 under check, 21 to pick up, 30/31 washing, 32 out, 40 done.
 * The lists: 1 to pay (10), 2 in progress (20-32), 3 finished (40 and cancelled), 4 all. An
 * order's photos can be changed until it is picked up (10-21).
 */
final class OrderRoutes {

    static final int PAGE_SIZE = 10;
    /** Seconds an order may wait for its payment. */
    static final int PAY_WINDOW = 30 * 60;

    private OrderRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/personal/order", OrderRoutes::list);
        s.register("userv1/order/order-info", req -> req.hasField("order_id"), (req, st) -> detail(st, order(req, st)));
        s.register("userv1/order/delete", (req, st) -> {
            Order o = order(req, st);
            if (o.status != 0 && o.status != 40) {
                throw new BackendException(1, "该订单不能删除");
            }
            st.orders.remove(o);
            return null;
        });
        s.register("userv1/order/order-attention", (req, st) -> {
            Order o = changeable(req, st);
            Matcher m = Pattern.compile("^c_(\\d+)_").matcher("");
            for (UploadedFile f : req.files("attention_imgs[]")) {
                String url = st.storeImage(f.bytes, f.contentType);
                OrderPhoto p = new OrderPhoto(st.imageId(url), url);
                p.cid = m.reset(f.fileName == null ? "" : f.fileName).find() ? Integer.parseInt(m.group(1)) : 0;
                o.attention.add(p);
            }
            return attentions(st, o);
        });
        s.register("userv1/order/delete-attention", (req, st) -> {
            Order o = changeable(req, st);
            int id = req.intField("img_id", 0);
            if (!o.attention.removeIf(p -> p.id == id)) {
                throw new BackendException(1, "图片不存在");
            }
            return attentions(st, o);
        });
        s.register("userv1/order/package", OrderRoutes::scan);
    }

    private static Object list(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        int status = req.intField("status", 4);
        int page = Math.max(1, req.intField("page", 1));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        int skip = (page - 1) * PAGE_SIZE;
        for (Order o : st.ordersOf(u.uid)) {
            boolean shown = status == 4 || (status == 1 && o.status == OrderingRoutes.UNPAID)
                    || (status == 2 && o.status >= 20 && o.status < 40)
                    || (status == 3 && (o.status == 40 || o.status == 0));
            if (!shown || skip-- > 0) {
                continue;
            }
            if (out.size() == PAGE_SIZE) {
                break;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("order_id", o.order_id);
            m.put("status", o.status);
            m.put("pay_time", o.status == OrderingRoutes.UNPAID ? o.create_time + PAY_WINDOW - BackendState.now() : 0);
            m.put("price", money(o.amount));
            m.put("pay_amount", money(o.amount));
            m.put("create_time", BackendState.formatTime(o.create_time));
            m.put("type", "0");
            // For a cancelled order: 1 refunded (it was paid), 2 cancelled.
            m.put("refund_status", o.status == 0 ? (o.paid ? "1" : "2") : "");
            List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
            for (OrderLine l : o.lines) {
                Map<String, Object> line = new LinkedHashMap<String, Object>();
                line.put("id", l.id);
                line.put("cname", l.name);
                line.put("src", image(st, l));
                line.put("quantity", l.quantity);
                line.put("scan", isBag(st, l) && l.package_sn == null ? 1 : 0);
                lines.add(line);
            }
            m.put("order_suborder", lines);
            out.add(m);
        }
        return out;
    }

    private static Object detail(BackendState st, Order o) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("status", o.status);
        info.put("is_protect", o.protect_fee > 0 ? 1 : 0);
        info.put("order_sn", o.order_sn);
        info.put("create_time", BackendState.formatTime(o.create_time));
        info.put("cancel_time", o.cancel_time == 0 ? "" : BackendState.formatTime(o.cancel_time));
        info.put("pickup_section", o.pickup_section);
        info.put("amount", money(o.goods_amount));
        info.put("price", money(o.amount));
        info.put("service_price", money(o.shipping_fee));
        info.put("protect_price", money(o.protect_fee));
        info.put("coupon_amount", money(o.coupon_money));
        info.put("balance_amount", money(o.used_balance));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("order_info", info);
        List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
        Address a = st.findAddress(o.uid, o.address_id);
        if (a != null) {
            JsonObject building = st.building(a.building);
            JsonObject floor = building == null ? null : BackendState.byId(building.getAsJsonArray("floors"), a.level);
            Map<String, Object> address = new LinkedHashMap<String, Object>();
            address.put("linkman", a.linkman);
            address.put("mobile", a.mobile);
            address.put("detail", name(st.school(a.school)) + name(building) + name(floor));
            address.put("address", a.address);
            addresses.add(address);
        }
        m.put("user_address", addresses);
        List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
        for (OrderLine l : o.lines) {
            JsonObject g = st.goods(l.goods_id);
            Map<String, Object> line = new LinkedHashMap<String, Object>();
            line.put("name", l.name);
            line.put("src", image(st, l));
            line.put("price_description", "￥" + money(l.price) + (g == null ? "" : "/" + g.get("unit").getAsString()));
            line.put("quantity", l.quantity);
            line.put("number", l.quantity);
            line.put("allow_update", 0);
            goods.add(line);
        }
        m.put("goods", goods);
        m.put("order_attentions", attentions(st, o));
        return m;
    }

    /** One group per category of the order's goods; photos of no known category join the first. */
    private static List<Map<String, Object>> attentions(BackendState st, Order o) {
        List<Integer> cids = new ArrayList<Integer>();
        for (OrderLine l : o.lines) {
            if (!cids.contains(l.cid)) {
                cids.add(l.cid);
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int cid : cids) {
            List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
            for (OrderPhoto p : o.attention) {
                if (p.cid == cid || (p.cid == 0 || !cids.contains(p.cid)) && out.isEmpty()) {
                    Map<String, Object> img = new LinkedHashMap<String, Object>();
                    img.put("img_id", p.id);
                    img.put("img_url", p.url);
                    imgs.add(img);
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("cid", cid);
            m.put("cname", name(st.category(cid)));
            m.put("attention_img", imgs);
            out.add(m);
        }
        return out;
    }

    /** order_id names a goods line (a bag) of an order under check; the code must be a free package. */
    private static Object scan(BackendRequest req, BackendState st) throws BackendException {
        User u = req.user();
        int lineId = req.intField("order_id", 0);
        for (Order o : st.ordersOf(u.uid)) {
            for (OrderLine l : o.lines) {
                if (l.id != lineId) {
                    continue;
                }
                if (o.status != OrderingRoutes.PAID || !isBag(st, l) || l.package_sn != null) {
                    throw new BackendException(1, "该物品不需要扫码");
                }
                String sn = knownPackage(req, st);
                if (lineWithPackage(st, sn) != null) {
                    throw new BackendException(1, "该包裹已被使用");
                }
                l.package_sn = sn;
                return null;
            }
        }
        throw new BackendException(1, "订单不存在");
    }

    private static String knownPackage(BackendRequest req, BackendState st) throws BackendException {
        String sn = req.field("package_sn", "").trim();
        if (!st.packages.contains(sn)) {
            throw new BackendException(1, "无效的包裹码");
        }
        return sn;
    }

    private static OrderLine lineWithPackage(BackendState st, String sn) {
        for (Order o : st.orders) {
            for (OrderLine l : o.lines) {
                if (sn.equals(l.package_sn)) {
                    return l;
                }
            }
        }
        return null;
    }

    private static Order order(BackendRequest req, BackendState st) throws BackendException {
        Order o = st.findOrder(req.user().uid, req.intField("order_id", 0));
        if (o == null) {
            throw new BackendException(1, "订单不存在");
        }
        return o;
    }

    /** The order, while it can still be changed: not yet picked up (10, 20, 21). */
    private static Order changeable(BackendRequest req, BackendState st) throws BackendException {
        Order o = order(req, st);
        if (o.status < 10 || o.status > 21) {
            throw new BackendException(1, "订单当前状态不能修改");
        }
        return o;
    }

    /** Goods sold by the bag carry a package code. */
    private static boolean isBag(BackendState st, OrderLine l) {
        JsonObject g = st.goods(l.goods_id);
        return g != null && "袋".equals(g.get("unit").getAsString());
    }

    private static String image(BackendState st, OrderLine l) {
        JsonObject g = st.goods(l.goods_id);
        JsonElement img = g == null ? null : g.get("image");
        return img == null ? "" : img.getAsString();
    }

    private static String name(JsonObject o) {
        return o == null ? "" : o.get("name").getAsString();
    }

    private static double round(double x) {
        return BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** 19.9 -> "19.9", 20.0 -> "20". */
    private static String money(double x) {
        return BigDecimal.valueOf(round(x)).stripTrailingZeros().toPlainString();
    }
}
