package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and the like: personal/resetpassword (old password, new, confirm), personal/logout and
 * personal/feedback (content and the image parts imgs[]).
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
    }
}
