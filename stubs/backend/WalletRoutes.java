package backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wallet: the balance (personal/wallet), the statement (personal/stream by status, 2 in and 1
 * out, or by date, a prefix of "yyyy-MM-dd HH:mm:ss" such as "2024-05"), recharges (recharge/money
 * creates one, recharge/pay gives the pay string, recharge/alipay-redirect credits it once Alipay
 * reports 9000) and the recharge page that the app's WebView shows (m/recharge/recharge, whose
 * token carries the user's uid), with links daishu9527://recharge?rechargeMoney=N.
 */
final class WalletRoutes {

    private static final int[] PAGE_AMOUNTS = {10, 20, 50, 100, 200};

    private WalletRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/personal/wallet", (req, st) -> {
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("blance", money(req.user().balance));
            return data;
        });
        s.register("userv1/personal/stream", req -> req.hasField("date"), (req, st) -> {
            User u = req.user();
            String date = req.field("date");
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (StreamEntry e : st.streamOf(u.uid)) {
                if (BackendState.formatTime(e.time).startsWith(date)) {
                    out.add(entry(e));
                }
            }
            return out;
        });
        s.register("userv1/personal/stream", (req, st) -> {
            User u = req.user();
            int status = req.intField("status", 0);
            if (status != 1 && status != 2) {
                throw new BackendException(1, "参数错误");
            }
            int type = status == 2 ? StreamEntry.IN : StreamEntry.OUT;
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (StreamEntry e : st.streamOf(u.uid)) {
                if (e.type == type) {
                    out.add(entry(e));
                }
            }
            return out;
        });
        s.register("userv1/recharge/money", (req, st) -> {
            User u = req.user();
            int amount = req.intField("recharge_money", 0);
            if (amount <= 0) {
                throw new BackendException(1, "充值金额有误");
            }
            Map<String, Integer> data = new LinkedHashMap<String, Integer>();
            data.put("order_id", st.addRecharge(u.uid, amount).id);
            return data;
        });
        s.register("userv1/recharge/pay", (req, st) -> {
            User u = req.user();
            Recharge r = st.findRecharge(u.uid, req.intField("order_id", 0));
            if (r == null) {
                throw new BackendException(1, "充值订单不存在");
            }
            if (r.paid) {
                throw new BackendException(1, "该订单已支付");
            }
            int payment = req.intField("payment", 0);
            if (payment != 1 && payment != 2) {
                throw new BackendException(1, "支付方式有误");
            }
            r.payment = payment;
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("pay_result", payment == 2 ? alipayOrder(st, r) : wechatOrder(st, r));
            return data;
        });
        s.register("userv1/recharge/alipay-redirect", (req, st) -> {
            User u = req.user();
            if (!"9000".equals(req.field("resultStatus"))) {
                throw new BackendException(1, "支付未完成");
            }
            String result = req.field("alipay_result", "");
            for (Recharge r : st.recharges) {
                if (r.uid == u.uid && r.payment == 2 && !r.paid && result.contains(r.order_sn)) {
                    r.paid = true;
                    st.credit(u, r.money, "支付宝充值");
                    return null;
                }
            }
            throw new BackendException(1, "充值订单不存在");
        });
        s.register("m/recharge/recharge", (req, st) -> {
            String secret = req.tokenSecret();
            User u = secret != null && secret.matches("\\d{1,9}") ? st.findUserByUid(Integer.parseInt(secret)) : null;
            if (u == null) {
                return BackendResponse.html("<html><head><title>充值</title></head><body>请先登录</body></html>");
            }
            StringBuilder html = new StringBuilder("<html><head><title>充值</title></head><body><p>余额：")
                    .append(money(u.balance)).append("元</p>");
            for (int amount : PAGE_AMOUNTS) {
                html.append("<p><a href=\"daishu9527://recharge?rechargeMoney=").append(amount).append("\">充值")
                        .append(amount).append("元</a></p>");
            }
            return BackendResponse.html(html.append("</body></html>").toString());
        });
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** One statement line as WalletDetailBean.DataBean reads it. */
    private static Map<String, String> entry(StreamEntry e) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        boolean in = e.type == StreamEntry.IN;
        m.put("type", in ? "收入" : "支出");
        m.put("sign", in ? "+" : "-");
        m.put("money", money(e.amount));
        m.put("desc", e.description);
        m.put("create_time", BackendState.formatTime(e.time));
        return m;
    }

    /** An Alipay app-pay order string for the recharge. */
    private static String alipayOrder(BackendState st, Recharge r) throws BackendException {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", r.order_sn);
        biz.addProperty("total_amount", money(r.money));
        biz.addProperty("subject", "余额充值");
        try {
            // The sign is random hex rather than an RSA signature over the parameters, and
            // sign_type, timestamp and version are absent, so Alipay's gateway would refuse this
            // order string; only a pay task that does not verify it accepts it.
            return "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + URLEncoder.encode(biz.toString(), "UTF-8") + "&sign=" + st.randomHex(16);
        } catch (UnsupportedEncodingException e) {
            throw new BackendException(500, e.toString());
        }
    }

    /** The WeChat pay parameters (JSON) for the recharge. */
    private static String wechatOrder(BackendState st, Recharge r) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "stand-in");
        o.addProperty("partnerid", "stand-in");
        // prepay_id is built from the order number here; WeChat Pay issues it from its
        // unified-order call. The sign below is random hex rather than the signature WeChat Pay
        // verifies, so the real SDK would reject these parameters.
        o.addProperty("prepay_id", "wx" + r.order_sn);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", st.randomHex(8));
        o.addProperty("timestamp", String.valueOf(BackendState.now()));
        o.addProperty("sign", st.randomHex(16));
        return o.toString();
    }
}
