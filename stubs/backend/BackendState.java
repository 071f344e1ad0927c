package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The in-memory state of the backend stand-in. Fields are public and plain; the server runs each
 * route while holding this object's lock, and the public methods are synchronized, so code
 * outside a route (a test) should use the methods or synchronize on the state.
 */
public class BackendState {

    /** "http://127.0.0.1:PORT/". */
    public final String baseUrl;
    /** data.json, with relative "image" values made absolute on this server. */
    public final JsonObject catalogue;

    public final List<User> users = new ArrayList<User>();
    /** Pending SMS codes by mobile. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final List<Address> addresses = new ArrayList<Address>();
    public final List<Order> orders = new ArrayList<Order>();
    public final List<Coupon> coupons = new ArrayList<Coupon>();
    public final List<StreamEntry> stream = new ArrayList<StreamEntry>();
    public final List<Recharge> recharges = new ArrayList<Recharge>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    public final Map<Integer, StoredImage> images = new LinkedHashMap<Integer, StoredImage>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    private int lastId;

    public BackendState(String baseUrl) {
        this.baseUrl = baseUrl;
        this.catalogue = loadCatalogue();
        resolveImages(catalogue);
    }

    // ---- ids and time ----

    /** A new id, unique across all kinds of objects. */
    public synchronized int nextId() {
        return ++lastId;
    }

    /** A new id from the counter of one kind ("order", "coupon", ...): 1, 2, 3, ... */
    public synchronized int nextId(String kind) {
        Integer last = counters.get(kind);
        int next = last == null ? 1 : last + 1;
        counters.put(kind, next);
        return next;
    }

