package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Sign-in routes: SMS codes, registration, sign-in and resetting a forgotten password.
 *
 * user/code comes in two forms. With the field identification (Register's form) the code is for
 * a new account, so a mobile that is already registered is refused; without it (ForgetPassword's
 * form) the code is for an existing account, so an unknown mobile is refused.
 */
final class SignRoutes {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    private SignRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/user/code", req -> req.hasField("identification"), (req, st) -> {
            String mobile = mobile(req);
            if (st.findUserByMobile(mobile) != null) {
                throw new BackendException(1, "该手机号已注册");
            }
            st.issueSmsCode(mobile);
            return BackendResponse.ok("验证码已发送", null);
        });
        s.register("userv1/user/code", (req, st) -> {
            String mobile = mobile(req);
            if (st.findUserByMobile(mobile) == null) {
                throw new BackendException(1, "该手机号未注册");
            }
            st.issueSmsCode(mobile);
            return BackendResponse.ok("验证码已发送", null);
        });
        s.register("userv1/user/register", (req, st) -> {
            String mobile = mobile(req);
            String password = password(req);
            if (st.findUserByMobile(mobile) != null) {
                throw new BackendException(1, "该手机号已注册");
            }
            checkCode(req, st, mobile);
            st.addUser(mobile, password);
            return BackendResponse.ok("注册成功", null);
        });
        s.register("userv1/user/login", (req, st) -> {
            User u = st.findUserByMobile(mobile(req));
            if (u == null) {
                throw new BackendException(1, "该手机号未注册");
            }
            if (!u.password.equals(req.field("password"))) {
                throw new BackendException(1, "密码错误");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("identifying", st.openSession(u));
            data.put("face", u.head);
            data.put("nickname", u.nickname);
            data.put("uid", String.valueOf(u.uid));
            return BackendResponse.ok("登录成功", data);
        });
        s.register("userv1/user/modifypwd", (req, st) -> {
            String mobile = mobile(req);
            String password = password(req);
            User u = st.findUserByMobile(mobile);
            if (u == null) {
                throw new BackendException(1, "该手机号未注册");
            }
            checkCode(req, st, mobile);
            u.password = password;
            st.endSession(u);
            return BackendResponse.ok("修改成功", null);
        });
    }

    private static String mobile(BackendRequest req) throws BackendException {
        String mobile = req.field("mobile", "").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            throw new BackendException(1, "手机号格式错误");
        }
        return mobile;
    }

    private static String password(BackendRequest req) throws BackendException {
        String password = req.field("password", "");
        if (!PASSWORD.matcher(password).matches()) {
            throw new BackendException(1, "密码须为6-16位英文或数字");
        }
        return password;
    }

    private static void checkCode(BackendRequest req, BackendState st, String mobile) throws BackendException {
        if (!st.checkSmsCode(mobile, req.field("code"))) {
            throw new BackendException(1, "验证码错误");
        }
    }
}
