package com.solvilix.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's community uploads (multipart/form-data): a forum picture
 * (POST api/v1/forum/image/, part "image_file") answers the address it is served at, which a
 * new topic then links; an avatar (POST api/v1/avatar/, part "avatar") becomes the user's avatar.
 * The pictures are kept in memory and served at /media/N.jpg.
 */
class CommunityUploadRoutes {

    private static final Map<Store, Map<Long, byte[]>> MEDIA = new WeakHashMap<Store, Map<Long, byte[]>>();

    static void register(StubServer server) {
        server.route("POST", "/api/v1/forum/image/", request -> {
            request.user();
            JsonObject out = new JsonObject();
            out.addProperty("url", store(request, part(request, "image_file")));
            return out;
        });
        server.route("POST", "/api/v1/avatar/", request -> {
            Store.User user = request.user();
            String url = store(request, part(request, "avatar"));
            user.avatar = url;
            JsonObject out = new JsonObject();
            out.addProperty("avatar", url);
            return out;
        });
        server.route("GET", "/media/(\\d+)\\.jpg", request -> {
            byte[] bytes = media(request.store).get(Long.parseLong(request.group(1)));
            if (bytes == null) {
                throw new StubServer.Refusal(404, 404, "no such picture");
            }
            return new StubServer.Page("image/jpeg", bytes);
        });
    }

    private static synchronized Map<Long, byte[]> media(Store store) {
        Map<Long, byte[]> map = MEDIA.get(store);
        if (map == null) {
            map = new ConcurrentHashMap<Long, byte[]>();
            MEDIA.put(store, map);
        }
        return map;
    }

    static String store(StubServer.Request request, byte[] picture) {
        long id = request.store.nextId("media");
        media(request.store).put(id, picture);
        return request.server.baseUrl() + "media/" + id + ".jpg";
    }

    /** The bytes of the named part of a multipart body; refused when it is missing or empty. */
    static byte[] part(StubServer.Request request, String name) {
        byte[] content = partOrNull(request, name);
        if (content == null) {
            throw new StubServer.Refusal("请选择图片");
        }
        return content;
    }

    /** The bytes of the named part of a multipart body, or null when it is missing or empty. */
    static byte[] partOrNull(StubServer.Request request, String name) {
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = request.rawBody();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                return content.length == 0 ? null : content;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
