package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings and the like: personal/resetpassword (old password, new, confirm), personal/logout,
 * personal/feedback (content and the image parts imgs[]), version/index (update check) and
 * share/my (the user's share link).
 */
final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/personal/resetpassword", (req, st) -> {
            User u = req.user();
            if (!u.password.equals(req.field("password"))) {
                throw new BackendException(1, "原密码错误");
            }
            String pwd = req.field("pwd", "");
            if (pwd.isEmpty() || !pwd.equals(req.field("confirm"))) {
                throw new BackendException(1, "两次输入的密码不一致");
            }
            u.password = pwd;
            st.endSession(u);
            return BackendResponse.ok("修改成功", null);
        });
        s.register("userv1/personal/logout", (req, st) -> {
            st.endSession(req.user());
            return BackendResponse.ok("退出成功", null);
        });
        s.register("userv1/personal/feedback", (req, st) -> {
            User u = req.user();
            String content = req.field("content", "").trim();
            if (content.isEmpty()) {
                throw new BackendException(1, "请输入反馈内容");
            }
            List<byte[]> images = new ArrayList<byte[]>();
            for (UploadedFile f : req.files("imgs[]")) {
                images.add(f.bytes);
            }
            st.addFeedback(u.uid, content, images);
            return BackendResponse.ok("提交成功", null);
        });
        s.register("userv1/version/index", (req, st) -> {
            String version = req.field("version", "");
            if (version.isEmpty()) {
                throw new BackendException(1, "参数错误");
            }
            // The stand-in knows no build newer than the one that asks.
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("version", version);
            data.put("update", 0);
            return BackendResponse.ok("已是最新版本", data);
        });
        s.register("userv1/share/my", (req, st) -> {
            User u = req.user();
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("uid", String.valueOf(u.uid));
            data.put("url", st.baseUrl + "share/" + u.uid);
            return data;
        });
    }
}
