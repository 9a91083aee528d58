package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's database: the stub server's in-memory state (users with passwords,
 * sessions by cookie, id counters), filled from stubs/server/seed.json. Each area of the app adds
 * its own data here and its own section to seed.json.
 */
public class Store {

    /** The user as the app reads it (field names go out in snake_case). */
    public static class User {
        public int userId;
        /** The id again as a string, as the newer API sends it. */
        public String userIdStr;
        public String username;
        public String nickname;
        public String avatar = "";
        public boolean isStaff;
        public boolean changeNeeded;
        public String backend = "";
        public transient String password;
        public transient String email;
        public transient String phone;
    }

    /** A code or key sent for an account (password reset), good until expiresAt (epoch ms). */
    public static class ExpiringCode {
        public String account;
        public String value;
        public long expiresAt;

        public boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    /** Verification codes sent, by "type:account" (the latest one per account). */
    public final Map<String, ExpiringCode> verificationCodes = new HashMap<String, ExpiringCode>();
    /** Keys standing for a checked code, by key. */
    public final Map<String, ExpiringCode> resetKeys = new HashMap<String, ExpiringCode>();
    /** Password reset links mailed, by address (the latest one). */
    public final Map<String, ExpiringCode> mailedResetKeys = new HashMap<String, ExpiringCode>();

    public static final String SEED_FILE = "stubs/server/seed.json";

    /** The seed as read, for areas that keep their own sections in it. */
    public final JsonObject seed;
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();

    public Store(JsonObject seed) {
        this.seed = seed;
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                User user = addUser(StubServer.GSON.fromJson(o, User.class), o.get("password").getAsString(),
                        o.has("email") ? o.get("email").getAsString() : "");
                user.phone = o.has("phone") ? o.get("phone").getAsString() : "";
            }
        }
    }

    /** The seed from stubs/server/seed.json under the working directory, else /seed.json on the class path. */
    public static Store load() throws IOException {
        File file = new File(SEED_FILE);
        InputStream in = file.exists() ? new FileInputStream(file) : Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("no " + SEED_FILE + " here and no /seed.json on the class path");
        }
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    /** The next id of a kind of record, above any id already used for it. */
    public synchronized int nextId(String kind) {
        Integer last = ids.get(kind);
        int id = last == null ? 1 : last + 1;
        ids.put(kind, id);
        return id;
    }

    private synchronized void usedId(String kind, int id) {
        Integer last = ids.get(kind);
        if (last == null || last < id) {
            ids.put(kind, id);
        }
    }

    public synchronized User addUser(User user, String password, String email) {
        if (user.userId == 0) {
            user.userId = nextId("user");
        } else {
            usedId("user", user.userId);
        }
        user.userIdStr = String.valueOf(user.userId);
        if (user.nickname == null) {
            user.nickname = user.username;
        }
        user.password = password;
        user.email = email;
        users.put(user.userId, user);
        return user;
    }

    public synchronized User user(int userId) {
        return users.get(userId);
    }

    public synchronized User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    /** The user with this phone or e-mail, or null. */
    public synchronized User userByPhoneOrEmail(String account) {
        for (User u : users.values()) {
            if (account != null && (account.equals(u.phone) || account.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    /** Opens a session for the user and returns its cookie value. */
    public synchronized String newSession(User user) {
        String id = new BigInteger(130, random).toString(32);
        sessions.put(id, user.userId);
        return id;
    }

    /** The user of a session, or null when there is no such session. */
    public synchronized User sessionUser(String sessionId) {
        Integer userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    public synchronized void endSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }
}
