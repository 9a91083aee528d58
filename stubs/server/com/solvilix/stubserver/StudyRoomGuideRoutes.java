package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the study-room entrance and set-up guide, and the short-message block: whether the
 * user has set up a study-room profile (done by the guide's profile save, which ProfileRoutes
 * marks "created"), the study levels the guide offers (seed.json's "studyroom" > "study_levels",
 * or the table below), and blocking a short-message sender, which puts them on the user's study-room
 * block list ("blacklist", [{user_id, blocked_id}]).
 * - GET  api/v1/studyroom/user/active/   {created}
 * - GET  api/v1/studyroom/study_levels/  {objects, grades: [{id, name, grades: [{id, name}]}], degrees: [{id, name}]}
 * - POST api/v1/message/block/ (user_id) {}
 */
class StudyRoomGuideRoutes {

    static void register(StubServer server) {
        final StudyRoomRoutes.Data data = StudyRoomRoutes.of(server.store);

        server.route("GET", "/api/v1/studyroom/user/active/", request -> {
            Store.User user = request.user();
            synchronized (data) {
                boolean created = false;
                for (JsonElement e : data.list("profiles")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("user_id").getAsInt() == user.userId && p.has("created")) {
                        created = p.get("created").getAsBoolean();
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("created", created);
                return out;
            }
        });
        server.route("GET", "/api/v1/studyroom/study_levels/", request -> {
            request.user();
            synchronized (data) {
                if (!data.root.has("study_levels")) {
                    data.root.add("study_levels", defaultLevels());
                }
                return data.root.getAsJsonObject("study_levels").deepCopy();
            }
        });
        server.route("POST", "/api/v1/message/block/", request -> {
            Store.User user = request.user();
            String blocked = request.param("user_id");
            if (blocked == null || !blocked.matches("\\d+")) {
                throw new StubServer.Refusal("用户不正确");
            }
            int blockedId = Integer.parseInt(blocked);
            if (blockedId == user.userId) {
                throw new StubServer.Refusal("不能屏蔽自己");
            }
            synchronized (data) {
                JsonArray list = data.list("blacklist");
                for (JsonElement e : list) {
                    JsonObject b = e.getAsJsonObject();
                    if (b.get("user_id").getAsInt() == user.userId && b.get("blocked_id").getAsInt() == blockedId) {
                        return new JsonObject();
                    }
                }
                JsonObject b = new JsonObject();
                b.addProperty("user_id", user.userId);
                b.addProperty("blocked_id", blockedId);
                list.add(b);
                return new JsonObject();
            }
        });
    }

    /** School grades (each with its years) and the degrees after school. */
    private static JsonObject defaultLevels() {
        String[][] grades = {
                {"小学", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"},
                {"初中", "初一", "初二", "初三"},
                {"高中", "高一", "高二", "高三"},
                {"大学", "大一", "大二", "大三", "大四"},
        };
        JsonArray gradeList = new JsonArray();
        int id = 1;
        for (int g = 0; g < grades.length; g++) {
            JsonObject grade = new JsonObject();
            grade.addProperty("id", g + 1);
            grade.addProperty("name", grades[g][0]);
            JsonArray items = new JsonArray();
            for (int i = 1; i < grades[g].length; i++) {
                items.add(item(id++, grades[g][i]));
            }
            grade.add("grades", items);
            gradeList.add(grade);
        }
        JsonArray degrees = new JsonArray();
        String[] degreeNames = {"专科", "本科", "硕士", "博士"};
        for (int i = 0; i < degreeNames.length; i++) {
            degrees.add(item(101 + i, degreeNames[i]));
        }
        JsonObject out = new JsonObject();
        out.add("objects", new JsonArray());
        out.add("grades", gradeList);
        out.add("degrees", degrees);
        return out;
    }

    private static JsonObject item(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }
}