    /** Now in epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the default time zone. */
    public static String formatTime(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSeconds * 1000L));
    }

    /** A serial number: yyyyMMddHHmmss followed by a fresh id. */
    public synchronized String newSn() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextId());
    }

    /** A random string of hex digits, twice byteCount long. */
    public synchronized String randomHex(int byteCount) {
        byte[] b = new byte[byteCount];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- users, SMS codes, sessions ----

    /** Registers a user with this mobile and password; nickname "用户" + the mobile's last 4 digits. */
    public synchronized User addUser(String mobile, String password) {
        User u = new User();
        u.uid = 10000 + nextId("user");
        u.mobile = mobile;
        u.password = password;
        u.nickname = "用户" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile);
        u.createTime = now();
        users.add(u);
        return u;
    }

    public synchronized User findUserByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User findUserByUid(int uid) {
        for (User u : users) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    /** The user whose live session token is this one, or null. */
    public synchronized User findUserByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** Makes a random 4-digit code for this mobile, keeps it and logs it to stdout. */
    public synchronized String issueSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    /** True when code is the pending code of this mobile; a right code is used up. */
    public synchronized boolean checkSmsCode(String mobile, String code) {
        String pending = smsCodes.get(mobile);
        if (pending == null || code == null || !pending.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** The pending code of this mobile, or null (for tests; the app reads it from the log). */
    public synchronized String pendingSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Starts a new session for this user (ending any earlier one) and returns its token. */
    public synchronized String openSession(User u) {
        u.token = randomHex(16);
        return u.token;
    }

    public synchronized void endSession(User u) {
        u.token = null;
    }

    // ---- addresses ----

    public synchronized List<Address> addressesOf(int uid) {
        List<Address> out = new ArrayList<Address>();
        for (Address a : addresses) {
            if (a.uid == uid) {
                out.add(a);
            }
        }
        return out;
    }

    /** The user's address with this id, or null. */
    public synchronized Address findAddress(int uid, int id) {
        for (Address a : addresses) {
            if (a.uid == uid && a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** Gives the address an id and keeps it; the user's first address, or one marked 1, becomes the default. */
    public synchronized Address addAddress(Address a) {
        a.id = nextId("address");
        boolean first = addressesOf(a.uid).isEmpty();
        addresses.add(a);
        if (first || a.isdefault == 1) {
            setDefaultAddress(a.uid, a.id);
        }
        return a;
    }

    /** Makes this address the user's only default; false when the user has no such address. */
    public synchronized boolean setDefaultAddress(int uid, int id) {
        if (findAddress(uid, id) == null) {
            return false;
        }
        for (Address a : addresses) {
            if (a.uid == uid) {
                a.isdefault = a.id == id ? 1 : 0;
            }
        }
        return true;
    }

    /** The user's default address, or null. */
    public synchronized Address defaultAddress(int uid) {
        for (Address a : addresses) {
            if (a.uid == uid && a.isdefault == 1) {
                return a;
            }
        }
        return null;
    }

    /** Removes the address; if it was the default, the user's first remaining address becomes it. */
    public synchronized boolean removeAddress(int uid, int id) {
        Address a = findAddress(uid, id);
        if (a == null) {
            return false;
        }
        addresses.remove(a);
        if (a.isdefault == 1) {
            List<Address> rest = addressesOf(uid);
            if (!rest.isEmpty()) {
                setDefaultAddress(uid, rest.get(0).id);
            }
        }
        return true;
    }

    // ---- orders, coupons ----

    /** Gives the order an id, a serial number and a create time (when unset) and keeps it. */
    public synchronized Order addOrder(Order o) {
        o.order_id = nextId("order");
        if (o.order_sn == null) {
            o.order_sn = newSn();
        }
        if (o.create_time == 0) {
            o.create_time = now();
        }
        orders.add(o);
        return o;
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> ordersOf(int uid) {
        List<Order> out = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.uid == uid) {
                out.add(0, o);
            }
        }
        return out;
    }

    public synchronized Order findOrder(int uid, int orderId) {
        for (Order o : orders) {
            if (o.uid == uid && o.order_id == orderId) {
                return o;
            }
        }
        return null;
    }

    public synchronized Coupon addCoupon(Coupon c) {
        c.id = nextId("coupon");
        coupons.add(c);
        return c;
    }

    public synchronized List<Coupon> couponsOf(int uid) {
        List<Coupon> out = new ArrayList<Coupon>();
        for (Coupon c : coupons) {
            if (c.uid == uid) {
                out.add(c);
            }
        }
        return out;
    }

    public synchronized Coupon findCoupon(int uid, int id) {
        for (Coupon c : coupons) {
            if (c.uid == uid && c.id == id) {
                return c;
            }
        }
        return null;
    }

    // ---- wallet ----

    /** The user's statement, newest first. */
    public synchronized List<StreamEntry> streamOf(int uid) {
        List<StreamEntry> out = new ArrayList<StreamEntry>();
        for (StreamEntry e : stream) {
            if (e.uid == uid) {
                out.add(0, e);
            }
        }
        return out;
    }

    /** Adds money to the balance and an IN line to the statement. */
    public synchronized StreamEntry credit(User u, double amount, String description) {
        u.balance += amount;
        return addStream(u.uid, StreamEntry.IN, amount, description);
    }

    /** Takes money from the balance with an OUT line; null (and no change) when the balance is short. */
    public synchronized StreamEntry debit(User u, double amount, String description) {
        if (u.balance + 1e-9 < amount) {
            return null;
        }
        u.balance -= amount;
        return addStream(u.uid, StreamEntry.OUT, amount, description);
    }

    private StreamEntry addStream(int uid, int type, double amount, String description) {
        StreamEntry e = new StreamEntry();
        e.id = nextId("stream");
        e.uid = uid;
        e.type = type;
        e.amount = amount;
        e.time = now();
        e.description = description;
        stream.add(e);
        return e;
    }

    public synchronized Recharge addRecharge(int uid, double money) {
        Recharge r = new Recharge();
        r.id = nextId("recharge");
        r.uid = uid;
        r.order_sn = newSn();
        r.money = money;
        r.create_time = now();
        recharges.add(r);
        return r;
    }

    public synchronized Recharge findRecharge(int uid, int id) {
        for (Recharge r : recharges) {
            if (r.uid == uid && r.id == id) {
                return r;
            }
        }
        return null;
    }

    // ---- feedback, images ----

    public synchronized Feedback addFeedback(int uid, String content, List<byte[]> imageBytes) {
        Feedback f = new Feedback();
        f.id = nextId("feedback");
        f.uid = uid;
        f.content = content;
        if (imageBytes != null) {
            f.images.addAll(imageBytes);
        }
        f.time = now();
        feedback.add(f);
        return f;
    }

    /** Keeps the image and returns its address on this server: baseUrl + "img/" + id. */
    public synchronized String storeImage(byte[] bytes, String contentType) {
        int id = nextId("image");
        images.put(id, new StoredImage(id, bytes, contentType == null ? "application/octet-stream" : contentType));
        return imageUrl(id);
    }

    public String imageUrl(int id) {
        return baseUrl + "img/" + id;
    }

    /** The id of a stored image from its address, or -1. */
    public synchronized int imageId(String url) {
        String prefix = baseUrl + "img/";
        if (url == null || !url.startsWith(prefix)) {
            return -1;
        }
        try {
            int id = Integer.parseInt(url.substring(prefix.length()));
            return images.containsKey(id) ? id : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public synchronized StoredImage image(int id) {
        return images.get(id);
    }

    // ---- catalogue ----

    /** The city with this id from catalogue.cities, or null. */
    public JsonObject city(int id) {
        return byId(catalogue.getAsJsonArray("cities"), id);
    }

    /** The school with this id (searched in every city), or null. */
    public JsonObject school(int id) {
        for (JsonElement c : catalogue.getAsJsonArray("cities")) {
            JsonObject s = byId(c.getAsJsonObject().getAsJsonArray("schools"), id);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** The building with this id (searched in every school), or null. */
    public JsonObject building(int id) {
        for (JsonElement c : catalogue.getAsJsonArray("cities")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("schools")) {
                JsonObject b = byId(s.getAsJsonObject().getAsJsonArray("buildings"), id);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    public JsonObject category(int id) {
        return byId(catalogue.getAsJsonArray("categories"), id);
    }

    /** The goods item with this id (searched in every category), or null. */
    public JsonObject goods(int id) {
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            JsonObject g = byId(c.getAsJsonObject().getAsJsonArray("goods"), id);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /** The element of the array whose "id" is this id, or null. */
    public static JsonObject byId(JsonArray array, int id) {
        if (array == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject() && e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Reads stubs/backend/data.json from the working directory, else the resource /backend/data.json. */
    private static JsonObject loadCatalogue() {
        try {
            InputStream in;
            File file = new File("stubs/backend/data.json");
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else {
                in = BackendState.class.getResourceAsStream("/backend/data.json");
                if (in == null) {
                    throw new IllegalStateException("data.json not found: neither " + file.getAbsolutePath()
                            + " nor the class path resource /backend/data.json");
                }
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read data.json", e);
        }
    }

    /** Turns relative "image" values ("img/banner-1.png") into addresses on this server. */
    private void resolveImages(JsonElement el) {
        if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) {
                resolveImages(e);
            }
        } else if (el.isJsonObject()) {
            for (Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (e.getKey().equals("image") && v.isJsonPrimitive()) {
                    String s = v.getAsString();
                    if (!s.isEmpty() && !s.startsWith("http://") && !s.startsWith("https://")) {
                        e.setValue(new JsonPrimitive(baseUrl + s));
                    }
                } else {
                    resolveImages(v);
                }
            }
        }
    }

    /** Package codes of the laundry bags handed out; a scanned code must be one of them. */
    public final java.util.Set<String> packages = new java.util.LinkedHashSet<String>();
}
