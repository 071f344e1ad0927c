package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a route returns when the plain {@code {"code":0,"msg":"成功","data":...}} envelope is not
 * enough: another code or msg, extra top-level members beside data, or a raw body (an HTML page
 * for the app's WebView, for one).
 */
public class BackendResponse {

    public int status = 200;
    public int code;
    public String msg;
    /** Serialized with Gson as the data member; null leaves data out. */
    public Object data;
    /** Top-level members written beside code, msg and data. */
    public final Map<String, Object> extra = new LinkedHashMap<String, Object>();
    /** When set, the body is sent as it is with rawContentType instead of the JSON envelope. */
    public byte[] raw;
    public String rawContentType;

    public static BackendResponse of(int code, String msg, Object data) {
        BackendResponse r = new BackendResponse();
        r.code = code;
        r.msg = msg;
        r.data = data;
        return r;
    }

    public static BackendResponse ok(String msg, Object data) {
        return of(0, msg, data);
    }

    public static BackendResponse html(String html) {
        return raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static BackendResponse raw(String contentType, byte[] body) {
        BackendResponse r = new BackendResponse();
        r.raw = body;
        r.rawContentType = contentType;
        return r;
    }

    /** Adds a top-level member beside code, msg and data; returns this. */
    public BackendResponse with(String key, Object value) {
        extra.put(key, value);
        return this;
    }
}
