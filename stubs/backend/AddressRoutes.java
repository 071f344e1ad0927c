package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's pickup addresses and the school / building / floor catalogue they are picked from:
 * personal/school, personal/showaddress (list; detail and default when an id is sent),
 * personal/address (add; edit when an id is sent), personal/deladdress.
 */
final class AddressRoutes {

    private AddressRoutes() {
    }

    static void register(BackendServer s) {
        s.register("userv1/personal/school", (req, st) -> {
            req.user();
            List<Object> schools = new ArrayList<Object>();
            for (JsonElement c : st.catalogue.getAsJsonArray("cities")) {
                for (JsonElement se : c.getAsJsonObject().getAsJsonArray("schools")) {
                    JsonObject school = se.getAsJsonObject();
                    List<Object> buildings = new ArrayList<Object>();
                    for (JsonElement be : school.getAsJsonArray("buildings")) {
                        JsonObject b = be.getAsJsonObject();
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("buildingid", b.get("id").getAsString());
                        m.put("building", b.get("name").getAsString());
                        m.put("topnum", String.valueOf(b.getAsJsonArray("floors").size()));
                        buildings.add(m);
                    }
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", school.get("id").getAsString());
                    m.put("school", school.get("name").getAsString());
                    m.put("data", buildings);
                    schools.add(m);
                }
            }
            return schools;
        });

        s.register("userv1/personal/showaddress", req -> req.hasField("id"), (req, st) -> {
            User u = req.user();
            Address a = owned(req, st, u);
            if (req.intField("isdefault", 0) == 1) {
                st.setDefaultAddress(u.uid, a.id);
            }
            return json(a, st);
        });
        s.register("userv1/personal/showaddress", (req, st) -> {
            User u = req.user();
            List<Object> out = new ArrayList<Object>();
            for (Address a : st.addressesOf(u.uid)) {
                out.add(json(a, st));
            }
            return out;
        });

        s.register("userv1/personal/address", req -> req.hasField("id"), (req, st) -> {
            User u = req.user();
            Address a = owned(req, st, u);
            Address changed = fill(new Address(), req, st);
            a.linkman = changed.linkman;
            a.mobile = changed.mobile;
            a.gender = changed.gender;
            a.school = changed.school;
            a.building = changed.building;
            a.level = changed.level;
            a.address = changed.address;
            if (changed.isdefault == 1) {
                st.setDefaultAddress(u.uid, a.id);
            }
            return BackendResponse.ok("修改成功", json(a, st));
        });
        s.register("userv1/personal/address", (req, st) -> {
            User u = req.user();
            Address a = fill(new Address(), req, st);
            a.uid = u.uid;
            return BackendResponse.ok("添加成功", json(st.addAddress(a), st));
        });

        s.register("userv1/personal/deladdress", (req, st) -> {
            User u = req.user();
            st.removeAddress(u.uid, owned(req, st, u).id);
            return BackendResponse.ok("删除成功", null);
        });
    }

    private static Address owned(BackendRequest req, BackendState st, User u) throws BackendException {
        Address a = st.findAddress(u.uid, req.intField("id", 0));
        if (a == null) {
            throw new BackendException(1, "地址不存在");
        }
        return a;
    }

    /** Reads and checks the form fields of add and edit into a. */
    private static Address fill(Address a, BackendRequest req, BackendState st) throws BackendException {
        a.linkman = req.field("linkman", "").trim();
        a.mobile = req.field("mobile", "").trim();
        a.gender = req.field("gender", "");
        a.school = req.intField("school", 0);
        a.building = req.intField("building", 0);
        a.level = req.intField("level", 0);
        a.address = req.field("address", "").trim();
        a.isdefault = req.intField("isdefault", 0) == 1 ? 1 : 0;
        if (a.linkman.isEmpty()) {
            throw new BackendException(1, "请填写联系人");
        }
        if (!a.mobile.matches("1[3-9]\\d{9}")) {
            throw new BackendException(1, "请填写正确的手机号");
        }
        JsonObject school = st.school(a.school);
        JsonObject building = school == null ? null
                : BackendState.byId(school.getAsJsonArray("buildings"), a.building);
        if (building == null || BackendState.byId(building.getAsJsonArray("floors"), a.level) == null) {
            throw new BackendException(1, "请选择学校、楼号和楼层");
        }
        if (a.address.isEmpty()) {
            throw new BackendException(1, "请填写详细地址");
        }
        return a;
    }

    /** The address as AddressDataBean reads it; detail is school + building + floor. */
    private static Map<String, Object> json(Address a, BackendState st) {
        JsonObject school = st.school(a.school);
        JsonObject building = st.building(a.building);
        JsonObject floor = BackendState.byId(building.getAsJsonArray("floors"), a.level);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", String.valueOf(a.id));
        m.put("linkman", a.linkman);
        m.put("mobile", a.mobile);
        m.put("gender", a.gender);
        m.put("school_id", String.valueOf(a.school));
        m.put("building_id", String.valueOf(a.building));
        m.put("floor_id", String.valueOf(a.level));
        m.put("detail", school.get("name").getAsString() + building.get("name").getAsString()
                + floor.get("name").getAsString());
        m.put("address", a.address);
        m.put("isdefault", String.valueOf(a.isdefault));
        return m;
    }
}
