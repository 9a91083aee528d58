package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the backend's offline web bundle ("flex"): the versions in seed.json's
 * "flex_bundle" (the latest one and each version's files), offered as a full zip of the latest
 * version or as an incremental zip from the app's version to the latest (the changed and new
 * files, plus deleted.yaml listing the files dropped since). Every zip carries manifest.yaml
 * (current_version, file_list). The check-in page of each version is the app's own check-in
 * page (src/main/assets/checkin/index.html) marked with the version. "latest" is read on each
 * request, so a test may publish a version by changing it in server.store.seed.
 */
class FlexRoutes {

    private static final String CHECKIN_PAGE = "src/main/assets/checkin/index.html";

    static void register(StubServer server) {
        // ?latest: the full zip's address; ?current_version=V: the versions and the incremental zip
        // (the newer clients add flex_v2, the staff's debug builds add debug: same answers here).
        server.route("GET", "/api/v1/flex/", request -> {
            JsonObject bundle = bundle(request.store);
            String latest = bundle.get("latest").getAsString();
            JsonObject out = new JsonObject();
            if (request.param("latest") != null) {
                out.addProperty("full_url", request.server.baseUrl() + "flex/full/" + latest + ".zip");
                return out;
            }
            String current = request.param("current_version");
            if (current == null) {
                throw new StubServer.Refusal("current_version is required");
            }
            out.addProperty("current_version", current);
            out.addProperty("latest_version", latest);
            out.addProperty("incr_url", request.server.baseUrl() + "flex/incr/" + current + "/" + latest + ".zip");
            return out;
        });
        server.route("GET", "/flex/full/([^/]+)\\.zip", request -> {
            Map<String, String> files = files(request.store, request.group(1));
            return zip(request.group(1), files, files, null);
        });
        server.route("GET", "/flex/incr/([^/]+)/([^/]+)\\.zip", request -> {
            Map<String, String> to = files(request.store, request.group(2));
            JsonObject versions = bundle(request.store).getAsJsonObject("versions");
            if (!versions.has(request.group(1))) {
                return zip(request.group(2), to, to, null);
            }
            Map<String, String> from = files(request.store, request.group(1));
            Map<String, String> changed = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> e : to.entrySet()) {
                if (!e.getValue().equals(from.get(e.getKey()))) {
                    changed.put(e.getKey(), e.getValue());
                }
            }
            List<String> deleted = new ArrayList<String>();
            for (String name : from.keySet()) {
                if (!to.containsKey(name)) {
                    deleted.add(name);
                }
            }
            return zip(request.group(2), to, changed, deleted);
        });
    }

    private static JsonObject bundle(Store store) {
        if (!store.seed.has("flex_bundle")) {
            throw new StubServer.Refusal(404, 404, "no web bundle");
        }
        return store.seed.getAsJsonObject("flex_bundle");
    }

    /** A version's files by their path in the bundle. */
    private static Map<String, String> files(Store store, String version) {
        JsonObject versions = bundle(store).getAsJsonObject("versions");
        if (!versions.has(version)) {
            throw new StubServer.Refusal(404, 404, "no such version");
        }
        Map<String, String> files = new LinkedHashMap<String, String>();
        try {
            files.put("checkin/index.html", "<!-- web bundle version " + version + " -->\n"
                    + new String(Files.readAllBytes(new File(CHECKIN_PAGE).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new StubServer.Refusal(500, 500, "no check-in page: " + e);
        }
        for (Map.Entry<String, JsonElement> e : versions.getAsJsonObject(version).entrySet()) {
            files.put(e.getKey(), e.getValue().getAsString());
        }
        return files;
    }

    /** A zip of the given files with the version's manifest (and the deleted list, if any). */
    private static StubServer.Page zip(String version, Map<String, String> all, Map<String, String> files,
            List<String> deleted) throws IOException {
        StringBuilder manifest = new StringBuilder("current_version: '" + version + "'\nfile_list:\n");
        for (String name : all.keySet()) {
            manifest.append("- ").append(name).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        put(zip, "manifest.yaml", manifest.toString());
        for (Map.Entry<String, String> e : files.entrySet()) {
            put(zip, e.getKey(), e.getValue());
        }
        if (deleted != null) {
            StringBuilder list = new StringBuilder();
            for (String name : deleted) {
                list.append("- ").append(name).append('\n');
            }
            put(zip, "deleted.yaml", list.length() == 0 ? "[]\n" : list.toString());
        }
        zip.close();
        return new StubServer.Page("application/zip", bytes.toByteArray());
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
