package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed request: the route (query parameter r), the fields (query parameters other than r,
 * then form or multipart text fields, which win) and the multipart file parts.
 */
public class BackendRequest {

    public final String method;
    /** The value of the query parameter r, e.g. "userv1/user/login"; "" when absent. */
    public final String route;
    public final String path;
    /** The raw request body. */
    public final byte[] body;

    private final BackendState state;
    private final Map<String, List<String>> fields;
    private final List<UploadedFile> files;

    BackendRequest(String method, String route, String path, byte[] body, BackendState state,
                   Map<String, List<String>> fields, List<UploadedFile> files) {
        this.method = method;
        this.route = route;
        this.path = path;
        this.body = body;
        this.state = state;
        this.fields = fields;
        this.files = files;
    }

    public boolean hasField(String name) {
        return fields.containsKey(name);
    }

    /** The field's (first) value, or null when the request did not send it. */
    public String field(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String field(String name, String defaultValue) {
        String v = field(name);
        return v == null ? defaultValue : v;
    }

    /** Every value sent under this name (empty when none). */
    public List<String> fieldValues(String name) {
        List<String> values = fields.get(name);
        return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
    }

    /** All fields, first value of each. */
    public Map<String, String> fields() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            m.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
        }
        return m;
    }

    /** The field as an int; defaultValue when absent, empty or not a whole number. */
    public int intField(String name, int defaultValue) {
        String v = field(name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The field as a double; defaultValue when absent, empty or not a number. */
    public double doubleField(String name, double defaultValue) {
        String v = field(name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The first file part with this form name, or null. */
    public UploadedFile file(String name) {
        for (UploadedFile f : files) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** All file parts with this form name. */
    public List<UploadedFile> files(String name) {
        List<UploadedFile> out = new ArrayList<UploadedFile>();
        for (UploadedFile f : files) {
            if (f.name.equals(name)) {
                out.add(f);
            }
        }
        return out;
    }

    /** All file parts, in the order sent. */
    public List<UploadedFile> files() {
        return Collections.unmodifiableList(files);
    }

    /**
     * The user_secret carried by the token field, or null when the field is absent or can't be
     * decoded. The token is URL-safe Base64 (the standard alphabet is taken too) of
     * {"user_secret":..,"salt":..,"timestamp":..}.
     */
    public String tokenSecret() {
        String token = field("token");
        if (token == null) {
            return null;
        }
        // A '+' that reached us unencoded in a URL query reads as a space; line breaks are tolerated.
        String b64 = token.trim().replace(' ', '+').replace("\r", "").replace("\n", "");
        byte[] json;
        try {
            json = Base64.getDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            try {
                json = Base64.getUrlDecoder().decode(b64);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
        try {
            JsonElement el = new JsonParser().parse(new String(json, StandardCharsets.UTF_8));
            if (!el.isJsonObject()) {
                return null;
            }
            JsonObject o = el.getAsJsonObject();
            JsonElement secret = o.get("user_secret");
            if (secret == null || !secret.isJsonPrimitive()) {
                return null;
            }
            return secret.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The signed-in user, or null when the token names no live session. */
    public User optionalUser() {
        String secret = tokenSecret();
        if (secret == null || secret.isEmpty()) {
            return null;
        }
        return state.findUserByToken(secret);
    }

    /**
     * The signed-in user whose session token equals the token's user_secret; code 5 "用户未登录"
     * when the token is absent, undecodable, empty or names no live session.
     */
    public User user() throws BackendException {
        User u = optionalUser();
        if (u == null) {
            throw new BackendException(5, "用户未登录");
        }
        return u;
    }
}
