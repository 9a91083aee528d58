package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend's study-room profile as the profile and profile-edit screens use it: a
 * user's profile (gender, birthday, province and city, school, intro), saving one's own (the
 * nickname is the account's), the provinces with their cities, school search, the block list, and
 * a user's check-in day count for the profile page. Seeded from seed.json's "studyroom" section
 * (kept by StudyRoomRoutes): "profiles" ([{user_id, gender, birthday, province_id, city_id,
 * school_id, school_name, intro}]), "provinces" ([{id, name, cities: [{id, name}]}]), "schools"
 * ([{id, name}]) and "blacklist" ([{user_id, blocked_id}]). Check-ins are CommunityRoutes'.
 */
class ProfileRoutes {

    static void register(StubServer server) {
        final StudyRoomRoutes.Data data = StudyRoomRoutes.of(server.store);
        final CommunityRoutes.Data community = CommunityRoutes.of(server.store);

        server.route("GET", "/api/v1/studyroom/user/(\\d+)/profile/", request -> {
            request.user();
            int userId = StudyRoomRoutes.existing(request.store, request.group(1));
            synchronized (data) {
                return profile(data, request.store, userId);
            }
        });
        server.route("PUT", "/api/v1/studyroom/user/profile/", request -> {
            Store.User user = request.user();
            String nickname = request.param("nickname");
            if (nickname != null && nickname.trim().isEmpty()) {
                throw new StubServer.Refusal("昵称不能为空");
            }
            String gender = request.param("gender");
            if (gender != null && !gender.matches("[01](\\.0)?")) {
                throw new StubServer.Refusal("性别不正确");
            }
            String birthday = request.param("birthday");
            if (birthday != null && !birthday.isEmpty()) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    f.setLenient(false);
                    f.parse(birthday.length() >= 10 ? birthday.substring(0, 10) : birthday);
                } catch (ParseException e) {
                    throw new StubServer.Refusal("生日格式不正确");
                }
            }
            synchronized (data) {
                String provinceId = request.param("province_id");
                String cityId = request.param("city_id");
                JsonObject mine = own(data, user.userId);
                String checkProvince = provinceId != null ? provinceId : str(mine, "province_id");
                if (cityId != null && city(data, checkProvince, cityId) == null) {
                    throw new StubServer.Refusal("城市不正确");
                }
                if (provinceId != null && province(data, provinceId) == null) {
                    throw new StubServer.Refusal("省份不正确");
                }
                if (nickname != null) {
                    user.nickname = nickname.trim();
                }
                if (gender != null) {
                    mine.addProperty("gender", (int) Double.parseDouble(gender));
                }
                if (birthday != null) {
                    mine.addProperty("birthday", birthday);
                }
                if (request.param("intro") != null) {
                    mine.addProperty("intro", request.param("intro"));
                }
                if (provinceId != null) {
                    mine.addProperty("province_id", provinceId);
                }
                if (cityId != null) {
                    mine.addProperty("city_id", cityId);
                }
                // The study-room guide's answers (StudyRoomGuideRoutes reads "created").
                for (String key : new String[] {"degree", "graduated", "grade_id"}) {
                    if (request.param(key) != null) {
                        mine.addProperty(key, request.param(key));
                    }
                }
                if ("true".equals(request.param("from_guide"))) {
                    mine.addProperty("created", true);
                }
                if (request.param("school_name") != null) {
                    mine.addProperty("school_name", request.param("school_name"));
                    String schoolId = request.param("school_id");
                    mine.addProperty("school_id", schoolId == null || schoolId.matches("0(\\.0)?") ? "" : schoolId);
                }
                return profile(data, request.store, user.userId);
            }
        });
        server.route("GET", "/api/v1/studyroom/province/", request -> {
            synchronized (data) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement e : data.list("provinces")) {
                    out.add(named(e.getAsJsonObject()));
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/studyroom/province/(\\w+)/city/", request -> {
            synchronized (data) {
                JsonObject province = province(data, request.group(1));
                if (province == null) {
                    throw new StubServer.Refusal(404, 404, "没有这个省份");
                }
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonElement e : province.getAsJsonArray("cities")) {
                    out.add(named(e.getAsJsonObject()));
                }
                return out;
            }
        });
        server.route("GET", "/api/v1/studyroom/school/", request -> {
            String q = request.param("q") == null ? "" : request.param("q").trim();
            synchronized (data) {
                JsonArray objects = new JsonArray();
                if (!q.isEmpty()) {
                    for (JsonElement e : data.list("schools")) {
                        if (str(e.getAsJsonObject(), "name").contains(q)) {
                            objects.add(named(e.getAsJsonObject()));
                        }
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("total", objects.size());
                out.add("objects", objects);
                return out;
            }
        });

        // The block list: whether the viewer blocked a user, blocking (which also ends both
        // follows) and unblocking.
        server.route("GET", "/api/v1/studyroom/blacklist/(\\d+)/", request -> {
            Store.User viewer = request.user();
            int userId = StudyRoomRoutes.existing(request.store, request.group(1));
            synchronized (data) {
                JsonObject out = new JsonObject();
                out.addProperty("exists", blocked(data, viewer.userId, userId));
                return out;
            }
        });
        server.route("POST", "/api/v1/studyroom/blacklist/", request -> {
            Store.User viewer = request.user();
            if (request.param("user_id") == null) {
                throw new StubServer.Refusal("user_id is needed");
            }
            int userId = StudyRoomRoutes.existing(request.store, request.param("user_id"));
            if (userId == viewer.userId) {
                throw new StubServer.Refusal("不能把自己加入黑名单");
            }
            synchronized (data) {
                if (!blocked(data, viewer.userId, userId)) {
                    JsonObject b = new JsonObject();
                    b.addProperty("user_id", viewer.userId);
                    b.addProperty("blocked_id", userId);
                    data.list("blacklist").add(b);
                    data.removeFollow(viewer.userId, userId);
                    data.removeFollow(userId, viewer.userId);
                }
                JsonObject out = new JsonObject();
                out.addProperty("exists", true);
                return out;
            }
        });
        server.route("DELETE", "/api/v1/studyroom/blacklist/(\\d+)/", request -> {
            Store.User viewer = request.user();
            int userId = StudyRoomRoutes.existing(request.store, request.group(1));
            synchronized (data) {
                JsonArray list = data.list("blacklist");
                for (int i = list.size() - 1; i >= 0; i--) {
                    JsonObject b = list.get(i).getAsJsonObject();
                    if (b.get("user_id").getAsInt() == viewer.userId && b.get("blocked_id").getAsInt() == userId) {
                        list.remove(i);
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("exists", false);
                return out;
            }
        });

        // The profile's check-in day count (the path has no trailing slash): [{user_id, num_checkin_days}].
        server.route("GET", "/api/v1/checkin/user/(\\d+)", request -> {
            int userId = Integer.parseInt(request.group(1));
            synchronized (community) {
                JsonArray out = new JsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("user_id", userId);
                o.addProperty("num_checkin_days", community.ofUser("checkins", userId).size());
                out.add(o);
                return out;
            }
        });
    }

    /** Whether user blocked other. */
    static boolean blocked(StudyRoomRoutes.Data data, int user, int other) {
        for (JsonElement e : data.list("blacklist")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("user_id").getAsInt() == user && b.get("blocked_id").getAsInt() == other) {
                return true;
            }
        }
        return false;
    }

    /** The user's stored profile record, made empty on first use. */
    private static JsonObject own(StudyRoomRoutes.Data data, int userId) {
        for (JsonElement e : data.list("profiles")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return e.getAsJsonObject();
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("user_id", userId);
        data.list("profiles").add(p);
        return p;
    }

    /** The profile as the app reads it; the province and city names come from their ids. */
    private static JsonObject profile(StudyRoomRoutes.Data data, Store store, int userId) {
        JsonObject p = null;
        for (JsonElement e : data.list("profiles")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) {
                p = e.getAsJsonObject();
            }
        }
        JsonObject out = new JsonObject();
        out.add("user", StudyRoomRoutes.user(store, userId));
        if (p == null) {
            return out;
        }
        if (p.has("gender")) {
            out.add("gender", p.get("gender"));
        }
        for (String n : new String[]{"birthday", "intro", "school_id", "school_name", "province_id", "city_id"}) {
            if (p.has(n)) {
                out.add(n, p.get(n));
            }
        }
        JsonObject province = province(data, str(p, "province_id"));
        if (province != null) {
            out.addProperty("province_name", str(province, "name"));
            JsonObject city = city(data, str(p, "province_id"), str(p, "city_id"));
            if (city != null) {
                out.addProperty("city_name", str(city, "name"));
            }
        }
        return out;
    }

    private static JsonObject province(StudyRoomRoutes.Data data, String id) {
        for (JsonElement e : data.list("provinces")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject city(StudyRoomRoutes.Data data, String provinceId, String cityId) {
        JsonObject province = province(data, provinceId);
        if (province == null || cityId == null) {
            return null;
        }
        for (JsonElement e : province.getAsJsonArray("cities")) {
            if (str(e.getAsJsonObject(), "id").equals(cityId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** {id, name} of a record. */
    private static JsonObject named(JsonObject o) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(o, "id"));
        out.addProperty("name", str(o, "name"));
        return out;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
