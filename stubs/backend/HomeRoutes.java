/*
 * Registers three routes on the server. The home route builds its answer from the loaded
 * catalogue: banners, category summaries, and site lines that join name, address and hours. When
 * req.optionalUser() gives a user, it also adds that user's orders with status 10 to 32, each
 * labelled with its distinct category names joined by "、". opening-city lists the city names.
 * position returns the school names of the named city, or throws BackendException code 1 when no
 * city has that name.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The home tab: activity/index (banners, categories, sites and the signed-in user's current
 * orders), location/opening-city (the cities served) and location/position (a city's schools).
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/activity/index", HomeRoutes::home);
        s.register("userv1/location/opening-city", (req, state) -> {
            JsonArray names = new JsonArray();
            for (JsonElement c : state.catalogue.getAsJsonArray("cities")) {
                names.add(c.getAsJsonObject().get("name"));
            }
            return names;
        });
        s.register("userv1/location/position", (req, state) -> {
            JsonObject city = byName(state.catalogue.getAsJsonArray("cities"), req.field("city"));
            if (city == null) {
                throw new BackendException(1, "该城市暂未开通");
            }
            JsonArray schools = new JsonArray();
            for (JsonElement e : city.getAsJsonArray("schools")) {
                JsonObject school = new JsonObject();
                school.add("name", e.getAsJsonObject().get("name"));
                schools.add(school);
            }
            JsonObject data = new JsonObject();
            data.add("school", schools);
            return data;
        });
    }

    /** Signed out (or with a stale token) the home still answers, with no orders. */
    private static Object home(BackendRequest req, BackendState state) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : state.catalogue.getAsJsonArray("banners")) {
            JsonObject banner = new JsonObject();
            banner.add("src", e.getAsJsonObject().get("image"));
            banners.add(banner);
        }
        JsonArray categories = new JsonArray();
        for (JsonElement e : state.catalogue.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject category = new JsonObject();
            for (String key : new String[]{"name", "price", "discount", "price_description", "description", "preheat"}) {
                category.add(key, c.get(key));
            }
            category.add("src", c.get("image"));
            categories.add(category);
        }
        JsonArray sites = new JsonArray();
        for (JsonElement city : state.catalogue.getAsJsonArray("cities")) {
            for (JsonElement school : city.getAsJsonObject().getAsJsonArray("schools")) {
                for (JsonElement e : school.getAsJsonObject().getAsJsonArray("sites")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject site = new JsonObject();
                    site.addProperty("detail", s.get("name").getAsString() + "：" + s.get("address").getAsString()
                            + "（" + s.get("hours").getAsString() + "）");
                    site.add("phone", s.get("phone"));
                    sites.add(site);
                }
            }
        }
        JsonArray orders = new JsonArray();
        User user = req.optionalUser();
        if (user != null) {
            for (Order o : state.ordersOf(user.uid)) {
                // Current: from waiting for payment (10) to delivering (32); cancelled (0) and done (40) are not.
                if (o.status < 10 || o.status > 32) {
                    continue;
                }
                Set<String> types = new LinkedHashSet<String>();
                for (OrderLine line : o.lines) {
                    JsonObject category = state.category(line.cid);
                    types.add(category == null ? line.name : category.get("name").getAsString());
                }
                JsonObject order = new JsonObject();
                order.addProperty("order_id", o.order_id);
                order.addProperty("order_sn", o.order_sn);
                order.addProperty("order_type", String.join("、", types));
                order.addProperty("order_status", o.status);
                orders.add(order);
            }
        }
        JsonObject data = new JsonObject();
        data.add("banner", banners);
        data.add("category", categories);
        data.add("site", sites);
        data.add("order", orders);
        return data;
    }

    private static JsonObject byName(JsonArray array, String name) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
