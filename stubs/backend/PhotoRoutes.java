package backend;

import java.util.Collections;

/** The avatar upload (ApiService.uploadAvatar). */
final class PhotoRoutes {

    private PhotoRoutes() {
    }

    static void register(BackendServer s) {
        // Multipart: token, and the image under the part name "file" (AlbmActivity.uploadAvatar).
        s.register("userv1/personal/changehead", (req, state) -> {
            User u = req.user();
            UploadedFile file = req.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new BackendException(1, "请选择图片");
            }
            u.head = state.storeImage(file.bytes, file.contentType);
            return Collections.singletonMap("face", u.head);
        });
    }
}
