package backend;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Mine tab's profile: personal/gain (nickname, id, avatar and the three counters) and
 * personal/nickname. The avatar upload, personal/changehead, is in PhotoRoutes.
 */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/personal/gain", (req, st) -> {
            User u = req.user();
            int toPay = 0;
            int washing = 0;
            for (Order o : st.ordersOf(u.uid)) {
                if (o.status == OrderingRoutes.UNPAID) {
                    toPay++;
                } else if (o.status >= 20 && o.status <= 32) {
                    // under check, to pick up, washing, out for delivery
                    washing++;
                }
            }
            int coupons = 0;
            long now = BackendState.now();
            for (Coupon c : st.couponsOf(u.uid)) {
                if (c.currentStatus(now) == Coupon.UNUSED) {
                    coupons++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("uid", String.valueOf(u.uid));
            m.put("nickname", u.nickname);
            // A user who has uploaded no avatar gets the server's default picture.
            m.put("head", u.head.isEmpty() ? st.baseUrl + "img/head-default.png" : u.head);
            m.put("obligation", String.valueOf(toPay));
            m.put("wash", String.valueOf(washing));
            m.put("coupon", String.valueOf(coupons));
            return m;
        });

        s.register("userv1/personal/nickname", (req, st) -> {
            User u = req.user();
            String nickname = req.field("nickname", "").trim();
            if (nickname.isEmpty()) {
                throw new BackendException(1, "请输入昵称");
            }
            u.nickname = nickname;
            return Collections.singletonMap("nickname", nickname);
        });
    }
}
